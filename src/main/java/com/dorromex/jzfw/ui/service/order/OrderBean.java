package com.dorromex.jzfw.ui.service.order;

/**
 * An order in the provider's order list: the same order as in the customer list.
 */
public class OrderBean extends com.dorromex.jzfw.ui.order.OrderBean {
}
