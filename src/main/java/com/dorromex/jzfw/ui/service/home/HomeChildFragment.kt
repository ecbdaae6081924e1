/*
 * Shows one category's tasks as a pull-to-refresh, paged list and lets the user open or take a
 * task. Refresh and load-more ask the presenter for page p with the stored coordinates and region.
 * taskList, onEmpty and onError end the spinner and keep p in step with what the list shows.
 * Taking a task first fetches the user's info with OkHttp and checks both verification fields.
 * Only then does it call the presenter's takeTask, whose reply opens the order detail for orderNo.
 */
package com.dorromex.jzfw.ui.service.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseFragment
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.main.UserBean
import com.dorromex.jzfw.ui.mine.identity.AuthenticationActivity
import com.dorromex.jzfw.ui.mine.identity.SkillTypesActivity
import com.dorromex.jzfw.ui.service.home.home_detail.HomeDetailActivity
import com.dorromex.jzfw.ui.service.order.order_detail.OrderDetailActivity
import com.dorromex.jzfw.util.PreferencesUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_home_child.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.jetbrains.anko.support.v4.startActivity
import java.io.IOException

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class HomeChildFragment : BaseFragment<HomeChildContract.Present>(), HomeChildContract.View {
    companion object {

        /**
         * The caller's Bundle becomes the fragment's arguments, and initAll reads classify_id from
         * it, using an empty string when it is absent.
         */
        fun newInstance(args: Bundle?): HomeChildFragment {
            val fragment = HomeChildFragment()
            fragment.arguments = args
            return fragment
        }
    }

    var adapter: HomeChildAdapter? = null

    var classify_id = ""
    /**
     * The page number of the request in flight or last answered. Refresh sets it to 1 and
     * load-more adds one.
     */
    var p = 1
    // The last page the list shows (0 while it shows none); a failed request puts p back to it.
    var pShown = 0


    override fun getLayoutRes(): Int {
        return R.layout.fragment_home_child
    }

    override fun initAll() {
        classify_id = arguments?.getString("classify_id") ?: ""
        rv.layoutManager = LinearLayoutManager(mContext)
        adapter = HomeChildAdapter(ArrayList())
        adapter?.bindToRecyclerView(rv)

    }

    override fun setListener() {
        srl?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Going back to the first page makes taskList replace the list instead of
                // appending to it.
                p = 1
                mPresenter?.taskList(
                    classify_id,
                    PreferencesUtils.getString(mContext, "latitude") ?: "",
                    PreferencesUtils.getString(mContext, "longitude") ?: "",
                    p,
                    SharedPreferencesUtil.getSPInstance(context).getSP("province")!!,
                    SharedPreferencesUtil.getSPInstance(context).getSP("city")!!,
                    SharedPreferencesUtil.getSPInstance(context).getSP("area")!!
                )

            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // p is raised before the request is sent. taskList, onEmpty or onError lower it
                // again if the page brings nothing.
                p ++
                mPresenter?.taskList(
                    classify_id,
                    PreferencesUtils.getString(mContext, "latitude") ?: "",
                    PreferencesUtils.getString(mContext, "longitude") ?: "",
                    p,
                    SharedPreferencesUtil.getSPInstance(context).getSP("province")!!,
                    SharedPreferencesUtil.getSPInstance(context).getSP("city")!!,
                    SharedPreferencesUtil.getSPInstance(context).getSP("area")!!
                )

            }


        })
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val bean = this@HomeChildFragment.adapter?.getItem(position)
            // orderNo is kept here so that takeTask can later open the order of the clicked item.
            orderNo = bean!!.order_no
            when (view.id){
                R.id.tv_detail->{
                    startActivity<HomeDetailActivity>("id" to bean.id,"order_no" to bean.order_no)
                }
                R.id.tv_grap->{
                    // Taking a task depends on the user's info, which is fetched before takeTask
                    // is sent.
                    getUserInfo(bean.id)

                }
            }



        }
    }

    var orderNo = ""
    override fun processLogic() {
        // autoRefresh fires onRefresh, so the first page loads through the same path as a manual
        // pull.
        srl?.autoRefresh()
    }

    override fun getMPresenter(): HomeChildContract.Present = HomeChildPresent().apply { attachView(this@HomeChildFragment) }

    override fun getContext(): Context = mContext!!

    override fun onEmpty() {
        srl?.finishRefresh()
        srl?.finishLoadMore()
        // Steps p back one page, for example from 3 to 2 after page 3 came back empty.
        p--
    }

    override fun onError() {
        srl?.finishRefresh()
        srl?.finishLoadMore()
        // Example: with pages 1 and 2 shown, pShown is 2. Load-more sets p to 3, and if that
        // request fails, p returns to 2, so the next load-more asks for page 3 again.
        p = pShown
    }

    override fun taskList(mutableList: MutableList<HomeBean>?) {
        srl?.finishRefresh()
        srl?.finishLoadMore()
        // Page 1 replaces the data and shows the empty layout when nothing came back. Later pages
        // are appended.
        if (p == 1){
            if (mutableList == null || mutableList.size == 0) {
                adapter?.setNewData(ArrayList())
                adapter?.setEmptyView(R.layout.layout_empty)
            }else{
                adapter?.setNewData(mutableList)
            }
        }else{
            if (mutableList == null || mutableList.size == 0) {
                // An empty later page undoes the load-more increment, so the same page is
                // requested next time.
                p--
            }else{
                adapter?.addData(mutableList)
            }

        }
        // This is recorded after any decrement, so pShown is the last page actually in the list.
        pShown = p
    }

    override fun takeTask() {
        // Reloads the list from page 1 and opens the order detail for the orderNo stored on the
        // last item click.
        srl?.autoRefresh()
        startActivity(Intent(context, OrderDetailActivity::class.java).putExtra("order_no", orderNo))
    }


    fun getUserInfo(id: String) {
        // Sends the stored token as a form field. The data object in the reply carries user_type
        // and skill_type.
        val requestBody = FormBody.Builder()
            .add("token", SharedPreferencesUtil.getSPInstance(context).getSP("token"))

        OkHttpClient().newCall(
            Request.Builder().post(requestBody.build())
                .url(UrlUtils().getAPIHTTP() + "Api/User/getUserInfo")
                .build()
        )
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    activity?.runOnUiThread { ToastUtils.showShort(e.message) }
                }
                // OkHttp runs this callback on a background thread; the checks, toasts and activity
                // starts below are posted to the main thread.
                override fun onResponse(call: Call, response: Response) {
                    val string = response.body()!!.string()
                    Log.e("--userinfo", string)
                    // fastjson reads the envelope, and Gson maps its data string to UserBean.
                    val parseObject = JSON.parseObject(string)
                    val string1 = parseObject.getString("data")
                    val userInfo = Gson().fromJson(string1, UserBean::class.java)
                    // A reply without data (such as for an expired sign-in) shows its msg instead.
                    if (userInfo == null) {
                        activity?.runOnUiThread { ToastUtils.showShort(parseObject.getString("msg")) }
                        return
                    }
                    Log.e("--userinfo", userInfo.user_type)
                    activity?.runOnUiThread {
                    // For user_type, the values "0", "1" and "3" open AuthenticationActivity. Any
                    // other value except "2" only shows the toast.
                    if (userInfo.user_type != "2") {
                        ToastUtils.showShort("请进行实名认证")
                        when (userInfo.user_type) {
                            "0", "1", "3" -> startActivity(Intent(mContext, AuthenticationActivity::class.java))


                        }

                        return@runOnUiThread
                    }
                    if (userInfo.skill_type != "2") {
                        ToastUtils.showShort("请进行技能认证")
                        // skill_type follows the same rule, opening SkillTypesActivity instead.
                        when (userInfo.skill_type) {
                            "0", "1", "3" -> startActivity(Intent(mContext, SkillTypesActivity::class.java))

                        }
                        return@runOnUiThread
                    }

                    // This is reached only when both fields are "2". The presenter's reply comes
                    // back through this fragment's takeTask.
                    if (userInfo.user_type == "2" && userInfo.skill_type == "2") {
                        mPresenter?.takeTask(id)
                    }
                    }
                }
            })
    }

}
