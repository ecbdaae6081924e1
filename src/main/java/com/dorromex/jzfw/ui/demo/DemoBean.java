package com.dorromex.jzfw.ui.demo;

/**
 * Item type of DemoContract.View.indexGoods1; no field is read.
 */
public class DemoBean {

}
