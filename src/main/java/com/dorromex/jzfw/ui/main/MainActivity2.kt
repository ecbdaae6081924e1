/*
 * Shows three swipeable fragment pages under a row of three tab buttons, and keeps the selected
 * tab matched to the visible page. initAll fills the titles, then the tab buttons, then the pager,
 * and finally shows the page named by the "index" extra. That order is required because title and
 * mTabButtons are lateinit and the later steps read them. Both a swipe and setFragmentShow end
 * with every tab cleared and only the tab at the new position marked. EventBus registration is
 * made in initAll and removed in onDestroy.
 */
package com.dorromex.jzfw.ui.main

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity3
import com.dorromex.jzfw.ui.mine.MineFragment
import com.dorromex.jzfw.ui.service.home.HomeFragment
import com.dorromex.jzfw.ui.service.order.OrderFragment
import com.dorromex.jzfw.util.EventBusUtils
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.dorromex.jzfw.widget.CustomFragmentPagerAdapter
import com.dorromex.jzfw.widget.NativeTabButton2
import com.dorromex.jzfw.widget.ScrollViewPager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity2 : BaseActivity3<MainContract.Present>(), MainContract.View {

    private lateinit var title: Array<String>

    /**
     * Selected and unselected icons are looked up by tab position, so both arrays must keep the
     * same length and order as mTabButtons.
     */
    private var checkImage = intArrayOf(R.mipmap.tabbar_icon_need_s,
            R.mipmap.tabbar_icon_order_s,
            R.mipmap.tabbar_icon_me_s


    )

    private var unCheckImage = intArrayOf(R.mipmap.tabbar_icon_need_n,
            R.mipmap.tabbar_icon_order_n,
            R.mipmap.tabbar_icon_me_n
    )

    private var mFragments: Array<Fragment> = arrayOf()
    private var adapter: CustomFragmentPagerAdapter? = null
    /**
     * This is the page shown at start, read from the launching intent. It must be 0, 1 or 2, or
     * setFragmentShow indexes past the end of mTabButtons.
     */
    var index: Int = 0

    private lateinit var mTabButtons: Array<NativeTabButton2>


    /**
     * Each call builds a new presenter that is already attached to this view.
     */
    override fun getMPresenter(): MainContract.Present {
        val present = MainPresent()
        present.attachView(this)
        return present
    }


    override fun setListener() {
    }

    override fun initAll() {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .fitsSystemWindows(false)
                .init()
        // The switch button in MineFragment passes 2 to open on the last page; with no extra, the
        // first page shows.
        index = intent.getIntExtra("index", 0)

        EventBusUtils.register(this)

        title = arrayOf(resources.getString(R.string.main2_tab0), resources.getString(R.string.main_tab1), resources.getString(R.string.main_tab2))


        initTab()
        initFragment()

        setFragmentShow(index)
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    override fun processLogic() {
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_main2
    }


    override fun onError() {
    }


    override fun getContext(): Context {
        return mContext
    }

    override fun onEmpty() {
    }


    /**
     * 组装底部标签
     */
    fun initTab() {
        mTabButtons = arrayOf(
                findViewById<NativeTabButton2>(R.id.tab0),
                findViewById<NativeTabButton2>(R.id.tab1),
                findViewById<NativeTabButton2>(R.id.tab2)
        )
        // The titles and both icon arrays use the same i, so each must hold at least as many
        // entries as there are buttons.
        val length = mTabButtons.size
        for (i in 0 until length) {
            mTabButtons[i].setTitle(title[i])
            mTabButtons[i].index = i
            mTabButtons[i].selectedImage = resources.getDrawable(checkImage[i])
            mTabButtons[i].unselectedImage = resources.getDrawable(unCheckImage[i])
        }
    }

    /**
     * 初始化Fragment
     */
    fun initFragment() {

        mFragments = arrayOf(
                HomeFragment.newInstance(null),
                OrderFragment.newInstance(null),
                MineFragment.newInstance(null))



        adapter = CustomFragmentPagerAdapter(mFragments, this.supportFragmentManager)
        findViewById<ScrollViewPager>(R.id.sp_main).setAdapter(adapter)
        // A limit of 5 is more than the two neighbours any page can have, so all three fragments
        // stay alive instead of being destroyed when swiped away.
        findViewById<ScrollViewPager>(R.id.sp_main).setOffscreenPageLimit(5)
        findViewById<ScrollViewPager>(R.id.sp_main).setScroll(true)
        findViewById<ScrollViewPager>(R.id.sp_main).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                //当前视图滚动
            }

            // This runs when the pager settles on a new page and copies the pager position, 0 to
            // 2, onto the tab row.
            override fun onPageSelected(position: Int) {
                //当前视图选中
                for (mTabButton in mTabButtons) {
                    mTabButton.isSelectedButton = false
                }
                mTabButtons[position].isSelectedButton = true

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * 设置fragment选中
     */
    fun setFragmentShow(index: Int) {
        // The jump has no animation. Clearing every tab and then setting one leaves exactly one
        // tab marked, even if onPageSelected also fires for this change.
        findViewById<ScrollViewPager>(R.id.sp_main).setCurrentItem(index, false)
        for (mTabButton in mTabButtons) {
            mTabButton.isSelectedButton = false
        }
        mTabButtons[index].isSelectedButton = true

    }

    private var lastTime = 0L

    override fun onBackPressed() {
        // lastTime starts at 0, so the first press only shows the hint. Example: presses at t and
        // t+2000 ms exit; a press at t+3500 ms shows the hint again and restarts the 3000 ms
        // window.
        if (System.currentTimeMillis() - lastTime < 3000) {
            super.onBackPressed()
        } else {
            lastTime = System.currentTimeMillis()
            ToastUtils.showShort("再按一次退出")
        }
    }


    /**
     * Events arrive on the main thread, so branches here may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: EventBusUtils.EventMessage<*>) {
        when (event.code) {

        }
    }
}
