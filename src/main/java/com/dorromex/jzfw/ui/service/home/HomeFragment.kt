/*
 * Builds a home screen from three presenter replies: banner ads, a service phone number and a
 * category list. initAll starts a repeating location client and asks for the banners and the phone
 * number. The location listener stores each fix in preferences, and only on its first fix does it
 * ask for the categories, whose reply builds the tabbed pager. Two request codes link to other
 * screens: 1 returns a page index from the category screen, and 2 comes back from system settings
 * and restarts location. onDestroyView stops the client.
 */
package com.dorromex.jzfw.ui.service.home

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.bumptech.glide.Glide
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseFragment
import com.dorromex.jzfw.base.WebViewActivity
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.home.BannerBean
import com.dorromex.jzfw.ui.home.TelBean
import com.dorromex.jzfw.ui.home.classify.ClassifyActivity2
import com.dorromex.jzfw.ui.home.classify.ClassifyBean
import com.dorromex.jzfw.ui.main.MainActivity
import com.dorromex.jzfw.util.EventBusUtils
import com.dorromex.jzfw.util.PreferencesUtils
import com.dorromex.jzfw.util.utilcode.BarUtils
import com.dorromex.jzfw.util.utilcode.EncodeUtils
import com.dorromex.jzfw.util.utilcode.PhoneUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.widget.CustomFragmentPagerAdapter
import kotlinx.android.synthetic.main.fragment_home_service.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 首页
 */

class HomeFragment : BaseFragment<HomeContract.Present>(), HomeContract.View {

    /**
     * Returns the base class's context through !!, so a call before mContext is set throws instead
     * of yielding null; the location client, dialog and Glide all get their context here.
     */
    override fun getContext(): Context {
        return mContext!!
    }

    /**
     * Stays null until regionList builds it from the category reply.
     */
    private var fragmentPagerAdapter: CustomFragmentPagerAdapter? = null
    /**
     * Overwritten on every location fix and copied into preferences; both stay 0.0 until the first
     * fix arrives.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    lateinit var mLocationClient: LocationClient
    var pdialog: android.app.AlertDialog.Builder? = null
    /**
     * Category list from the latest regionList reply; while it is empty the iv0 click does
     * nothing.
     */
    var been: MutableList<ClassifyBean> = ArrayList()
    /**
     * Kept in step with mTitle: index 0 is the "全部" page with classify_id "-1", then one page per
     * category in reply order, so index i names the same page in both lists.
     */
    private val mFragments: MutableList<Fragment> = ArrayList()
    private val mTitle: MutableList<String> = ArrayList()

    companion object {
        fun newInstance(bundle: Bundle?) =
                HomeFragment().apply {
                    setArguments(bundle)
                }
    }

    override fun getMPresenter(): HomeContract.Present {
        // Each call creates a new presenter and attaches this fragment as its view.
        return HomePresent().apply { attachView(this@HomeFragment) }
    }

    override fun onError() {
    }

    override fun onEmpty() {
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_home_service
    }

    /**
     * The client starts before the permission check, and the check only shows a dialog, so
     * location is attempted even without the permission.
     */
    override fun initAll() {
        BarUtils.addMarginTopEqualStatusBarHeight(ll_top)

        mLocationClient = LocationClient(context)
        val option = LocationClientOption()
        option.openGps = true // 打开gps

        option.setCoorType("bd09ll") // 设置坐标类型

        // Requests a fix every 10000 ms (10 s), so the listener below fires repeatedly, not once,
        // until the view is destroyed.
        option.scanSpan = 10000
        // Needed so the listener receives province, city and district to store.
        option.isNeedAddress = true

        mLocationClient.setLocOption(option)
        mLocationClient.registerLocationListener(MyLocationListener())
        mLocationClient.start()

        // These two requests are independent; their replies arrive through AdList and index.
        mPresenter.AdList(2) //banner
        mPresenter.index()

        val isHasPermission = (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
        if (!isHasPermission) { //未给与定位权限
            pdialog = android.app.AlertDialog.Builder(context)
            pdialog!!.setMessage("未设置定位权限，如果不开启定位权限，该功能将会无法使用，请到设置中添加权限")
                    .setNegativeButton("取消") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButton("去设置") { _, _ ->
                        val intent = Intent(Settings.ACTION_SETTINGS)
                        // Request code 2 is matched in onActivityResult, which restarts the client
                        // whatever resultCode comes back.
                        startActivityForResult(intent, 2)
                    }
                    .create().show()
        }

    }

    override fun setListener() {
        tv_xieyi.setOnClickListener {
            startActivity<WebViewActivity>("url" to UrlUtils().h5_3)
        }

        // Opens MainActivity at index 0, posts an event, sets the "forUser" flag and then finishes
        // the host activity, so this screen is not left under it.
        iv_change.setOnClickListener {
            startActivity<MainActivity>("index" to 0)
            EventBusUtils.post(EventBusUtils.EventMessage(0, 10))
            PreferencesUtils.putBoolean(context, "forUser", true)
            activity?.finish()
        }

        // The whole category list is passed to the category screen, and request code 1 carries the
        // chosen page back.
        iv0.setOnClickListener {
            if (been.size == 0) {
                return@setOnClickListener
            }
            //分类
            startActivityForResult<ClassifyActivity2>(1, "been" to been)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 needs RESULT_OK; a missing intent or extra falls back to 0, the "全部"
        // page, while a returned 3 selects pager page 3.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    svp.currentItem = data?.getIntExtra("index", 0) ?: 0
                }
            }
        }
        // Checked outside the RESULT_OK test, so returning from settings restarts location with
        // any result code.
        if (requestCode == 2) {
            mLocationClient.start() //调用start后会重新开始定位。
        }
    }

    override fun processLogic() {
    }

    override fun onDestroyView() {
        // Stops the 10 s fixes so the listener no longer writes preferences or calls the presenter
        // once the view is gone.
        mLocationClient.stop()
        super.onDestroyView()
    }

    //轮播图
    override fun AdList(mutableList: MutableList<BannerBean>?) {
        // A reply that arrives after the view is gone (side switched, app left) is dropped.
        if (view == null) return

        // With 4 banners this shows "1/4", and with a null list it shows "1/0".
        tv_index.text = "1/${mutableList?.size ?: 0}"

        // A null list (no ads) shows no page.
        banner.setBannerData(R.layout.layout_banner0, mutableList ?: ArrayList<BannerBean>())
        // This callback runs for each banner page it binds, and each run sets the page-change and
        // click listeners on the banner again.
        banner?.loadImage { banner, item, view, _ ->
            val imageView: ImageView = view.findViewById(R.id.iv)
            // The address is HTML-decoded first. Any text containing "http" counts as absolute, an
            // empty string is passed through unchanged, and anything else gets the API prefix, so
            // "/up/a.jpg" becomes APIHTTP + "/up/a.jpg".
            val url = EncodeUtils.htmlDecode((item as BannerBean).ad_img).toString()
            val PIC_URL = if (!TextUtils.isEmpty(url)) {
                if (!url.contains("http")) {
                    UrlUtils().APIHTTP + url
                } else url
            } else {
                url
            }
            Glide.with(context)
                    .load(PIC_URL)
                    .into(imageView)
            banner?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // position counts from 0, so the third of 5 pages shows "3/5".
                    tv_index.text = "${position + 1}/${mutableList?.size}"
                }

            })
            banner?.setOnItemClickListener { _, _, _, _ ->

            }
        }
    }

    override fun index(telBean: TelBean?) {
        // A reply that arrives after the view is gone (side switched, app left) is dropped.
        if (view == null) return
        tv_mobile.text = "服务电话：${telBean?.tel}"

        // Each reply sets a new click listener, so a tap dials the number from the latest reply.
        tv_mobile.setOnClickListener {
            PhoneUtils.dial(telBean?.tel)
        }

    }

    override fun regionList(mutableList: MutableList<ClassifyBean>?) {
        // A reply that arrives after the view is gone (side switched, app left) is dropped.
        if (view == null) return

        been = mutableList ?: ArrayList()

        mTitle.add("全部")
        // "-1" is the classify_id of the page that is not tied to a single category.
        mFragments.add(HomeChildFragment.newInstance(Bundle().apply { putString("classify_id", (-1).toString()) }))

        mutableList?.forEach {
            mTitle.add(it.name)
            mFragments.add(HomeChildFragment.newInstance(Bundle().apply { putString("classify_id", it?.id) }))
        }


        // The adapter and the tab strip get array copies of the two lists taken at this point.
        fragmentPagerAdapter = CustomFragmentPagerAdapter(mFragments.toTypedArray(), childFragmentManager)
        svp.adapter = fragmentPagerAdapter
        ctl.setViewPager(svp, mTitle.toTypedArray())

        // Keeps one page on each side of the current page alive.
        svp.offscreenPageLimit = 1
        svp.setScroll(false)
    }


    /**
     * An inner class, so it writes this fragment's fields and reaches its presenter directly.
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            Log.e("--service", "${location.province} ${location.city} ${location.district}")
            latitude = location.latitude
            longitude = location.longitude
            // Stored as strings through a template, so a fix at 39.9 is saved as "39.9".
            PreferencesUtils.putString(mContext, "latitude", "$latitude")
            PreferencesUtils.putString(mContext, "longitude", "$longitude")

            // Province, city and district are stored separately as they arrive and are filled in
            // because isNeedAddress is set.
            SharedPreferencesUtil.getSPInstance(context)
                    .putSP("province", location.province)
            SharedPreferencesUtil.getSPInstance(context)
                    .putSP("city", location.city)
            SharedPreferencesUtil.getSPInstance(context)
                    .putSP("area", location.district)

            // Fixes repeat every 10 s, so this flag sends the category request only once for each
            // fragment instance.
            if (isFirst) {
                isFirst = false

                mPresenter.regionList()
            }

        }
    }

    var isFirst = true
}
