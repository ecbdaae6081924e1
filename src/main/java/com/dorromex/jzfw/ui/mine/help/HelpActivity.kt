/*
 * Shows the help questions as a paged list with pull-to-refresh and load-more. Refreshing sets the
 * shared page counter p to 1 and loading more raises it; either way the presenter is asked for
 * page p. The presenter answers through get_question_list, which replaces the list for page 1 and
 * appends for later pages. Tapping a row opens WebViewActivity with that row's question_url.
 */
package com.dorromex.jzfw.ui.mine.help

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.base.WebViewActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_help.*
import org.jetbrains.anko.startActivity

class HelpActivity : BaseActivity<HelpContract.Present>(), HelpContract.View {
    /**
     * Builds a HelpPresent and attaches this activity as its view before the base class gets it.
     */
    override fun getMPresenter(): HelpContract.Present {
        val p = HelpPresent()
        p.attachView(this)
        return p
    }

    override fun initAll() {
        tv_title.text = "帮助中心"
        rv.layoutManager = LinearLayoutManager(mContext)
        adapter = HelpAdapter(mutableListOf())
        adapter?.bindToRecyclerView(rv)
    }

    override fun setListener() {
        iv_left.setOnClickListener { onBackPressed() }
        srl?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                p = 1
                mPresenter?.get_question_list(p)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                p++
                mPresenter?.get_question_list(p)
            }
        })
        adapter?.setOnItemClickListener { _, _, position ->
            startActivity<WebViewActivity>(
                "url" to adapter?.getItem(position)?.question_url
            )
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_help
    override fun processLogic() {
        // autoRefresh runs the onRefresh listener, so the first page loads through the same path
        // as a pull-to-refresh.
        srl?.autoRefresh()
    }

    var adapter: HelpAdapter? = null
    /**
     * Page most recently requested: 1 means the reply replaces the list, and higher values mean it
     * is appended.
     */
    var p = 1
    override fun getContext(): Context = mContext

    override fun get_question_list(mutableList: MutableList<HelpBean>?) {
        // Both are stopped on every reply, so whichever spinner started the request is closed.
        srl?.finishRefresh()
        srl?.finishLoadMore()
        if (p == 1) {
            if (mutableList != null && mutableList.size != 0) {
                adapter?.setNewData(mutableList)
            } else {
                // An empty or null first page clears the old rows and shows the empty layout.
                adapter?.setNewData(arrayListOf())
                adapter?.setEmptyView(R.layout.layout_empty)
            }
        } else {
            // For example, if page 3 comes back empty, p drops to 2, so the next load-more asks
            // for page 3 again.
            if (mutableList != null && mutableList.size != 0) {
                adapter?.addData(mutableList)
            } else p-- // no further page: step the page counter back
        }
    }

    override fun onError() {
    }

    override fun onEmpty() {
    }
}
