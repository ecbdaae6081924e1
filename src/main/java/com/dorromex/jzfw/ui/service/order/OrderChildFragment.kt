/*
 * Shows one order type's service orders as a paged list with pull-to-refresh and load-more.
 * Refresh and load-more ask the presenter for page p of type, and the serviceOrderList, onEmpty
 * and onError callbacks close the spinner and settle p. Item buttons either open dialogs, whose
 * answers go to the presenter, or start screens under request code 1. A successful action posts
 * event 102, and every registered instance answers it by refreshing, so all tabs reload together.
 */
package com.dorromex.jzfw.ui.service.order

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseFragment
import com.dorromex.jzfw.ui.order.complain.ComplainActivity
import com.dorromex.jzfw.ui.service.order.discuss_price.DialogDiscussPrice
import com.dorromex.jzfw.ui.service.order.finish_order.FinishOrderActivity
import com.dorromex.jzfw.ui.service.order.start_order.StartOrderActivity
import com.dorromex.jzfw.ui.service.order.order_detail.OrderDetailActivity
import com.dorromex.jzfw.ui.service.order.order_reback.DialogOrderReback
import com.dorromex.jzfw.util.EventBusUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_order_child.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivityForResult

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class OrderChildFragment : BaseFragment<OrderContract.Present>(), OrderContract.View {

    override fun getMPresenter(): OrderContract.Present {
        return OrderPresent().apply { attachView(this@OrderChildFragment) }
    }

    var adapter: OrderAdapter? = null
    /**
     * Order state read from the "type" argument; it goes unchanged with every list request.
     */
    var type = 0
    /**
     * Page number of the latest list request; it starts at 1 and onRefresh resets it there.
     */
    var p = 1
    // The last page the list shows (0 while it shows none); a failed request puts p back to it.
    var pShown = 0


    override fun initAll() {
        // Registered here and unregistered in onDestroy, so that onReceiveEvent gets code 102
        // while the fragment lives.
        EventBusUtils.register(this)
        type = arguments?.getInt("type") ?: 0

        rv.layoutManager = LinearLayoutManager(mContext)
        val list = ArrayList<OrderBean>()
        adapter = OrderAdapter(list)
        // setListener attaches its click listeners through adapter?, so they only take effect once
        // this adapter exists.
        adapter?.bindToRecyclerView(rv)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    override fun setListener() {
        srl?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advanced before the request; a reply that brings nothing or fails moves it back,
                // for example from 3 to 2.
                p++
                mPresenter?.serviceOrderList(type, p)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                p = 1
                mPresenter?.serviceOrderList(type, p)
            }

        })

        adapter?.setOnItemClickListener { _, _, i ->
            val orderNo = adapter?.getItem(i)?.order_no
            // Request code 1 means a RESULT_OK from the detail screen refreshes the lists in
            // onActivityResult.
            startActivityForResult<OrderDetailActivity>(
                1,
                "order_no" to orderNo
            )
        }

        adapter?.setOnItemChildClickListener { _, view, i ->
            val item = adapter?.getItem(i)
            when (view.id) {
                R.id.tv_sure -> {
                    //拒绝订单
                    DialogOrderReback(mContext ?: throw NullPointerException(), {
                        // it is the reason from the dialog; a missing order number or task id goes
                        // as an empty string.
                        mPresenter?.rebackOrder(item?.order_no ?: "", item?.task_id ?: "", it)
                    }).show()
                }
                R.id.tv_contact -> {
                    //删除订单
                    AlertDialog.Builder(mContext ?: throw NullPointerException())
                        .setMessage("确定删除订单吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                mPresenter?.delOrder(item?.order_no ?: "")
                            }

                        }).show()
                }
                R.id.ll_negotiated_type -> {
                    //申请议价
                    DialogDiscussPrice(mContext ?: throw NullPointerException(), {
                        // it is the amount from the dialog, sent as given.
                        mPresenter?.negotiatedPrice(item?.order_no ?: "", it)
                    }).show()
                }
                R.id.tv_cancel -> {
                    //申请投诉
                    startActivityForResult<ComplainActivity>(
                        1,
                        "order_no" to item?.order_no,
                        "task_title" to item?.f_tname + "-" + item?.task_title,
                        "task_content" to item?.task_content
                    )
                }
                R.id.mTvQuote -> {
                    //发起完工
                    startActivityForResult<FinishOrderActivity>(
                        1,
                        "order_no" to item?.order_no,
                        "task_id" to item?.task_id
                    )
                }
                R.id.tv_item -> {
                    //开始工作
                    startActivityForResult<StartOrderActivity>(1, "order_no" to item?.order_no, "task_id" to item?.task_id)
                }
            }
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every screen started here uses request code 1, so any of them returning RESULT_OK
        // triggers the reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Tells every order tab to reload; this fragment also gets the event and restarts its
            // own refresh.
            EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
            srl?.autoRefresh()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: EventBusUtils.EventMessage<*>) {
        when (event.code) {
            102 -> {
                // Ends any refresh in progress before starting a new one.
                srl?.finishRefresh()
                srl?.autoRefresh()
            }
        }
    }

    override fun processLogic() {
        // First load: autoRefresh fires onRefresh, which requests page 1.
        srl?.autoRefresh()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_order_child
    }

    override fun getContext(): Context {
        return mContext ?: throw NullPointerException()
    }

    override fun onEmpty() {
        srl?.finishRefresh()
        srl?.finishLoadMore()
        // An empty reply steps p back the same way an empty load-more page does, and leaves pShown
        // unchanged.
        p--
    }

    override fun onError() {
        srl?.finishRefresh()
        srl?.finishLoadMore()
        // Puts p back to the last page shown: if three pages show and page 4 fails, p is 3 again.
        p = pShown
    }

    override fun rebackOrder() {
        // After a successful refusal, event 102 reloads all tabs, this one included.
        EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
    }

    override fun delOrder() {
        EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
    }

    override fun serviceOrderList(mutableList: MutableList<OrderBean>?) {
        srl?.finishRefresh()
        srl?.finishLoadMore()
        // Page 1 replaces the list; an empty or null reply clears it and shows layout_empty.
        if (p == 1) {
            if (mutableList != null && mutableList.size != 0) {
                adapter?.setNewData(mutableList)
            } else {
                adapter?.setNewData(ArrayList())
                adapter?.setEmptyView(R.layout.layout_empty)
            }
        } else {
            if (mutableList != null && mutableList.size != 0) {
                adapter?.addData(mutableList)
            } else {
                // Nothing came for the next page, so p steps back and the next load-more asks for
                // that page again.
                p--
            }
        }
        // Records the page now shown, so that onError can return p to it.
        pShown = p
    }

    override fun negotiatedPrice() {
        EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
    }

    companion object {

        /**
         * args should carry the "type" int; without it, initAll uses 0.
         */
        fun newInstance(args: Bundle?): OrderChildFragment {
            val fragment = OrderChildFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
