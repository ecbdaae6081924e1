/*
 * Shows one service order and offers the actions its state allows. The order number comes in as
 * the "order_no" intent extra. Pulling the refresh layout asks the presenter for the order, and
 * getOrderInfo stores the returned bean, fills the views, and chooses buttons, cards and status
 * rows by state. Click handlers read the stored bean and then either start other screens with
 * request code 1 or call the presenter. The presenter callbacks and OK results either reload this
 * screen or post event 102 on the event bus, and some also close the screen.
 */
package com.dorromex.jzfw.ui.service.order.order_detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.mapapi.model.LatLng
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.base.CustomPicturePreviewActivity
import com.dorromex.jzfw.ui.order.complain.ComplainActivity
import com.dorromex.jzfw.ui.service.home.home_detail.DialogMap
import com.dorromex.jzfw.ui.service.order.OrderDetailImageAdapter
import com.dorromex.jzfw.ui.service.order.discuss_price.DialogDiscussPrice
import com.dorromex.jzfw.ui.service.order.finish_order.FinishOrderActivity
import com.dorromex.jzfw.ui.service.order.start_order.StartOrderActivity
import com.dorromex.jzfw.ui.service.order.order_reback.DialogOrderReback
import com.dorromex.jzfw.util.EventBusUtils
import com.dorromex.jzfw.util.ImageLoader
import com.dorromex.jzfw.util.utilcode.PhoneUtils
import com.luck.picture.lib.entity.LocalMedia

import kotlinx.android.synthetic.main.activity_order_detail_service.*

import org.jetbrains.anko.startActivityForResult

/**
 * Plays the View role of the order detail contract. The presenter built in getMPresenter reports
 * back through the overrides below.
 */
class OrderDetailActivity : BaseActivity<OrderDetailContract.Present>(), OrderDetailContract.View {
    /**
     * Called once by BaseActivity.onCreate, which keeps the presenter in mPresenter for the
     * activity's life.
     */
    override fun getMPresenter(): OrderDetailContract.Present = OrderDetailPresent().apply {
            // attachView runs inside apply, so the presenter is bound to this activity before
            // BaseActivity receives it.
            attachView(this@OrderDetailActivity)
        }

    /**
     * Read from the intent in initAll and empty when the extra is missing. That empty value is
     * still sent with refresh and price negotiation requests.
     */
    var order_no = ""
    /**
     * Drives the status rows. Each getOrderInfo branch replaces its data through setNewData, so
     * rows from a previous state never remain.
     */
    var adapter: OrderStatusAdapter? = null
    override fun getLayoutRes(): Int = R.layout.activity_order_detail_service

    override fun initAll() {
        tv_title.text = "订单详情"

        order_no = intent?.getStringExtra("order_no") ?: ""

        rv.layoutManager = LinearLayoutManager(mContext)
        // Starts with no rows, which appear only after a non-null getOrderInfo.
        adapter = OrderStatusAdapter(arrayListOf())
        adapter?.bindToRecyclerView(rv)
    }

    override fun setListener() {
        iv_left.setOnClickListener {
            onBackPressed()
        }
        // processLogic, negotiatedPrice and onActivityResult reload by calling autoRefresh on this
        // same layout. The request always uses order_no from the intent, never the loaded bean's
        // number.
        srl.setOnRefreshListener {
            mPresenter?.getOrderInfo(order_no)
        }
        iv_dial.setOnClickListener {
            // Reads the phone number from the bean at click time. Before the first load, or after
            // a null result, the value passed is null.
            PhoneUtils.dial(orderDetailBean?.make_user_phone)
        }
        iv_location?.setOnClickListener {
            // Coordinates are converted from the bean's values. A missing bean or value falls back
            // to 0.0, so the map then opens at latitude 0, longitude 0.
            DialogMap(mContext, LatLng(orderDetailBean?.latitude?.toDouble() ?: 0.0, orderDetailBean?.longitude?.toDouble()
                    ?: 0.0)) {}.show()
        }
        tv_explain.setOnClickListener {
            // Request code 1 is shared with the start and finish screens; onActivityResult treats all the
            // same way.
            startActivityForResult<ComplainActivity>(1,
                    "order_no" to orderDetailBean?.order_no,
                    "task_title" to "${orderDetailBean?.f_tname}-${orderDetailBean?.task_title}",
                    "task_content" to orderDetailBean?.task_content
            )
        }
        tv_back_order.setOnClickListener {
            DialogOrderReback(mContext) {
                // A missing order number or task id becomes an empty string. The dialog's callback
                // value is forwarded as the third argument, and a successful reply arrives in
                // rebackOrder.
                mPresenter?.rebackOrder(orderDetailBean?.order_no ?: "", orderDetailBean?.task_id
                        ?: "", it)
            }.show()
        }
        tv_delete_order.setOnClickListener {
            AlertDialog.Builder(mContext)
                    .setMessage("确定删除订单吗？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定") { _, _ ->
                        mPresenter?.delOrder(orderDetailBean?.order_no ?: "")
                    }
                    .show()
        }
        tv_start_task.setOnClickListener {
            // The task id travels with the order number. An OK result is handled in
            // onActivityResult like every request code 1 screen.
            startActivityForResult<StartOrderActivity>(1,
                    "order_no" to orderDetailBean?.order_no,
                    "task_id" to orderDetailBean?.task_id)
        }
        tv_finish_task.setOnClickListener {
            startActivityForResult<FinishOrderActivity>(1,
                    "order_no" to orderDetailBean?.order_no,
                    "task_id" to orderDetailBean?.task_id)
        }
        tv_xie_shang.setOnClickListener {
            // Unlike the other actions, this one sends order_no from the intent rather than the
            // bean's number. Success arrives in negotiatedPrice, which reloads the screen.
            DialogDiscussPrice(mContext!!) {
                mPresenter?.negotiatedPrice(order_no, it)
            }.show()
        }
    }

    override fun processLogic() {
        // Loads the order on entry by triggering the same refresh the user can pull.
        srl?.run {
            autoRefresh()
        }
    }

    override fun getContext(): Context {
        return mContext
    }

    /**
     * Posts event 102 and then closes instead of reloading.
     */
    override fun rebackOrder() {
        EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
        finish()
    }

    /**
     * Behaves like rebackOrder: it posts event 102, then calls finish.
     */
    override fun delOrder() {
        EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
        finish()
    }

    /**
     * Reloads so that the new negotiated_type decides the state 3 buttons.
     */
    override fun negotiatedPrice() {
        srl?.autoRefresh()
    }

    override fun onEmpty() {
    }

    override fun onError() {
    }


    /**
     * Holds the last value passed to getOrderInfo. It is null before the first load and becomes
     * null again if a load returns null. Every click handler reads it at click time, not when the
     * listener was set.
     */
    var orderDetailBean: OrderDetailBean? = null
    override fun getOrderInfo(orderDetailBean: OrderDetailBean?) {
        // Ends the refresh animation first, even when the bean is null.
        srl?.finishRefresh()
        // Both sections become visible on any result, null included.
        ll0.visibility = View.VISIBLE
        ll1.visibility = View.VISIBLE

        this.orderDetailBean = orderDetailBean

        // For a null bean, views from the previous load stay on screen while orderDetailBean is
        // already null.
        if (orderDetailBean != null) {
            ImageLoader.loadHead(mContext, riv, orderDetailBean.make_user_logo)
            tv_name_and_phone.text = "${orderDetailBean.make_user_realname}  ${orderDetailBean.make_user_phone}"
            tv_location.text = orderDetailBean.address
            tv_task_title.text = "${orderDetailBean.f_tname}-${orderDetailBean.task_title}"
            tv_task_content.text = orderDetailBean.task_content
            tv_f_tname.text = "服务分类：${orderDetailBean.f_tname}"
            tv_task_price.text = orderDetailBean.task_price
            // Price type 2 shows this marker here. In state 3 the same value also controls the
            // negotiate and finish buttons.
            if (orderDetailBean.price_type == 2)
                tv_price_type.visibility = View.VISIBLE
            else
                tv_price_type.visibility = View.GONE
            tv_service_start_desc.text = orderDetailBean.service_start_desc
            // The layout managers and both image adapters are rebuilt on each load, replacing the
            // earlier images and their click listeners.
            rv0.layoutManager = GridLayoutManager(mContext, 4)
            val serviceStartAdapter = OrderDetailImageAdapter(orderDetailBean.service_start_img)
            serviceStartAdapter.bindToRecyclerView(rv0)
            // Wraps every image path in this grid as LocalMedia so the preview can page through
            // all of them, opening at tapped index i. For example, tapping the third of five
            // images sends a five-item list with position 2.
            serviceStartAdapter.setOnItemClickListener { _, _, i ->
                var list = arrayListOf<LocalMedia>()
                for (s in serviceStartAdapter.data) {
                    val localMedia = LocalMedia()
                    localMedia.path = s
                    list.add(localMedia)
                }
                val intent = Intent(mContext, CustomPicturePreviewActivity::class.java)
                intent.putExtra("previewSelectList", list)
                intent.putExtra("position", i)
                mContext.startActivity(intent)
            }
            tv_service_finish_desc.text = orderDetailBean.service_finish_desc
            rv1.layoutManager = GridLayoutManager(mContext, 4)
            val serviceFinishAdapter = OrderDetailImageAdapter(orderDetailBean.service_finish_img)
            serviceFinishAdapter.bindToRecyclerView(rv1)
            // Uses the same preview logic as the start images but reads this grid's own data.
            serviceFinishAdapter.setOnItemClickListener { _, _, i ->
                var list = arrayListOf<LocalMedia>()
                for (s in serviceFinishAdapter.data) {
                    val localMedia = LocalMedia()
                    localMedia.path = s
                    list.add(localMedia)
                }
                val intent = Intent(mContext, CustomPicturePreviewActivity::class.java)
                intent.putExtra("previewSelectList", list)
                intent.putExtra("position", i)
                mContext.startActivity(intent)
            }
            // Each branch sets all six buttons, the four cards and the status rows, so the screen
            // depends only on the current state and never on the state shown before. The row count
            // grows with progress: four in state 2, five in 3, six in 4 and seven in 5.
            when (orderDetailBean.state) {
                // Shows only explain, back-order and start. Cards 0 and 1 are visible.
                2 -> {//已接单
                    tv_explain?.visibility = View.VISIBLE
                    tv_back_order?.visibility = View.VISIBLE
                    tv_delete_order?.visibility = View.GONE
                    tv_start_task?.visibility = View.VISIBLE
                    tv_xie_shang?.visibility = View.GONE
                    tv_finish_task?.visibility = View.GONE

                    cv0.visibility = View.VISIBLE
                    cv1.visibility = View.VISIBLE
                    cv2.visibility = View.GONE
                    cv3.visibility = View.GONE

                    val list = arrayListOf<OrderStatusBean>()
                    list.add(OrderStatusBean("订单编号：", orderDetailBean.order_no))
                    list.add(OrderStatusBean("发布时间：", orderDetailBean.start_time))
                    list.add(OrderStatusBean("接单时间：", orderDetailBean.task_time))
                    list.add(OrderStatusBean("订单状态：", "已接单"))
                    adapter?.setNewData(list)
                }
                // The finish button is made visible here first; the price type check below may
                // hide it again.
                3 -> {//进行中  分为议价与非议价
                    tv_explain?.visibility = View.VISIBLE
                    tv_back_order?.visibility = View.VISIBLE
                    tv_delete_order?.visibility = View.GONE
                    tv_start_task?.visibility = View.GONE
                    tv_finish_task?.visibility = View.VISIBLE
                    val list = arrayListOf<OrderStatusBean>()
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

                    // Worked cases: price_type 2 with negotiated_type 0 shows negotiate and hides
                    // finish. With negotiated_type 2 it shows finish only. Any other value, such
                    // as 1, hides both. Any other price type shows finish regardless of
                    // negotiation.
                    if (orderDetailBean.price_type == 2) {
                        if (orderDetailBean.negotiated_type == 0) {//已报价未协商
                            tv_xie_shang?.visibility = View.VISIBLE
                            tv_finish_task?.visibility = View.GONE
                        } else if (orderDetailBean.negotiated_type == 2) {//协商通过
                            tv_xie_shang?.visibility = View.GONE
                            tv_finish_task?.visibility = View.VISIBLE
                        } else {
                            tv_xie_shang?.visibility = View.GONE
                            tv_finish_task?.visibility = View.GONE
                        }
                    } else {
                        tv_xie_shang?.visibility = View.GONE
                        tv_finish_task?.visibility = View.VISIBLE
                    }
                }
                // Only explain stays. All four cards show, and the end of service time is added.
                4 -> {//验收中
                    tv_explain?.visibility = View.VISIBLE
                    tv_back_order?.visibility = View.GONE
                    tv_delete_order?.visibility = View.GONE
                    tv_start_task?.visibility = View.GONE
                    tv_xie_shang?.visibility = View.GONE
                    tv_finish_task?.visibility = View.GONE

                    val list = arrayListOf<OrderStatusBean>()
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
                    cv3.visibility = View.VISIBLE
                }
                // Adds the check time row. Buttons and cards match state 4.
                5 -> {//已完成
                    tv_explain?.visibility = View.VISIBLE
                    tv_back_order?.visibility = View.GONE
                    tv_delete_order?.visibility = View.GONE
                    tv_start_task?.visibility = View.GONE
                    tv_xie_shang?.visibility = View.GONE
                    tv_finish_task?.visibility = View.GONE

                    val list = arrayListOf<OrderStatusBean>()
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
                    cv3.visibility = View.VISIBLE
                }
                // Delete is the only action, and the cancel time replaces the taken and service
                // times.
                6 -> {//已取消
                    tv_explain?.visibility = View.GONE
                    tv_back_order?.visibility = View.GONE
                    tv_delete_order?.visibility = View.VISIBLE
                    tv_start_task?.visibility = View.GONE
                    tv_xie_shang?.visibility = View.GONE
                    tv_finish_task?.visibility = View.GONE

                    val list = arrayListOf<OrderStatusBean>()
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
                else -> {//已退单
                    tv_explain?.visibility = View.GONE
                    tv_back_order?.visibility = View.GONE
                    tv_delete_order?.visibility = View.VISIBLE
                    tv_start_task?.visibility = View.GONE
                    tv_xie_shang?.visibility = View.GONE
                    tv_finish_task?.visibility = View.GONE

                    val list = arrayListOf<OrderStatusBean>()
                    list.add(OrderStatusBean("订单编号：", orderDetailBean.order_no))
                    list.add(OrderStatusBean("发布时间：", orderDetailBean.start_time))
                    list.add(OrderStatusBean("退单时间：", orderDetailBean.chargeback_time))
                    list.add(OrderStatusBean("订单状态：", "已退单"))
                    list.add(OrderStatusBean("退单理由：", orderDetailBean.chargeback_reason))
                    adapter?.setNewData(list)

                    cv0.visibility = View.VISIBLE
                    cv1.visibility = View.VISIBLE
                    cv2.visibility = View.GONE
                    cv3.visibility = View.GONE
                }
            }
        }
    }

    /**
     * An OK result from any of the three request code 1 screens posts event 102 and reloads.
     * Cancelled results and other request codes change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
            srl?.run {
                autoRefresh()
            }
        }
    }
}
