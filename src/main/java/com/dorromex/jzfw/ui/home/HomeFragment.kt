/*
 * Home screen fragment that shows a map at the device's position, a row of classify tabs, an ad
 * banner and a service phone number, and opens ClassifyActivity or PostActivity. initAll wires up
 * the map, a reverse geocoder and a location client that polls every 10 s. It then sends three
 * presenter requests, whose replies come back through regionList(list), AdList and index. The
 * shown address and the latitude and longitude fields are shared state. The first location fix and
 * every reverse geocode after the user stops panning overwrite them, and regionList(item) reads
 * them when it opens the next screen. That launch and the settings screen both use request code 1,
 * which onActivityResult reacts to.
 */
package com.dorromex.jzfw.ui.home

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.LogoPosition
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.bumptech.glide.Glide
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseFragment
import com.dorromex.jzfw.base.WebViewActivity
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.home.classify.ClassifyActivity
import com.dorromex.jzfw.ui.home.classify.ClassifyBean
import com.dorromex.jzfw.ui.home.post.PostActivity
import com.dorromex.jzfw.ui.main.MainActivity2
import com.dorromex.jzfw.ui.service.home.HomeContract
import com.dorromex.jzfw.ui.service.home.HomePresent
import com.dorromex.jzfw.util.EventBusUtils
import com.dorromex.jzfw.util.PreferencesUtils
import com.dorromex.jzfw.util.utilcode.BarUtils
import com.dorromex.jzfw.util.utilcode.EncodeUtils
import com.dorromex.jzfw.util.utilcode.PhoneUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.widget.CustomFragmentPagerAdapter
import com.stx.xhb.xbanner.XBanner
import kotlinx.android.synthetic.main.fragment_home.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * Serves as the presenter's view and as the map's status listener; of the map callbacks, only the
 * finished-change one does any work.
 */
class HomeFragment : BaseFragment<HomeContract.Present>(), HomeContract.View,BaiduMap.OnMapStatusChangeListener {
    override fun onMapStatusChangeStart(p0: MapStatus?) {

    }

    /**
     * When the user stops moving the map, the centre of the visible bounds is reverse-geocoded
     * within a 500 m radius. The answer arrives in MyOnGetGeoCoderResultListener, which replaces
     * the shown address and the stored coordinates.
     */
    override fun onMapStatusChangeFinish(p0: MapStatus?) {
        val option = ReverseGeoCodeOption()
        mCoder.reverseGeoCode(option.location(p0?.bound?.center).newVersion(1).radius(500));
    }

    override fun onMapStatusChangeStart(p0: MapStatus?, p1: Int) {

    }

    override fun onMapStatusChange(p0: MapStatus?) {

    }

    override fun onError() {
    }

    override fun onEmpty() {
    }


    /**
     * Each call builds a new HomePresent and attaches this fragment as its view, so the
     * presenter's replies land in regionList(list), AdList and index.
     */
    override fun getMPresenter(): HomeContract.Present {
        val homePresent = HomePresent()
        homePresent.attachView(this)
        return homePresent
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_home;
    }

    override fun processLogic() {
    }

    override fun setListener() {
        // The post icon asks for the classify list using a new ClassifyBean; iv_post2 and btn_post
        // (once permission is granted) both reach this handler through performClick.
        iv_post.setOnClickListener {
            //请求分类
            regionList(ClassifyBean())
        }
        iv_post2.setOnClickListener {
            iv_post.performClick()
        }
        btn_post.setOnClickListener {
            // Without fine-location permission no request is sent. A dialog offers the system
            // settings screen instead, opened with request code 1 so that onActivityResult runs
            // when the user comes back.
            val permission =
                    PermissionChecker.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION)
            if (permission == PackageManager.PERMISSION_GRANTED) {//有这个权限
                iv_post.performClick()
            } else {//没有这个权限，跳转到设置界面。
                pdialog = AlertDialog.Builder(context)
                pdialog!!
                        .setMessage("未设置定位权限，如果不开启定位权限，该功能将会无法使用，请到设置中添加权限")
                        .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog!!.dismiss()
                            }

                        })
                        .setPositiveButton("去设置", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                val mIntent = Intent(Settings.ACTION_SETTINGS);
                                startActivityForResult(mIntent, 1);
                            }

                        })
                        .create()
                        .show()

            }
        }
        // Opens WebViewActivity with the page from UrlUtils().getH5_3(), passed under the url
        // extra.
        tv_xieyi.setOnClickListener {
            startActivity<WebViewActivity>("url" to UrlUtils().getH5_3())
        }
        // Switches to MainActivity2 at index 0, posts EventMessage(0, 11) on the event bus, stores
        // forUser as false and closes the hosting activity.
        iv_change.setOnClickListener {
            startActivity<MainActivity2>("index" to 0)
            EventBusUtils.post(EventBusUtils.EventMessage(0, 11))
            PreferencesUtils.putBoolean(context, "forUser", false)
            activity?.finish()
        }
    }

    /**
     * Returns the base class's mContext. The !! throws a NullPointerException when it is unset,
     * and every context use in this class goes through here.
     */
    override fun getContext(): Context {
        return mContext!!
    }

    /**
     * mCoder is created before the map status listener is set, because a finished map move calls
     * mCoder and reading the lateinit field before it is set would throw.
     */
    override fun initAll() {
        //适配状态栏
        ll_top.apply { BarUtils.addMarginTopEqualStatusBarHeight(this) }
        mCoder = GeoCoder.newInstance()
        mCoder.setOnGetGeoCodeResultListener(MyOnGetGeoCoderResultListener())
        mMapView.showZoomControls(false)//隐藏缩放控件
        mMapView.setLogoPosition(LogoPosition.logoPostionleftTop)
        mBaiduMap = mMapView.getMap()
        mBaiduMap.setMyLocationEnabled(true)
        // In NORMAL mode, with direction display off, each fix only moves the kssj marker and
        // never the map. The single recentre happens in MyLocationListener.
        val cu = BitmapDescriptorFactory.fromResource(R.mipmap.kssj);
        val config =
                MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, cu)
        mBaiduMap.setMyLocationConfiguration(config)
        mBaiduMap.setOnMapStatusChangeListener(this);

        mLocationClient = LocationClient(context)
        val option = LocationClientOption()
        option.setOpenGps(true)// 可选，设置是否使用gps，默认false
        option.setCoorType("bd09ll")// 可选，默认gcj02，设置返回的定位结果坐标系
        option.setScanSpan(10000)// 可选，设置发起定位请求的间隔，int类型，单位ms 如果设置为0，则代表单次定位，即仅定位一次，默认为0
        option.setIsNeedAddress(true)// 可选，设置是否需要地址信息，默认不需要
        mLocationClient.setLocOption(option)
        var myLocationListener = MyLocationListener()
        mLocationClient.registerLocationListener(myLocationListener)
        mLocationClient.start();
        //加载GIF
        Glide.with(mContext!!)
                .load(R.mipmap.gif_location)
                .into(iv_gif)
        // The replies are handled by regionList(list), AdList and index, in that pairing.
        mPresenter?.regionList()
        mPresenter?.AdList(1)
        mPresenter?.index()
    }

    var pdialog: AlertDialog.Builder? = null

    lateinit var mBaiduMap: BaiduMap

    lateinit var mCoder: GeoCoder
    //定位
    var latitude = 0.0
    /**
     * Both start at 0.0 and keep that value until the first fix or a successful reverse geocode.
     * regionList(item) sends whatever they hold at the moment of the tap.
     */
    var longitude = 0.0


    /**
     * The map view gets the fragment's resume and pause calls. mMapView?.let skips them when the
     * synthetic lookup finds no view.
     */
    override fun onResume() {
        super.onResume()
        mMapView?.let { it.onResume() }
    }

    override fun onPause() {
        super.onPause()
        mMapView?.let { it.onPause() }
    }

    // The map and the location client belong to the view (initAll sets them up for it), so they
    // are released with it, while the map view can still be found.
    override fun onDestroyView() {
        mMapView?.let { it.onDestroy() }
        mLocationClient.stop()
        super.onDestroyView()
    }

    /**
     * The geocoder lives until the fragment itself is destroyed, which is later than the map and
     * location client released in onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCoder.destroy()
    }

    /**
     * Titles and pages are appended, then a blank entry is put at index 0, so tab p stands for
     * list item p-1. For example, a reply a, b, c gives the titles "", a, b, c, and tab 2 maps to
     * b. Every page is HomeBlankFragment.newInstance(null).
     */
    override fun regionList(mutableList: MutableList<ClassifyBean>?) {
        // A reply that arrives after the view is gone (side switched, app left) is dropped.
        if (view == null) return
        mutableList?.forEach {
            mTitle.add(it.name)
            mFragments.add(HomeBlankFragment.newInstance(null))
        }
        mTitle.add(0, "")
        mFragments.add(0, HomeBlankFragment.newInstance(null))
        fragmentPagerAdapter = CustomFragmentPagerAdapter(
                mFragments.toTypedArray(),
                childFragmentManager
        )
        svp.adapter = fragmentPagerAdapter
        ctl.setViewPager(svp, mTitle.toTypedArray())
        svp.offscreenPageLimit = 1
        svp.setScroll(false)
        //监听tab切换
        ctl.setOnTabSelectListener(object : OnTabSelectListener {
            // Choosing any tab except the blank first one fetches that item's children, but only
            // when fine-location permission is granted. Otherwise the same settings dialog as for
            // btn_post appears.
            override fun onTabSelect(position: Int) {
                val permission =
                        PermissionChecker.checkSelfPermission(
                                context!!,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        )
                if (permission == PackageManager.PERMISSION_GRANTED) {//有这个权限
                    //请求分类
                    if (position != 0) {
                        val classifyBean = mutableList!![position - 1]
                        regionList(classifyBean)
                    }
                } else {//没有这个权限，跳转到设置界面。
                    pdialog = AlertDialog.Builder(context)
                    pdialog!!
                            .setMessage("未设置定位权限，如果不开启定位权限，该功能将会无法使用，请到设置中添加权限")
                            .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    dialog!!.dismiss()
                                }

                            })
                            .setPositiveButton("去设置", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    val mIntent = Intent(Settings.ACTION_SETTINGS);
                                    startActivityForResult(mIntent, 1);
                                }

                            })
                            .create()
                            .show()

                }
            }

            // Reselecting a tab repeats the fetch without checking the permission.
            override fun onTabReselect(position: Int) {
                //请求分类
                if (position != 0) {
                    val classifyBean = mutableList!![position - 1]
                    regionList(classifyBean)
                }
            }

        })
    }


    override fun AdList(mutableList: MutableList<BannerBean>?) {
        // A reply that arrives after the view is gone (side switched, app left) is dropped.
        if (view == null) return
        // The counter starts at 1 over the list size and then follows the selected page, so page
        // index 2 of 5 reads 3/5.
        tv_index.text = "1/" + mutableList?.size
        banner.setBannerData(R.layout.layout_banner0, mutableList as ArrayList<BannerBean>)
        banner?.loadImage { xBanner, o, view, i ->
            val img = view.findViewById<ImageView>(R.id.iv)
            // The image path is HTML-decoded. A non-empty path that lacks http is taken as
            // relative and prefixed with UrlUtils().getAPIHTTP(), so /img/a.png becomes that host
            // plus /img/a.png.
            var src = EncodeUtils.htmlDecode((o as BannerBean).ad_img).toString()
            if (!TextUtils.isEmpty(src) && !src.contains("http"))
                src = UrlUtils().getAPIHTTP() + src
            Glide.with(context)
                    .load(src)
                    .into(img)
            // These listeners are registered inside loadImage, so they are set again each time a
            // banner item's image is bound. Tapping an item does nothing.
            xBanner?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(p0: Int) {
                }

                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                }

                override fun onPageSelected(p0: Int) {
                    tv_index.text = (p0 + 1).toString() + "/" + mutableList.size
                }
            })
            xBanner?.setOnItemClickListener(object : XBanner.OnItemClickListener {
                override fun onItemClick(xBanner: XBanner?, p1: Any?, p2: View?, p3: Int) {

                }
            })
        }
    }


    /**
     * A null or failed reverse geocode leaves the earlier address and coordinates in place. A
     * success that has no location stores 0.0 for both.
     */
    inner class MyOnGetGeoCoderResultListener : OnGetGeoCoderResultListener {
        override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
            tv_location.setText(result.address)
            latitude = result.location?.latitude ?: 0.0
            longitude = result.location?.longitude ?: 0.0
        }

        override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult?) {

        }

    }

    //定位
    inner class MyLocationListener : BDAbstractLocationListener() {
        /**
         * Every fix, every 10 s and not only the first one, moves the location marker and
         * overwrites province, city and area in shared preferences.
         */
        override fun onReceiveLocation(location: BDLocation) {
            location.let {
                // A fix already on its way can arrive after the view is gone (the client stops
                // with it). With no map view there is nothing to draw.
                if (mMapView == null) return@onReceiveLocation
                val locData = MyLocationData.Builder()
                        .accuracy(it.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(it.getDirection()).latitude(it.getLatitude())
                        .longitude(it.getLongitude()).build()
                mBaiduMap.setMyLocationData(locData)
                Log.e("--定位", it.province + " " + it.city + " " + it.district)
                SharedPreferencesUtil.getSPInstance(context).putSP("province", it.province)
                SharedPreferencesUtil.getSPInstance(context).putSP("city", it.city)
                SharedPreferencesUtil.getSPInstance(context).putSP("area", it.district)

                //把地图移动到当前
                if (isFirst) {
                    // The first fix is applied after a 500 ms delay, if the view is still there
                    // then. Later fixes, every 10 s from setScanSpan, only move the location
                    // marker. They never recentre the map or replace the address the user picked
                    // by panning.
                    Handler().postDelayed({
                        if (mMapView == null) return@postDelayed
                        mBaiduMap.setMapStatus(
                                MapStatusUpdateFactory.newLatLngZoom(
                                        LatLng(
                                                it.latitude,
                                                it.longitude
                                        ), 18.0f
                                )
                        );
                        isFirst = false
                        //获取地址
                        tv_location.setText(it.addrStr)
                        latitude = it.latitude
                        longitude = it.longitude
                    }, 500)

                }
            }
        }
    }

    /**
     * Guards the one-time recentre in MyLocationListener. It turns false when the delayed block
     * runs, not when the fix arrives.
     */
    var isFirst = true
    /**
     * Created and started in initAll and stopped in onDestroyView. Reading it before initAll
     * throws, since it is lateinit.
     */
    lateinit var mLocationClient: LocationClient


    /**
     * These run in parallel: mTitle[i] labels mFragments[i], and index 0 of each is the blank
     * entry added by regionList(list).
     */
    private val mFragments = mutableListOf<Fragment>()
    private val mTitle = mutableListOf<String>()

    private var fragmentPagerAdapter: CustomFragmentPagerAdapter? = null
    //请求分类列表
    fun regionList(item: ClassifyBean) {
        val params = mutableMapOf<String, Any>()
        if (!item?.id.isNullOrEmpty()) {
            params["pid"] = item.id
        }
        Net.post(mContext, UrlUtils().getClassifyList(), params, object : Net.Callback(mContext, true) {
            override fun onSuccess(t: Any?) {
                var been: MutableList<ClassifyBean> = mutableListOf()
                try {
                    been = JSON.parseArray(JSON.toJSONString(t), ClassifyBean::class.java)
                    try {
                        Log.e("--", JSON.toJSONString(been))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (been == null || been.isEmpty()) {
                    startActivityForResult<PostActivity>(1, "been" to been, "choosenBean" to item, "latitude" to latitude, "longitude" to longitude, "address" to tv_location.text.toString(),"task_price" to item.task_price)
                } else {
                    startActivityForResult<ClassifyActivity>(1, "been" to been,"choosenBean" to if (!item?.id.isNullOrEmpty()) item else null, "latitude" to latitude, "longitude" to longitude, "address" to tv_location.text.toString())
                }
            }

            override fun onError(apiException: Throwable?) {
            }
        })
    }

    override fun index(telBean: TelBean?) {
        // A reply that arrives after the view is gone (side switched, app left) is dropped.
        if (view == null) return
        // Stores the notice text under "notice" in preferences and shows the tel value, which a
        // tap dials through PhoneUtils.dial.
        PreferencesUtils.putString(mContext, "notice", telBean?.notice)

        tv_mobile.text = "服务电话：" + telBean?.tel
        tv_mobile.setOnClickListener {
            PhoneUtils.dial(telBean?.tel)
        }
    }

    companion object {
        fun newInstance(args: Bundle?): HomeFragment {
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Request code 1 is shared by the settings screen and by the ClassifyActivity and PostActivity
     * launches. Coming back from any of them, whatever the result code, calls
     * RefreshLocation().refresh with the context.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            //设置
            RefreshLocation().refresh(context)
        }
    }
}
