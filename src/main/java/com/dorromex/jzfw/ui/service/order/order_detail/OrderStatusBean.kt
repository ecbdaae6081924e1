package com.dorromex.jzfw.ui.service.order.order_detail

/**
 * One row of an order's status list: a label and its value, which may be missing.
 */
class OrderStatusBean(var title: String?, var content: String?)
