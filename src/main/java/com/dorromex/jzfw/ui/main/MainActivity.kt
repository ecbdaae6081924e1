/*
 * Hosts the three main tabs (home, orders, mine) as pages of a ScrollViewPager, with a row of
 * NativeTabButtons that mirror the current page. initAll sets up the status bar, reads the
 * starting tab from the "index" extra and registers with EventBus. It then builds titles, tabs and
 * fragments before selecting a page, and onNewIntent reselects a page from a new extra. The tab
 * highlight is kept in step by two paths: setFragmentShow for jumps made in code and the page
 * listener for swipes. Back must be pressed twice within three seconds to leave.
 */
package com.dorromex.jzfw.ui.main

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.gyf.immersionbar.ImmersionBar
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity3
import com.dorromex.jzfw.ui.home.HomeFragment
import com.dorromex.jzfw.ui.mine.MineFragment
import com.dorromex.jzfw.ui.order.OrderFragment
import com.dorromex.jzfw.util.EventBusUtils
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.dorromex.jzfw.widget.CustomFragmentPagerAdapter
import com.dorromex.jzfw.widget.NativeTabButton
import com.dorromex.jzfw.widget.ScrollViewPager

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity3<MainContract.Present>(), MainContract.View {

    private var mTabButtons: Array<NativeTabButton>? = null
    private var mFragments: Array<Fragment>? = null
    private var title: Array<String?>? = null
    var index=0

    override fun getLayoutRes(): Int {
        return R.layout.activity_main
    }

    override fun initAll() {

        ImmersionBar.with(this)
            .transparentStatusBar()  //透明状态栏
            .statusBarDarkFont(true)   //状态栏字体是深色
            .fitsSystemWindows(false)  //布局不自动下移
            .init()

        // index must be 0, 1 or 2, because it is used directly as an index into the three buttons
        // and pages.
        index=intent.getIntExtra("index",0)
        EventBusUtils.register(this)
        // title must be filled before initTab reads it by position, and both initTab and
        // initFragment must run before setFragmentShow uses the buttons and the pager.
        title = arrayOf(getString(R.string.main_tab0), getString(R.string.main_tab1), getString(R.string.main_tab2))
        initTab()
        initFragment()
        setFragmentShow(index)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        index=intent?.getIntExtra("index",0)?:0
        setFragmentShow(index)
    }



    override fun setListener() {
    }

    override fun processLogic() {

    }

    override fun onEmpty() {

    }

    override fun onError() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initAll.
        EventBusUtils.unregister(this)
    }

    override fun getMPresenter(): MainContract.Present {
        val presenter = MainPresent()
        presenter.attachView(this)
        return presenter
    }

    override fun getContext(): Context {
        return mContext
    }

    /**
     * 被选中的图标
     */
    private val checkImage = intArrayOf(
        R.mipmap.tabbar_icon_home_s, R.mipmap.tabbar_icon_order_s, R.mipmap.tabbar_icon_me_s
    )
    /**
     * 未被选中的图标
     */
    private val unCheckImage = intArrayOf(
            R.mipmap.tabbar_icon_home_n, R.mipmap.tabbar_icon_order_n, R.mipmap.tabbar_icon_me_n
    )

    fun initTab() {
        val tab0 = findViewById<NativeTabButton>(R.id.tab0)
        val tab1 = findViewById<NativeTabButton>(R.id.tab1)
        val tab2 = findViewById<NativeTabButton>(R.id.tab2)

        // The order tab0, tab1, tab2 must match title, checkImage, unCheckImage and the fragment
        // order, since all of them are matched by position i.
        this.mTabButtons = arrayOf(tab0, tab1, tab2)
        for (i in mTabButtons!!.indices) {
            mTabButtons!![i].title = title!![i]
            mTabButtons!![i].index = i
            mTabButtons!![i].selectedImage = resources.getDrawable(checkImage[i])
            mTabButtons!![i].unselectedImage = resources.getDrawable(unCheckImage[i])
        }
    }

    private var adapter: CustomFragmentPagerAdapter?=null
    fun initFragment() {
        var home=HomeFragment.newInstance(null)
        var order=OrderFragment.newInstance(null)
        var mine=MineFragment.newInstance(null)
        this.mFragments = arrayOf(home,order,mine)
        adapter = CustomFragmentPagerAdapter(mFragments, getSupportFragmentManager())
        sp_main.setAdapter(adapter)
        // A limit of 5 is above the three pages, so the pager keeps every fragment alive instead
        // of recreating it after a swipe away.
        sp_main.setOffscreenPageLimit(5)
        sp_main.setScroll(true)
        sp_main.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            // Fires on swipes as well as on setCurrentItem; it clears every button, then
            // highlights the one at position.
            override fun onPageSelected(position: Int) {
                for (nativeTabButton in mTabButtons!!) {
                    nativeTabButton.setSelectedButton(false)
                }
                mTabButtons!![position].setSelectedButton(true)
            }
        })
    }

    fun setFragmentShow(index: Int) {
        // Passing false jumps to the page without the scroll animation.
        sp_main.setCurrentItem(index, false)
        for (nativeTabButton in mTabButtons!!) {
            nativeTabButton.setSelectedButton(false)
        }
        mTabButtons!![index].setSelectedButton(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: EventBusUtils.EventMessage<*>) {
       event.code
    }

    private var lastTime=0L

    override fun onBackPressed() {
        // lastTime starts at 0, so the first press always shows the toast. For example, a press at
        // 10000 ms and another at 12500 ms gives 2500 < 3000 and exits, while a second press at
        // 13500 ms gives 3500, which resets lastTime and shows the toast again.
        if (System.currentTimeMillis()-lastTime < 3000){
            super.onBackPressed()
        }else{
            lastTime=System.currentTimeMillis()
            ToastUtils.showShort("再按一次退出")
        }
    }
}
