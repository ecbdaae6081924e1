/*
 * Lists the categories passed in "been" with an added "全部" row at the top, and returns the tapped
 * row's position as the "index" extra with RESULT_OK. Callers must allow for that added row:
 * position 0 means "全部", and position n means element n-1 of the list they passed in.
 */
package com.dorromex.jzfw.ui.home.classify

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import kotlinx.android.synthetic.main.activity_classify.*

class ClassifyActivity2 : BaseActivity2() {

    private var been = mutableListOf<ClassifyBean>()

    private var adapter: ClassifyAdapter? = null

    override fun setListener() {
        iv_left.setOnClickListener { onBackPressed() }
        // The listener is attached only if initAll has already created the adapter.
        adapter?.setOnItemClickListener { _, _, position ->
            var intent = Intent()
            intent.putExtra("index", position)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_classify
    }

    override fun initAll() {
        been = (intent.getSerializableExtra("been") ?: mutableListOf<ClassifyBean>()) as MutableList<ClassifyBean>
        var bean = ClassifyBean()
        bean.name = "全部"
        // This shifts every passed-in category down by one position in what is returned.
        been.add(0, bean)
        tv_title.text =  "服务总类"

        rv.layoutManager = LinearLayoutManager(mContext)
        adapter = ClassifyAdapter(mutableListOf<ClassifyBean>())
        adapter?.bindToRecyclerView(rv)
        adapter?.setNewData(been)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK for request code 1 is passed up, and this screen closes.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun processLogic() {
    }

}
