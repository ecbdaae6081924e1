/*
 * Binds each OrderBean in the list to one R.layout.item_order row through BaseQuickAdapter.
 * convert first fills the fixed text fields and registers six buttons as child-click targets. It
 * then switches on the order's state to set the status label, choose which buttons show and
 * replace the second time line. Last, it picks the price field from price_type. Clicks on those
 * buttons reach whatever item-child-click listener the owning screen sets on the adapter.
 */
package com.dorromex.jzfw.ui.order

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.jzfw.R

/**
 * Rows are built from the given list, one row per element in list order.
 */
class OrderAdapter(data: MutableList<OrderBean>) : BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_order, data) {

    /**
     * Runs on every bind, including when a recycled row is rebound, so each view it touches must
     * be set on every call; a null item renders "null" in the text fields and falls to the else
     * branch.
     */
    override fun convert(helper: BaseViewHolder?, item: OrderBean?) {
        helper?.setText(R.id.tv_order_no, "订单号：${item?.order_no}")
                ?.setText(R.id.tv_title, "${item?.f_tname}-${item?.task_title}")
                ?.setText(R.id.tv_start_time, "发布时间：${item?.start_time}")
                ?.setText(R.id.tv_end_time, "到期时间：${item?.end_time}")
                ?.setText(R.id.tv_price, "${item?.task_price}")
                ?.addOnClickListener(R.id.btn_refund_finish)
                ?.addOnClickListener(R.id.btn_cancel)
                ?.addOnClickListener(R.id.btn_pay)
                ?.addOnClickListener(R.id.btn_order_start)
                ?.addOnClickListener(R.id.btn_check)
                ?.addOnClickListener(R.id.btn_apply_refund)

        // Fetched once so each state branch below can set all six button visibilities; each is
        // null when helper is null.
        val tvRefundFinish: TextView? = helper?.getView(R.id.btn_refund_finish)
        val tvCancel: TextView? = helper?.getView(R.id.btn_cancel)
        val tvPay: TextView? = helper?.getView(R.id.btn_pay)
        val tvOrderStart: TextView? = helper?.getView(R.id.btn_order_start)
        val tvCheck: TextView? = helper?.getView(R.id.btn_check)
        val tvApplyRefund: TextView? = helper?.getView(R.id.btn_apply_refund)

        // Each branch sets all six visibilities explicitly, so a recycled row never keeps buttons
        // from an earlier order; btn_cancel is hidden in every branch, and states 2 to 5 replace
        // tv_end_time with task_time.
        when (item?.state) {
            1 -> {
                helper?.setText(R.id.tv_state, "待接单")
                tvRefundFinish?.visibility = View.GONE
                tvCancel?.visibility = View.GONE
                tvPay?.visibility = View.GONE
                tvOrderStart?.visibility = View.VISIBLE
                tvCheck?.visibility = View.GONE
                tvApplyRefund?.visibility = View.GONE
            }
            2 -> {
                helper?.setText(R.id.tv_state, "已接单")
                tvRefundFinish?.visibility = View.VISIBLE
                tvCancel?.visibility = View.GONE
                tvPay?.visibility = View.GONE
                tvOrderStart?.visibility = View.GONE
                tvCheck?.visibility = View.GONE
                tvApplyRefund?.visibility = View.GONE
                helper?.setText(R.id.tv_end_time, "接单时间：${item?.task_time}")
            }
            3 -> {
                helper?.setText(R.id.tv_state, "进行中")
                tvRefundFinish?.visibility = View.VISIBLE
                tvCancel?.visibility = View.GONE
                tvPay?.visibility = View.GONE
                tvOrderStart?.visibility = View.GONE
                tvCheck?.visibility = View.GONE
                // Apply-refund shows only when price_type is 2 and negotiated_type is 1;
                // price_type 2 with negotiated_type 0 hides it.
                if (item?.price_type == 2) {
                    if (item?.negotiated_type == 1) {
                        tvApplyRefund?.visibility = View.VISIBLE
                    } else{
                        tvApplyRefund?.visibility = View.GONE
                    }

                } else {
                    tvApplyRefund?.visibility = View.GONE
                }

                helper?.setText(R.id.tv_end_time, "接单时间：${item?.task_time}")
            }
            4 -> {
                helper?.setText(R.id.tv_state, "验收中")
                tvRefundFinish?.visibility = View.VISIBLE
                tvCancel?.visibility = View.GONE
                tvPay?.visibility = View.GONE
                tvOrderStart?.visibility = View.GONE
                tvCheck?.visibility = View.VISIBLE
                tvApplyRefund?.visibility = View.GONE
                helper?.setText(R.id.tv_end_time, "接单时间：${item?.task_time}")
            }
            5 -> {
                helper?.setText(R.id.tv_state, "已完成")
                tvRefundFinish?.visibility = View.VISIBLE
                tvCancel?.visibility = View.GONE
                tvPay?.visibility = View.GONE
                tvOrderStart?.visibility = View.GONE
                tvCheck?.visibility = View.GONE
                tvApplyRefund?.visibility = View.GONE
                helper?.setText(R.id.tv_end_time, "接单时间：${item?.task_time}")
            }
            // State 6 and the fallback both show btn_pay, but only state 6 replaces the end time
            // with cancel_time.
            6 -> {
                helper?.setText(R.id.tv_state, "已取消")
                tvRefundFinish?.visibility = View.GONE
                tvCancel?.visibility = View.GONE
                tvPay?.visibility = View.VISIBLE
                tvOrderStart?.visibility = View.GONE
                tvCheck?.visibility = View.GONE
                tvApplyRefund?.visibility = View.GONE
                helper?.setText(R.id.tv_end_time, "取消时间：${item?.cancel_time}")
            }
            else -> {
                // Any other state, null included, lands here and keeps the end_time text set at
                // the top.
                helper?.setText(R.id.tv_state, "已退单")
                tvRefundFinish?.visibility = View.GONE
                tvCancel?.visibility = View.GONE
                tvPay?.visibility = View.VISIBLE
                tvOrderStart?.visibility = View.GONE
                tvCheck?.visibility = View.GONE
                tvApplyRefund?.visibility = View.GONE
            }
        }

        // Overrides the price set at the top: price_type 1 shows task_price and hides iv_deposit,
        // while any other value, null included, shows deposit and iv_deposit, so price_type 2 with
        // deposit 50 shows 50.
        if (item?.price_type == 1) {
            helper?.setText(R.id.tv_price, "${item?.task_price}")
            helper?.getView<TextView>(R.id.iv_deposit)?.visibility = View.GONE
        } else {
            helper?.setText(R.id.tv_price, "${item?.deposit}")
            helper?.getView<TextView>(R.id.iv_deposit)?.visibility = View.VISIBLE
        }

    }

}
