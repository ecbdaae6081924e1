/*
 * Binds each HomeBean task to an item_home_child row. The row gets labelled text fields, clickable
 * tv_detail and tv_grap buttons whose clicks the owning list handles, and a unit label shown
 * according to price type.
 */
package com.dorromex.jzfw.ui.service.home

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.jzfw.R

class HomeChildAdapter(data: MutableList<HomeBean>) :
    BaseQuickAdapter<HomeBean, BaseViewHolder>(R.layout.item_home_child, data) {
    override fun convert(helper: BaseViewHolder?, item: HomeBean?) {
        helper?.setText(R.id.tv_title, item?.f_tname + "-" + item?.title)
            ?.setText(R.id.tv_start_time, "发布时间：" + item?.start_time)
            ?.setText(R.id.tv_address, "地址：" + item?.address)
            ?.setText(R.id.tv_distance, "距您" + item?.distance)
            ?.setText(R.id.tv_price, item?.task_price.toString())
            ?.addOnClickListener(R.id.tv_detail)
            ?.addOnClickListener(R.id.tv_grap)

        // A price_type of 1 hides tv_unit, while any other value, or a null item, shows it.
        // Setting it both ways keeps a recycled row from keeping an old state.
        if (item != null && item.price_type == 1) {
            helper?.getView<TextView>(R.id.tv_unit)?.visibility = View.GONE
        } else {
            helper?.getView<TextView>(R.id.tv_unit)?.visibility = View.VISIBLE
        }

    }

}
