/*
 * Shows one order's details. It reads an order number from the launching intent, asks the
 * presenter for that order whenever the pull-to-refresh layout refreshes, and fills the page from
 * the returned OrderDetailBean. getOrderInfo is the single place the bean is stored and the screen
 * is drawn, and its state value picks which action buttons, cards and status timeline rows appear.
 * The action buttons read the stored bean, so they act on whichever order was loaded last. Delete
 * and cancel go through confirmation dialogs and presenter calls whose success callbacks post
 * event 102 and close the screen, while the three child screens opened with request code 1 lead to
 * a reload when they return RESULT_OK.
 */
package com.dorromex.jzfw.ui.order.order_detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.base.CustomPicturePreviewActivity
import com.dorromex.jzfw.ui.order.check_order.CheckOrderActivity
import com.dorromex.jzfw.ui.order.complain.ComplainActivity
import com.dorromex.jzfw.ui.order.confirm_money.ConfirmMoneyActivity
import com.dorromex.jzfw.ui.service.order.OrderDetailImageAdapter
import com.dorromex.jzfw.ui.service.order.order_detail.OrderDetailBean
import com.dorromex.jzfw.ui.service.order.order_detail.OrderStatusAdapter
import com.dorromex.jzfw.ui.service.order.order_detail.OrderStatusBean
import com.dorromex.jzfw.util.EventBusUtils
import com.dorromex.jzfw.util.ImageLoader
import com.luck.picture.lib.entity.LocalMedia

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_order_detail.*
import org.jetbrains.anko.startActivityForResult

/**
 * Descrip:订单详情
 */
class OrderDetailActivity : BaseActivity<OrderDetailContract.Present>(), OrderDetailContract.View {
    /**
     * Status timeline adapter. It is created empty in initAll and refilled by getOrderInfo through
     * setNewData on each load.
     */
    var adapter: OrderStatusAdapter? = null
    /**
     * Last order passed to getOrderInfo. It is null until the first result and is reset to null if
     * a null result arrives. Every button handler reads its order number and task fields from
     * here, not from order_no.
     */
    var orderDetailBean: OrderDetailBean? = null

    /**
     * Order number from the launch intent, used only to request the order; it is an empty string
     * when the extra is missing.
     */
    var order_no: String = ""

    override fun onEmpty() {
    }

    override fun onError() {
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_order_detail
    }

    override fun getMPresenter(): OrderDetailContract.Present {
        // Builds a new presenter and attaches this activity as its view, so presenter results come
        // back through the View callbacks below.
        return OrderDetailPresent().apply {
            attachView(this@OrderDetailActivity)
        }
    }

    override fun initAll() {
        tv_title.text = "订单详情"
        // A missing intent or extra gives "", and that empty value is then sent to getOrderInfo on
        // every refresh.
        order_no = intent?.getStringExtra("order_no") ?: ""
        rv.layoutManager = LinearLayoutManager(mContext)
        adapter = OrderStatusAdapter(arrayListOf())
        // Binding now with an empty list means later setNewData calls only swap the rows in place.
        adapter?.bindToRecyclerView(rv)
    }

    override fun setListener() {
        iv_left.setOnClickListener {
            onBackPressed()
        }
        // Every refresh, whether pulled by the user or started by autoRefresh, reloads the order;
        // getOrderInfo ends the spinner with finishRefresh.
        srl.setOnRefreshListener {
            mPresenter?.getOrderInfo(order_no)
        }
        tv_explain.setOnClickListener {
            // Request code 1 is shared with the check and confirm-price launches, so
            // onActivityResult treats all three alike. The title extra joins f_tname and
            // task_title with a hyphen, matching tv_task_title.
            startActivityForResult<ComplainActivity>(1, "order_no" to orderDetailBean?.order_no, "task_title" to "${orderDetailBean?.f_tname}-${orderDetailBean?.task_title}", "task_content" to orderDetailBean?.task_content)
        }
        tv_repost.setOnClickListener {
        }
        tv_delete_order.setOnClickListener {
            // Delete reaches the presenter only after the positive button is pressed; the order
            // number falls back to "" when no order has been loaded.
            AlertDialog.Builder(mContext)
                .setMessage("确定删除订单吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { dialog, which ->
                    mPresenter?.delOrder(orderDetailBean?.order_no ?: "")
                }.show()
        }
        tv_cancel_order.setOnClickListener {
            AlertDialog.Builder(mContext)
                .setMessage("确定取消订单吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { dialog, which ->
                    mPresenter?.cancelOrder(orderDetailBean?.order_no ?: "")
                }.show()
        }
        // Offered only in state 4 (see getOrderInfo); passes the order and task ids from the
        // loaded bean.
        tv_yanshou.setOnClickListener {
            startActivityForResult<CheckOrderActivity>(1, "order_no" to orderDetailBean?.order_no, "task_id" to orderDetailBean?.task_id)
        }
        // Shown only in state 3, for an order with price_type 2 and negotiated_type 1.
        tv_confirm_price.setOnClickListener {
            startActivityForResult<ConfirmMoneyActivity>(1, "order_no" to orderDetailBean?.order_no)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes or a cancelled child screen leave the page untouched. A successful
        // return posts event 102 and reloads the order so the new state and buttons show.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
            srl?.autoRefresh()
        }
    }

    override fun processLogic() {
        // Starts the first load by triggering a refresh, which needs the refresh listener from
        // setListener to be in place to reach the presenter.
        srl?.autoRefresh()
    }

    override fun getContext(): Context {
        return mContext
    }

    /**
     * Success callback for delete: posts the same event 102 as onActivityResult, then closes this
     * screen instead of reloading.
     */
    override fun delOrder() {
        EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
        finish()
    }

    /**
     * Cancel success behaves the same as delete: event 102, then finish.
     */
    override fun cancelOrder() {
        EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
        finish()
    }

    /**
     * Draws the page from a loaded order. The refresh is stopped and the two content blocks are
     * shown even when the result is null; in that case the stored bean becomes null and every
     * field keeps its previous content.
     */
    override fun getOrderInfo(orderDetailBean: OrderDetailBean?) {
        srl?.finishRefresh()
        ll0.visibility = View.VISIBLE
        ll1.visibility = View.VISIBLE
        this.orderDetailBean = orderDetailBean
        orderDetailBean?.run {
            tv_name_and_phone.text = "${make_user_realname}  $make_user_phone"
            tv_region.text = region
            tv_address.text = address

            tv_price.text = "¥$task_price"
            tv_task_title.text = "$f_tname-$task_title"
            tv_task_content.text = task_content
            // A null make_service_price is shown as "0.00", e.g. "平台服务费：¥0.00".
            tv_price_service.text = "平台服务费：¥" + (make_service_price ?: "0.00")
            // Three price cases collapse to two displays. Only price_type 2 with negotiated_type 1
            // shows the deposit with the price-type tag and hides the service fee; e.g. price_type
            // 2, negotiated_type 1 and deposit 50 give "¥50". Any other combination shows
            // task_price and the fee line.
            if (price_type == 2) {
                if (negotiated_type == 1) {
                    tv_price.text = "¥$deposit"
                    tv_price_type.visibility = View.VISIBLE
                    tv_price_service.visibility = View.GONE
                } else {
                    tv_price.text = "¥$task_price"
                    tv_price_type.visibility = View.GONE
                    tv_price_service.visibility = View.VISIBLE
                }
            } else {
                tv_price.text = "¥$task_price"
                tv_price_type.visibility = View.GONE
                tv_price_service.visibility = View.VISIBLE
            }
            tv_price2.text = order_total

            ImageLoader.loadHead(mContext, riv, take_user_logo)
            tv_name.text = take_user_realname
            tv_phone.text = take_user_phone

            tv_check_finish_desc.text = check_finish_desc
            // The layout and adapter for the 4-column image grid are recreated on every load, so
            // the click listener below always sees the latest check_finish_img.
            rv0.layoutManager = GridLayoutManager(mContext, 4)
            val rvAdapter = OrderDetailImageAdapter(check_finish_img).apply {
                bindToRecyclerView(rv0)
            }
            // Wraps each image path of the grid in a LocalMedia and opens the preview at the
            // tapped index i. For example, tapping the third of five images passes position 2
            // along with all five paths.
            rvAdapter.setOnItemClickListener { adapter, view, i ->
                val list = ArrayList<LocalMedia>()
                rvAdapter.data?.forEach {
                    val localMedia = LocalMedia()
                    localMedia.path = it
                    list.add(localMedia)
                }
                mContext.startActivity(Intent(mContext, CustomPicturePreviewActivity::class.java).apply {
                    putExtra("previewSelectList", list)
                    putExtra("position", i)
                })
            }
            // state decides the action buttons, which cards are visible and the timeline rows. cv0
            // and cv1 show in every case, cv2 only for states 2 to 5 and cv3 only for state 5,
            // while tv_repost is hidden in all cases. The timeline grows with progress: states 1,
            // 2, 6 and any other value give 4 rows, state 3 gives 5, state 4 gives 6 and state 5
            // gives 7. Each list starts with order number and publish time and ends with the
            // status label.
            when (orderDetailBean.state) {
                1 -> {
                    tv_explain?.visibility = View.GONE
                    tv_repost?.visibility = View.GONE
                    tv_delete_order?.visibility = View.GONE
                    // Cancel is offered only while the order waits to be taken.
                    tv_cancel_order?.visibility = View.VISIBLE
                    tv_yanshou?.visibility = View.GONE
                    tv_confirm_price?.visibility = View.GONE
                    //状态列表
                    val list = ArrayList<OrderStatusBean>()
                    list.add(OrderStatusBean("订单编号：", orderDetailBean.order_no))
                    list.add(OrderStatusBean("发布时间：", orderDetailBean.start_time))
                    list.add(OrderStatusBean("到期时间：", orderDetailBean.end_time))
                    list.add(OrderStatusBean("订单状态：", "待接单"))
                    adapter?.setNewData(list)
                    cv0.visibility = View.VISIBLE
                    cv1.visibility = View.VISIBLE
                    cv2.visibility = View.GONE
                    cv3.visibility = View.GONE
                }
                // From this state through state 5, the complain button is shown and cancel is
                // hidden.
                2 -> {
                    //已接单
                    tv_explain?.visibility = View.VISIBLE
                    tv_repost?.visibility = View.GONE
                    tv_delete_order?.visibility = View.GONE
                    tv_cancel_order?.visibility = View.GONE
                    tv_yanshou?.visibility = View.GONE
                    tv_confirm_price?.visibility = View.GONE
                    //状态列表
                    val list = ArrayList<OrderStatusBean>()
                    list.add(OrderStatusBean("订单编号：", orderDetailBean.order_no))
                    list.add(OrderStatusBean("发布时间：", orderDetailBean.start_time))
                    list.add(OrderStatusBean("接单时间：", orderDetailBean.task_time))
                    list.add(OrderStatusBean("订单状态：", "已接单"))
                    adapter?.setNewData(list)
                    cv0.visibility = View.VISIBLE
                    cv1.visibility = View.VISIBLE
                    cv2.visibility = View.VISIBLE
                    cv3.visibility = View.GONE
                }
                3 -> {
                    //进行中
                    tv_explain?.visibility = View.VISIBLE
                    tv_repost?.visibility = View.GONE
                    tv_delete_order?.visibility = View.GONE
                    tv_cancel_order?.visibility = View.GONE
                    tv_yanshou?.visibility = View.GONE
                    // Confirm-price appears under the same price_type 2 / negotiated_type 1 rule
                    // that switches the header price to the deposit.
                    if (orderDetailBean.price_type == 2) {//议价
                        if (orderDetailBean.negotiated_type == 1) {
                            tv_confirm_price?.visibility = View.VISIBLE
                        } else {
                            tv_confirm_price?.visibility = View.GONE
                        }
                    } else {
                        tv_confirm_price?.visibility = View.GONE
                    }
                    //状态列表
                    val list = ArrayList<OrderStatusBean>()
                    list.add(OrderStatusBean("订单编号：", orderDetailBean.order_no))
                    list.add(OrderStatusBean("发布时间：", orderDetailBean.start_time))
                    list.add(OrderStatusBean("接单时间：", orderDetailBean.task_time))
                    list.add(OrderStatusBean("开始服务：", orderDetailBean.service_start_time))
                    list.add(OrderStatusBean("订单状态：", "进行中"))
                    adapter?.setNewData(list)
                    cv0.visibility = View.VISIBLE
                    cv1.visibility = View.VISIBLE
                    cv2.visibility = View.VISIBLE
                    cv3.visibility = View.GONE
                }
                4 -> {
                    //待验收
                    tv_explain?.visibility = View.VISIBLE
                    tv_repost?.visibility = View.GONE
                    tv_delete_order?.visibility = View.GONE
                    tv_cancel_order?.visibility = View.GONE
                    // The acceptance check button appears only in this state.
                    tv_yanshou?.visibility = View.VISIBLE
                    tv_confirm_price?.visibility = View.GONE
                    //状态列表
                    val list = ArrayList<OrderStatusBean>()
                    list.add(OrderStatusBean("订单编号：", orderDetailBean.order_no))
                    list.add(OrderStatusBean("发布时间：", orderDetailBean.start_time))
                    list.add(OrderStatusBean("接单时间：", orderDetailBean.task_time))
                    list.add(OrderStatusBean("开始服务：", orderDetailBean.service_start_time))
                    list.add(OrderStatusBean("结束服务：", orderDetailBean.service_finish_time))
                    list.add(OrderStatusBean("订单状态：", "验收中"))
                    adapter?.setNewData(list)
                    cv0.visibility = View.VISIBLE
                    cv1.visibility = View.VISIBLE
                    cv2.visibility = View.VISIBLE
                    cv3.visibility = View.GONE
                }
                5 -> {
                    //已完成
                    tv_explain?.visibility = View.VISIBLE
                    tv_repost?.visibility = View.GONE
                    tv_delete_order?.visibility = View.GONE
                    tv_cancel_order?.visibility = View.GONE
                    tv_yanshou?.visibility = View.GONE
                    tv_confirm_price?.visibility = View.GONE
                    //状态列表
                    val list = ArrayList<OrderStatusBean>()
                    list.add(OrderStatusBean("订单编号：", orderDetailBean.order_no))
                    list.add(OrderStatusBean("发布时间：", orderDetailBean.start_time))
                    list.add(OrderStatusBean("接单时间：", orderDetailBean.task_time))
                    list.add(OrderStatusBean("开始服务：", orderDetailBean.service_start_time))
                    list.add(OrderStatusBean("结束服务：", orderDetailBean.service_finish_time))
                    list.add(OrderStatusBean("验收时间：", orderDetailBean.check_finish_time))
                    list.add(OrderStatusBean("订单状态：", "已完成"))
                    adapter?.setNewData(list)
                    cv0.visibility = View.VISIBLE
                    cv1.visibility = View.VISIBLE
                    cv2.visibility = View.VISIBLE
                    // Only the completed state shows cv3.
                    cv3.visibility = View.VISIBLE
                }
                6 -> {
                    //已取消
                    tv_explain?.visibility = View.GONE
                    tv_repost?.visibility = View.GONE
                    // The cancelled state and the fallback case are the only ones that offer
                    // delete.
                    tv_delete_order?.visibility = View.VISIBLE
                    tv_cancel_order?.visibility = View.GONE
                    tv_yanshou?.visibility = View.GONE
                    tv_confirm_price?.visibility = View.GONE
                    //状态列表
                    val list = ArrayList<OrderStatusBean>()
                    list.add(OrderStatusBean("订单编号：", orderDetailBean.order_no))
                    list.add(OrderStatusBean("发布时间：", orderDetailBean.start_time))
                    list.add(OrderStatusBean("取消时间：", orderDetailBean.cancel_time))
                    list.add(OrderStatusBean("订单状态：", "已取消"))
                    adapter?.setNewData(list)
                    cv0.visibility = View.VISIBLE
                    cv1.visibility = View.VISIBLE
                    cv2.visibility = View.GONE
                    cv3.visibility = View.GONE
                }
                else -> {
                    //退单
                    tv_explain?.visibility = View.GONE
                    // Any state outside 1 to 6, including unexpected values, lands here and is
                    // shown as a returned order with chargeback_time.
                    tv_repost?.visibility = View.GONE
                    tv_delete_order?.visibility = View.VISIBLE
                    tv_cancel_order?.visibility = View.GONE
                    tv_yanshou?.visibility = View.GONE
                    tv_confirm_price?.visibility = View.GONE
                    //状态列表
                    val list = ArrayList<OrderStatusBean>()
                    list.add(OrderStatusBean("订单编号：", orderDetailBean.order_no))
                    list.add(OrderStatusBean("发布时间：", orderDetailBean.start_time))
                    list.add(OrderStatusBean("退单时间：", orderDetailBean.chargeback_time))
                    list.add(OrderStatusBean("订单状态：", "退单"))
                    adapter?.setNewData(list)
                    cv0.visibility = View.VISIBLE
                    cv1.visibility = View.VISIBLE
                    cv2.visibility = View.GONE
                    cv3.visibility = View.GONE
                }
            }
        }
    }
}
