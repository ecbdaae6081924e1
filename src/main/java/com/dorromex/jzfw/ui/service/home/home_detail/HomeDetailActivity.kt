/*
 * Shows the detail screen for one task and lets the user take it. initAll reads the "id" and
 * "order_no" extras and sets up the map and a Baidu location client. It then asks the presenter
 * for the task and its ads, which come back through the taskInfo and AdList view callbacks. The
 * submit button first needs the agreement box checked, then fetches the user's profile with OkHttp
 * and calls the presenter's takeTask only when both user_type and skill_type are "2". The location
 * client keeps reporting fixes until onDestroy stops it.
 */
package com.dorromex.jzfw.ui.service.home.home_detail

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView

import com.alibaba.fastjson.JSON
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.base.WebViewActivity
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.home.BannerBean
import com.dorromex.jzfw.ui.main.UserBean
import com.dorromex.jzfw.ui.mine.identity.AddSkllActivity
import com.dorromex.jzfw.ui.mine.identity.AuthenticationActivity
import com.dorromex.jzfw.ui.service.order.order_detail.OrderDetailActivity
import com.dorromex.jzfw.util.utilcode.EncodeUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils

import androidx.viewpager.widget.ViewPager

import java.io.IOException

import kotlinx.android.synthetic.main.activity_home_detail.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.jetbrains.anko.startActivity

class HomeDetailActivity : BaseActivity<HomeDetailContract.Present>(), HomeDetailContract.View {

    override fun getContext(): Context {
        return mContext
    }

    /**
     * Task id from the intent; it is used for taskInfo, for the profile check and for takeTask.
     * order_no is only passed on to OrderDetailActivity.
     */
    var id = ""
    var order_no = ""

    /**
     * Each call builds a new presenter and attaches this activity to it as its view.
     */
    override fun getMPresenter(): HomeDetailContract.Present {
        return HomeDetailPresent().apply { attachView(this@HomeDetailActivity) }
    }

    /**
     * The counter starts at the first page, so 3 ads give "1/3" and a null list gives "1/0".
     */
    override fun AdList(mutableList: MutableList<BannerBean>?) {
        tv_index.text = "1/" + (mutableList?.size ?: 0)

        // A null list (no ads) shows no page.
        banner.setBannerData(R.layout.layout_banner0, mutableList ?: ArrayList<BannerBean>())

        banner?.apply {
            loadImage { banner, model, view, position ->
                val iv = view.findViewById<ImageView>(R.id.iv)
                // The image URL is HTML-decoded before use, since model arrives untyped and is
                // cast to BannerBean.
                val img: String = EncodeUtils.htmlDecode((model as BannerBean).ad_img).toString()
                // Relative image paths are served from the API host
                var img2 = img
                if (!TextUtils.isEmpty(img)) {
                    // "upload/a.png" becomes APIHTTP + "upload/a.png". Any URL containing "http",
                    // https included, and an empty string are left unchanged.
                    if (!img.contains("http")) {
                        img2 = UrlUtils().APIHTTP + img
                    }
                }

                Glide.with(mContext).load(img2).into(iv)

                banner?.apply {
                    // This runs inside loadImage, so the listener is registered again for each
                    // loaded item. Selecting position 0 shows "1/n".
                    setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {

                        }

                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                        }

                        override fun onPageSelected(position: Int) {
                            tv_index.text = "${position + 1}/${mutableList?.size}"
                        }

                    })
                }

                banner?.apply {
                    setOnItemClickListener { banner, model, view, position ->
                    }
                }
            }
        }
    }

    /**
     * Fills the labels from the task. The title joins f_tname and title with a hyphen, and the
     * other labels carry Chinese prefixes for demand, category, address and publish time.
     */
    override fun taskInfo(homeDetailBean: HomeDetailBean?) {
        homeDetailBean?.apply {

            tv_user_realname.text = user_realname
            tv_user_phone.text = user_phone
            tv_title2.text = "$f_tname-$title"

            tv_demand.text = "需求内容：$demand"

            tv_f_tname.text = "服务分类：$f_tname"

            tv_address.text = "发布地址：$address"

            tv_time.text = "发布时间：$start_time"

            tv_price.text = task_price

            val location = LatLng(
                homeDetailBean.latitude.toDouble(),
                homeDetailBean.longitude.toDouble()
            )

            mapUtil.addMarker(location)
            mapUtil.setMapStatus(location, 18f)

            // The location icon opens DialogMap with the task position and an empty callback.
            iv_location?.setOnClickListener {
                DialogMap(mContext, location) {

                }.show()
            }


        }
    }

    /**
     * View callback that opens the order detail screen, passing the order_no received in the
     * intent.
     */
    override fun takeTask() {
        startActivity<OrderDetailActivity>("order_no" to order_no)
    }

    override fun onEmpty() {
    }

    override fun onError() {
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_home_detail
    }

    override fun processLogic() {

    }

    /**
     * Stops the once-a-second location updates started in initAll before the activity is torn
     * down.
     */
    override fun onDestroy() {
        mLocationClient.stop()
        super.onDestroy()
    }

    /**
     * latitude and longitude are updated on every location fix. isFirst lets only the first fix
     * move the camera.
     */
    var latitude = 0.0
    var longitude = 0.0
    var isFirst = true

    /**
     * Both extras must be present, because assigning a null platform String to these non-null vars
     * throws.
     */
    override fun initAll() {
        tv_title.text = "需求详情"
        id = intent.getStringExtra("id")
        order_no = intent.getStringExtra("order_no")


        // mBaiduMap and mapUtil are lateinit and must be set before the presenter call below,
        // because the taskInfo callback uses mapUtil.
        mBaiduMap = mMapView.map
        BitmapUtil.init()

        mapUtil = MapUtil()
        mapUtil.init(mMapView)

        // The my-location layer must be on for the listener's setMyLocationData to be drawn.
        mBaiduMap.isMyLocationEnabled = true

        val bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.kssj)
        // NORMAL mode keeps the camera still on each fix, false turns off the direction arrow, and
        // kssj is the icon.
        val config =
            MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, bitmapDescriptor)
        mBaiduMap.setMyLocationConfiguration(config)
        mLocationClient = LocationClient(mContext)
        val option = LocationClientOption()
        option.isOpenGps = true
        // bd09ll gives coordinates in Baidu map form, so fixes can be drawn directly.
        option.setCoorType("bd09ll")
        // A 1000 ms scan span makes the listener fire about once a second for as long as the
        // client runs (until onDestroy).
        option.setScanSpan(1000)
        // Address lookup fills addrStr, which the listener shows in tv_location.
        option.setIsNeedAddress(true)

        mLocationClient.setLocOption(option)
        mLocationClient.registerLocationListener(MyLocationListener())
        mLocationClient.start()

        mPresenter?.taskInfo(id)

        mPresenter?.AdList(2)

    }

    override fun setListener() {
        iv_left.setOnClickListener { onBackPressed() }
        tv_pro.setOnClickListener { startActivity<WebViewActivity>("url" to UrlUtils().h5_3) }
        // The service-agreement box must be checked, otherwise a toast asks the user to read and
        // agree. Only then is the profile fetched.
        tv_submit.setOnClickListener {

            if (!cb.isChecked) {
                ToastUtils.showShort("请阅读并同意《服务协议》")
                return@setOnClickListener
            }


            getUserInfo(id)
        }
    }

    lateinit var mBaiduMap: BaiduMap
    lateinit var mLocationClient: LocationClient

    lateinit var mapUtil: MapUtil

    /**
     * Posts the stored token as a form field to Api/User/getUserInfo, using a new OkHttpClient
     * each call. The request is enqueued, so this returns at once.
     */
    fun getUserInfo(id: String) {
        val okHttpClient = OkHttpClient();
        val formBody2 = FormBody.Builder()
        formBody2.add("token", SharedPreferencesUtil.getSPInstance(this).getSP("token"))

        val request = Request.Builder()
            .post(formBody2.build())
            .url(UrlUtils().APIHTTP + "Api/User/getUserInfo")
            .build()

        okHttpClient.newCall(request).enqueue(object : Callback {
            // Network failures only show the exception message.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { ToastUtils.showShort(e.message) }
            }

            // This runs on an OkHttp background thread, so the checks, toasts and activity starts
            // are posted with runOnUiThread.
            override fun onResponse(call: Call, response: okhttp3.Response) {
                // body() is force-unwrapped, and a response whose "data" does not parse into a
                // UserBean throws on this callback thread; a reply without data (such as for an
                // expired sign-in) shows its msg instead.
                val result: String = response.body()!!.string()
                Log.e("--userinfo", result)
                // fastjson pulls out the "data" string and Gson maps it to UserBean. A missing
                // data field gives a null string, for which Gson returns null.
                val parseObject = JSON.parseObject(result)
                val data = parseObject.getString("data")
                val userBean = Gson().fromJson(data, UserBean::class.java)
                if (userBean == null) {
                    runOnUiThread { ToastUtils.showShort(parseObject.getString("msg")) }
                    return
                }

                Log.e("--userinfo", userBean.user_type)
                runOnUiThread {

                // Only "2" passes. For example, user_type "1" shows a real-name authentication
                // toast and opens AuthenticationActivity. Values other than "0", "1" and "3" only
                // toast, and skills are not checked.
                if (userBean.user_type != "2") {
                    runOnUiThread { ToastUtils.showShort("请进行实名认证") }

                    when (userBean.user_type) {
                        "0", "1", "3" -> {
                            startActivity(Intent(mContext, AuthenticationActivity::class.java))
                        }
                    }
                    return@runOnUiThread
                }

                // Same gate for skill_type: "0", "1" or "3" also opens AddSkllActivity, and any
                // other value only toasts.
                if (userBean.skill_type != "2") {
                    runOnUiThread { ToastUtils.showShort("请进行技能认证") }

                    when (userBean.skill_type) {
                        "0", "1", "3" -> {
                            startActivity(Intent(mContext, AddSkllActivity::class.java))
                        }
                    }
                    return@runOnUiThread
                }

                if (userBean.user_type != "2") return@runOnUiThread
                if (userBean.skill_type != "2") return@runOnUiThread
                // Reached only when both types are "2". The presenter takes the task by id.
                mPresenter?.takeTask(id)


                Log.e("--orderno", order_no)
                }
            }

        })
    }

    /**
     * Called on each fix, about once a second. It stores the coordinates, updates the my-location
     * dot and shows the address with a "current location" prefix.
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {

            if (mMapView == null) {
                return
            }

            latitude = location.latitude
            longitude = location.longitude

            val locData = MyLocationData.Builder()
                .accuracy(location.radius)
                .direction(location.direction).latitude(location.latitude)
                .longitude(location.longitude).build()
            mBaiduMap.setMyLocationData(locData)
            tv_location.text = "当前位置：" + location.addrStr

            // Only the first fix recentres at zoom 18 and shows the bare address. Later fixes show
            // the prefixed text. The centring at 134 also moves the camera, so whichever of
            // taskInfo and this first fix arrives last sets the starting view.
            if (isFirst) {
                mBaiduMap.setMapStatus(
                    MapStatusUpdateFactory.newLatLngZoom(
                        LatLng(
                            location.latitude,
                            location.longitude
                        ), 18f
                    )
                )
                isFirst = false

                tv_location.text = location.addrStr
            }
        }


    }
}
