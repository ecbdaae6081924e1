/*
 * Binds each OrderBean to one order row. It fills the order number, name, times and price, and
 * registers child clicks on six views. It then shows or hides those action views by the order's
 * state, and for state 3 also by price_type and negotiated_type. A second switch on price_type
 * sets the price again and toggles the unit label. Rows are recycled, so every state path sets the
 * visibility of all six action views and leaves nothing stale from an earlier item.
 */
package com.dorromex.jzfw.ui.service.order

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.jzfw.R

/**
 * BaseQuickAdapter inflates item_order_service for each row and calls convert on every bind,
 * passing the matching entry from data.
 */
class OrderAdapter(data: List<OrderBean>) : BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_order_service, data){

    /**
     * All access goes through safe calls, so a null helper skips everything and a null item still
     * binds, with its texts reading like "订单号：null".
     */
    override fun convert(helper: BaseViewHolder?, item: OrderBean?) {
        helper?.setText(R.id.tv_order_no,"订单号："+item?.order_no)?.setText(R.id.tv_name,"${item?.f_tname}-${item?.task_title}")
            ?.setText(R.id.tv_start_time,"发布时间："+item?.start_time)?.setText(R.id.tv_task_time,"接单时间："+item?.task_time)
            ?.setText(R.id.tv_price,item?.task_price.toString())
            ?.addOnClickListener(R.id.tv_item)
            ?.addOnClickListener(R.id.mTvQuote)
            ?.addOnClickListener(R.id.tv_sure)
            ?.addOnClickListener(R.id.ll_negotiated_type)
            ?.addOnClickListener(R.id.tv_cancel)
            ?.addOnClickListener(R.id.tv_contact)

        // The tv_cancel view is held as mTvComplain; looking the views up once lets each state
        // branch below set their visibility.
        val mTvComplain: TextView? = helper?.getView(R.id.tv_cancel)
        val mTvSure: TextView? = helper?.getView(R.id.tv_sure)
        val mTvContact: TextView? = helper?.getView(R.id.tv_contact)
        val mTvItem: TextView? = helper?.getView(R.id.tv_item)
        val mLlNegotiatedType: TextView? = helper?.getView(R.id.ll_negotiated_type)
        val mTvQuote: TextView? = helper?.getView(R.id.mTvQuote)
        // States 2 to 6 each have a branch; any other value, including a null item, falls to else.
        when (item?.state) {
            2 -> {
                //已接单
                helper?.setText(R.id.tv_state, "已接单")
                mTvComplain?.visibility = View.VISIBLE
                mTvSure?.visibility = View.VISIBLE
                mTvContact?.visibility = View.GONE
                mTvItem?.visibility = View.VISIBLE
                mLlNegotiatedType?.visibility = View.GONE
                mTvQuote?.visibility = View.GONE
            }
            3 -> {
                //进行中
                helper?.setText(R.id.tv_state, "进行中")
                mTvComplain?.visibility = View.VISIBLE
                mTvSure?.visibility = View.VISIBLE
                mTvContact?.visibility = View.GONE
                mTvItem?.visibility = View.GONE
                // Inside apply, price_type, state and negotiated_type are the item's own fields.
                // The state check below repeats this branch's condition.
                item.apply {
                    // Any price_type other than 2 shows only the quote button. Price type 2 defers
                    // to negotiated_type.
                    if (price_type!=2){
                        if (state ==3){
                            mLlNegotiatedType?.visibility = View.GONE
                            mTvQuote?.visibility = View.VISIBLE
                        }
                    }else{
                        // negotiated_type is an int (a missing value reads as 0): 0 shows the
                        // negotiated row, 2 shows the quote button, anything else hides both.
                        if (negotiated_type!! == 0){
                            mLlNegotiatedType?.visibility = View.VISIBLE
                            mTvQuote?.visibility = View.GONE
                        }else if (item.negotiated_type==2){
                            mLlNegotiatedType?.visibility = View.GONE
                            mTvQuote?.visibility = View.VISIBLE
                        }else{
                            mLlNegotiatedType?.visibility = View.GONE
                            mTvQuote?.visibility = View.GONE
                        }
                    }
                }
            }
            4 -> {
                //验收中
                helper?.setText(R.id.tv_state, "验收中")
                mTvComplain?.visibility = View.VISIBLE
                mTvSure?.visibility = View.GONE
                mTvContact?.visibility = View.GONE
                mTvItem?.visibility = View.GONE
                mLlNegotiatedType?.visibility = View.GONE
                mTvQuote?.visibility = View.GONE
            }
            5 -> {
                //已完成
                helper?.setText(R.id.tv_state, "已完成")
                mTvComplain?.visibility = View.VISIBLE
                mTvSure?.visibility = View.GONE
                mTvContact?.visibility = View.GONE
                mTvItem?.visibility = View.GONE
                mLlNegotiatedType?.visibility = View.GONE
                mTvQuote?.visibility = View.GONE
            }
            6 -> {
                //已取消
                helper?.setText(R.id.tv_state, "已取消")
                mTvComplain?.visibility = View.GONE
                mTvSure?.visibility = View.GONE
                mTvContact?.visibility = View.VISIBLE
                mTvItem?.visibility = View.GONE
                mLlNegotiatedType?.visibility = View.GONE
                mTvQuote?.visibility = View.GONE
            }
            else -> {
                // This also covers states such as 0, 1 or 7. It shows the same view set as state
                // 6, with only contact visible, but uses a different label.
                helper?.setText(R.id.tv_state, "已退单")
                mTvComplain?.visibility = View.GONE
                mTvSure?.visibility = View.GONE
                mTvContact?.visibility = View.VISIBLE
                mTvItem?.visibility = View.GONE
                mLlNegotiatedType?.visibility = View.GONE
                mTvQuote?.visibility = View.GONE
            }
        }
        // This runs after the state switch. Price type 1 hides tv_unit, and any other value, null
        // included, shows it.
        when(item?.price_type){
            1->{
                // Here item needs no safe call, because the subject item?.price_type matching 1
                // proves item is non-null.
                helper?.setText(R.id.tv_price,item.task_price.toString())
                helper?.getView<TextView?>(R.id.tv_unit)?.visibility = View.GONE
            }
            else->{
                helper?.setText(R.id.tv_price,item?.task_price.toString())
                helper?.getView<TextView?>(R.id.tv_unit)?.visibility = View.VISIBLE
            }
        }
    }
}
