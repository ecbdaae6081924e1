/*
 * Shows one level of a category tree and lets the user drill down through it. Tapping a row posts
 * that category's id as "pid" to fetch its children. If children come back, another
 * ClassifyActivity opens with them; if none come back, PostActivity opens. The trail of picked
 * categories (choosenBeen) and the location extras are forwarded at each step. Every screen is
 * launched with request code 1, and a RESULT_OK for that code makes each screen finish in turn
 * back up the chain.
 */
package com.dorromex.jzfw.ui.home.classify

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.home.post.PostActivity
import kotlinx.android.synthetic.main.activity_classify.*
import org.jetbrains.anko.startActivityForResult

class ClassifyActivity : BaseActivity2() {

    /**
     * Categories listed on this screen, taken from the "been" extra.
     */
    private var been = mutableListOf<ClassifyBean>()
    /**
     * Categories picked on earlier screens plus this screen's own category, forwarded unchanged to
     * the next screen.
     */
    private var choosenBeen = mutableListOf<ClassifyBean>()
    /**
     * The category this screen was opened for; it stays a default bean when no "choosenBean" extra
     * is given.
     */
    private var choosenBean = ClassifyBean()

    private var adapter: ClassifyAdapter? = null
    var latitude = 0.0
    var longitude = 0.0
    var address = ""

    override fun setListener() {
        iv_left.setOnClickListener { onBackPressed() }
        // The null-safe call attaches the listener only if initAll has already created the
        // adapter.
        adapter?.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as ClassifyBean
            regionList(bean)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_classify
    }

    override fun initAll() {
        latitude = intent.getDoubleExtra("latitude", 0.0)
        longitude = intent.getDoubleExtra("longitude", 0.0)
        address = intent.getStringExtra("address") ?: ""
        // A missing extra yields an empty list, so nothing is shown.
        been = (intent.getSerializableExtra("been") ?: mutableListOf<ClassifyBean>()) as MutableList<ClassifyBean>
        if (intent.getSerializableExtra("choosenBeen") != null) {
            choosenBeen = intent.getSerializableExtra("choosenBeen") as MutableList<ClassifyBean>
        }
        if (intent.getSerializableExtra("choosenBean") != null) {
            choosenBean = intent.getSerializableExtra("choosenBean") as ClassifyBean
            // This grows the trail one step per level: a screen opened with trail [A] and
            // choosenBean B holds [A, B].
            choosenBeen.add(choosenBean)
        }

        // The title falls back to this fixed text when the chosen category has no name, for
        // example on a screen opened without "choosenBean".
        tv_title.text = choosenBean.name ?: "服务总类"

        rv.layoutManager = LinearLayoutManager(mContext)
        adapter = ClassifyAdapter(mutableListOf<ClassifyBean>())
        adapter?.bindToRecyclerView(rv)
        adapter?.setNewData(been)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1 matches both launches in regionList, so a success deeper down closes this screen
        // too and passes RESULT_OK to its own caller.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun processLogic() {
    }

    fun regionList(item: ClassifyBean) {
        Net.post(
            mContext,
            UrlUtils().classifyList,
            mapOf("pid" to item.id),
            object : Net.Callback(mContext, true) {
                // Errors are ignored, so the user stays on this screen.
                override fun onError(apiException: Throwable?) {
                }

                override fun onSuccess(t: Any?) {
                    var items: MutableList<ClassifyBean> = mutableListOf<ClassifyBean>()
                    try {
                        // The untyped response is turned into a JSON string and then parsed into
                        // ClassifyBean objects. If parsing fails, items stays empty and the tapped
                        // category is handled as a leaf.
                        items =
                                JSON.parseArray(JSON.toJSONString(t), ClassifyBean::class.java)
                        try {
                            Log.e("--", JSON.toJSONString(items))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // No sub-categories left: go on to posting the task
                    if (items.size == 0) {
                        // Only this branch forwards the tapped category's task_price.
                        startActivityForResult<PostActivity>(
                            1, "been" to items,
                            "choosenBeen" to choosenBeen,
                            "choosenBean" to item,
                            "latitude" to latitude,
                            "longitude" to longitude,
                            "address" to address,
                            "task_price" to item.task_price
                        )
                    } else {
                        startActivityForResult<ClassifyActivity>(
                            1,
                            "been" to items,
                            "choosenBeen" to choosenBeen,
                            "choosenBean" to item,
                            "latitude" to latitude,
                            "longitude" to longitude,
                            "address" to address
                        )

                    }
                }

            }
        )
    }
}
