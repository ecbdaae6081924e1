package com.dorromex.jzfw.ui.service.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dorromex.jzfw.R
import com.dorromex.jzfw.util.utilcode.BarUtils
import com.dorromex.jzfw.widget.CustomFragmentPagerAdapter
import kotlinx.android.synthetic.main.fragment_order.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The provider's orders tab: a tab per order state over a pager.
 * One OrderChildFragment per tab, each listing the orders of its "type"; 0 lists them all.
 */
class OrderFragment : Fragment() {

    /**
     * titles and types pair up by index, so both arrays must keep the same length and order.
     */
    private val titles = arrayOf("全部", "已接单", "进行中", "验收中", "已完成")
    private val types = intArrayOf(0, 2, 3, 4, 5)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        BarUtils.addMarginTopEqualStatusBarHeight(tv_title)
        // One child per entry of types; each child learns which orders to list only from its
        // "type" argument.
        val fragments = Array<Fragment>(types.size) { i ->
            OrderChildFragment.newInstance(Bundle().apply { putInt("type", types[i]) })
        }
        vp.adapter = CustomFragmentPagerAdapter(fragments, childFragmentManager)
        // Every tab stays alive, so each list keeps its EventBus registration and its page.
        vp.offscreenPageLimit = fragments.size
        ctl.setViewPager(vp, titles)
    }

    companion object {
        /**
         * args may be null; the tabs are built from types and titles, not from args.
         */
        fun newInstance(args: Bundle?): OrderFragment {
            val fragment = OrderFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
