/*
 * Binds each OrderStatusBean to an item_order_status row, with title in tv_logistics_info and
 * content in tv_logistics_addr. A null item or field sets null text.
 */
package com.dorromex.jzfw.ui.service.order.order_detail

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.jzfw.R

class OrderStatusAdapter(data: MutableList<OrderStatusBean>) : BaseQuickAdapter<OrderStatusBean, BaseViewHolder>(R.layout.item_order_status, data) {
    override fun convert(helper: BaseViewHolder?, item: OrderStatusBean?) {
        helper?.setText(R.id.tv_logistics_info, item?.title)
                ?.setText(R.id.tv_logistics_addr, item?.content)
    }
}
