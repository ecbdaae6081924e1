/*
 * Runs the screen for posting a service request. It reads location, address, price and category
 * from the launching intent, fills the form, and asks the server for two amounts: one is written
 * into et_task_price and the other into tv_xy. The user picks a price type (1 or 2), a duration,
 * and must tick the agreement. Submit first checks the fine location permission and then opens
 * DialogTips, whose callback sends the form to the presenter. The presenter answers through
 * addTask, which opens PayActivity; when that returns OK, this screen closes.
 */
package com.dorromex.jzfw.ui.home.post

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker

import cn.qqtheme.framework.picker.OptionPicker

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.base.WebViewActivity
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.home.RefreshLocation
import com.dorromex.jzfw.ui.home.classify.ClassifyBean
import com.dorromex.jzfw.ui.home.pay.PayActivity
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.dorromex.jzfw.widget.CustomOptionPicker
import com.dorromex.jzfw.widget.DialogTips

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_post.*

import org.jetbrains.anko.startActivity

class PostActivity : BaseActivity<PostContract.Present>(), PostContract.View {
    /**
     * Built on the first tap of ll_time and reused on every later tap, so the preselected index is
     * worked out only once.
     */
    var optionPicker_duration: OptionPicker? = null
 /**
  * Assigned again on each submit while the location permission is missing.
  */
 var pdialog:android.app.AlertDialog.Builder?=null
    var classifyBean: ClassifyBean? = null
    override fun getLayoutRes(): Int = R.layout.activity_post

    /**
     * The presenter is given this activity as its view, so its results arrive through the
     * PostContract.View methods such as addTask.
     */
    override fun getMPresenter(): PostContract.Present = PostPresent().apply { attachView(this@PostActivity) }

    override fun onEmpty() {

    }

    override fun processLogic() {

    }

    override fun onError() {

    }

    /**
     * Latitude and longitude stay 0.0 when the intent lacks these extras, and they are sent as
     * they are in addTask.
     */
    var latitude: Double = 0.toDouble()
    var longitude: Double = 0.toDouble()
    /**
     * Value 1 sends the amount in et_task_price; value 2 sends the amount in tv_xy. The iv0 and
     * iv1 listeners switch between them.
     */
    var price_type: Int = 1
    /**
     * Intent extras must be read before getMoney and getServiceMoney run, because getServiceMoney
     * sends choosenBean.id. A missing choosenBean falls back to an empty ClassifyBean.
     */
    override fun initAll() {
        tv_title.text = "需求发布"
        latitude = intent.getDoubleExtra("latitude", 0.0)
        longitude = intent.getDoubleExtra("longitude", 0.0)
        address = intent.getStringExtra("address") ?: ""
        task_price = intent.getStringExtra("task_price") ?: ""
        choosenBeen = intent.getSerializableExtra("choosenBeen") as MutableList<ClassifyBean>? ?: mutableListOf()
        choosenBean = intent.getSerializableExtra("choosenBean") as ClassifyBean? ?: ClassifyBean()
        choosenBeen.add(choosenBean)
        val classifyName = choosenBean.name
        tv_classify.text = classifyName
        tv_address.text = address
        Log.e("--stitle",choosenBean.working_fee_name)
        service_title.text=choosenBean.working_fee_name
        // The task price label is only overwritten when the extra is non-empty; otherwise the
        // layout text stays.
        if (task_price.isNotEmpty()) tv_task_price.text = task_price
        et_tilte.setText(choosenBean.name)
        lefthint.setOnClickListener { }
        getMoney()
        getServiceMoney()
    }


    override fun setListener() {
        iv_left.setOnClickListener { onBackPressed() }

        // iv0 and iv1 work as a radio pair: each sets price_type and swaps the checked and
        // unchecked icons.
        iv0.setOnClickListener {
            price_type=1
            iv0.setImageResource(R.mipmap.icon_checkbox_s)
            iv1.setImageResource(R.mipmap.icon_checkbox_n)
        }
        iv1.setOnClickListener {
            price_type=2
            iv0.setImageResource(R.mipmap.icon_checkbox_n)
            iv1.setImageResource(R.mipmap.icon_checkbox_s)
        }

        et_demand.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tv_demand_length.text = "${s?.length}/60"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        ll_time.setOnClickListener {
            if (optionPicker_duration == null) {
                // Preselects the current tv_time text in durationArray and falls back to index 0
                // when it is absent (indexOf gives -1). For example, with only "3天" in the array,
                // any other text selects index 0.
                val indexOf = durationArray.indexOf(tv_time.text.toString()).let { if (it == -1) 0 else it }
                optionPicker_duration = CustomOptionPicker(this, durationArray).apply {
                    setCanceledOnTouchOutside(true)
                    setSelectedIndex(indexOf)
                    setCycleDisable(true)
                    setOnOptionPickListener(object : OptionPicker.OnOptionPickListener() {
                        override fun onOptionPicked(index: Int, item: String) {
                            tv_time.text = item
                        }
                    })
                }
            }
            optionPicker_duration?.show()
        }

        iv_post_tips.setOnClickListener {
            // The icon and the label text both toggle the same selected flag. That flag is the
            // agreement state checked at submit.
            iv_post_tips.isSelected = !iv_post_tips.isSelected

        }
        tv_post_tips.setOnClickListener {
            iv_post_tips.isSelected = !iv_post_tips.isSelected
        }
        ll_post_tips.setOnClickListener { }

        setPrivate()
        btn_submit.setOnClickListener {
            Log.e("--",price_type.toString())

            // Without the permission, nothing is submitted. Instead, a dialog offers system
            // settings under request code 2, which onActivityResult handles.
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
                pdialog= AlertDialog.Builder(this)
                pdialog!!.setMessage("未设置定位权限，如果不开启定位权限，该功能将会无法使用，请到设置中添加权限")
                        .setNegativeButton("取消") { dialog, _ ->
                            dialog.dismiss()
                        }.setPositiveButton("去设置") { _, _ ->
                            startActivityForResult( Intent(Settings.ACTION_SETTINGS),2)
                        }.create().show()
            }
            else{
                if (!iv_post_tips.isSelected) {
                    ToastUtils.showShort("请阅读并同意发布须知协议！")
                    return@setOnClickListener
                }
                // The submission happens only inside this DialogTips callback, not directly in the
                // click handler.
                DialogTips(mContext, {
                    // province, city and area are read from shared preferences; one not stored yet
                    // reads as "" (getSP's default), so the !! below never throws.
                    val province = (SharedPreferencesUtil.getSPInstance(this).getSP("province"))
                    val city = (SharedPreferencesUtil.getSPInstance(this).getSP("city"))
                    val area = (SharedPreferencesUtil.getSPInstance(this).getSP("area"))

                    // Type 1 sends et_task_price, which getServiceMoney filled and the user may
                    // edit. Type 2 sends tv_xy, filled by getMoney. In both cases "天" is stripped
                    // from the duration, so "3天" is sent as "3".
                    if (price_type==1){
                        mPresenter?.addTask(choosenBean.id ?: "", choosenBean.name ?: "", longitude, latitude, address,
                                tv_address_detail.text.toString(), 1,
                                et_task_price.text.toString(), et_tilte.text.toString(),
                                et_demand.text.toString(), tv_time.text.toString().replace("天", ""), province!!, city!!, area!!)
                    }else if (price_type==2){
                        mPresenter?.addTask(choosenBean.id ?: "", choosenBean.name ?: "", longitude, latitude, address,
                                tv_address_detail.text.toString(), 2,
                                tv_xy.text.toString(), et_tilte.text.toString(),
                                et_demand.text.toString(), tv_time.text.toString().replace("天", ""), province!!, city!!, area!!)
                    }


                }).show()
            }



        }
    }

    /**
     * Set in initAll from the intent. Its id and name feed addTask and getServiceMoney.
     */
    private var choosenBean = ClassifyBean()
    private var choosenBeen: MutableList<ClassifyBean> = mutableListOf()

    var address = ""
    var task_price = ""
    /**
     * The duration picker offers only this one choice.
     */
    var durationArray = arrayOf("3天")
    override fun getContext(): Context = mContext


    /**
     * Request 1 is PayActivity: an OK result closes this screen too. Request 2 is the settings
     * screen: any result refreshes the location through RefreshLocation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) finish()

        if (requestCode == 2) {
            RefreshLocation().refresh(this)
        }
    }

    /**
     * The OK result is set before PayActivity starts, so this screen's caller receives OK once it
     * finishes. The service title and price unit labels are forwarded as the stitle and shint
     * extras.
     */
    override fun addTask(postResultBean: PostResultBean?) {
        setResult(Activity.RESULT_OK)
        startActivityForResult(Intent(this, PayActivity::class.java)
                .putExtra("bean", postResultBean).putExtra("stitle",service_title.text.toString()).putExtra("shint",shint.text.toString()),
                1)
    }
/**
 * Posts the token, the category id and the stored province, city and area to areaPrice. On success
 * it fills et_task_price with SERVICE_DEPOSIT and shint with price_unit. Errors are ignored, so
 * both views keep their layout text.
 */
private fun  getServiceMoney(){
    val params: MutableMap<String, Any?> = HashMap()
    params["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token").toString()
    params["classify_id"] = choosenBean.id
    params["province"] = SharedPreferencesUtil.getSPInstance(this).getSP("province").toString()
    params["city"] = SharedPreferencesUtil.getSPInstance(this).getSP("city").toString()
    params["area"] = SharedPreferencesUtil.getSPInstance(this).getSP("area").toString()
    Net.post(this, UrlUtils().areaPrice, params, object : Net.Callback(this, true) {
        override fun onSuccess(t: Any?) {
           // Expects the response's string form to be a JSON object.
           val jsonObject= JSON.parseObject(t.toString())
            Log.e("--",jsonObject.toString())
            et_task_price.setText(jsonObject.getString("SERVICE_DEPOSIT"))
            shint.text=jsonObject.getString("price_unit")
        }

        override fun onError(apiException: Throwable?) {

        }
    })
}
   /**
    * Posts only the token to getmoney and puts the returned EARNEST_MONRY into tv_xy, which is the
    * amount sent for price type 2. Errors are ignored.
    */
   private fun  getMoney(){
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token").toString()

        Net.post(this, UrlUtils().getmoney, params, object : Net.Callback(this, true) {
           override fun onSuccess(t: Any?) {
               val jsonObject= JSON.parseObject(t.toString())
               Log.e("--",jsonObject.toString())
               tv_xy.setText(jsonObject.getString("EARNEST_MONRY"))
           }

            override fun onError(apiException: Throwable?) {

            }
        })
    }




    /**
     * Builds the agreement label: plain text followed by a link that opens WebViewActivity with
     * UrlUtils().h5_4.
     */
    fun setPrivate() {
        val share = SpannableStringBuilder("我已阅读并确认")
        val span1 = SpannableString("《发布须知和协议》").apply {


            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity<WebViewActivity>("url" to UrlUtils().h5_4)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Removes the link underline; the blue colour comes from the
                    // ForegroundColorSpan added below.
                    ds.isUnderlineText = false
                }
            }
            // Both spans cover the whole bracketed title from 0 to its length, so only that part
            // is clickable and coloured, not the prefix before it.
            setSpan(clickableSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(Color.parseColor("#5D88FF")), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        share.append(span1)
        // A ClickableSpan gets no taps unless the TextView uses LinkMovementMethod.
        tv_post_tips.movementMethod = LinkMovementMethod.getInstance()
        tv_post_tips.text = share
        // The transparent highlight keeps the link from showing a coloured background when
        // pressed.
        tv_post_tips.highlightColor = ContextCompat.getColor(applicationContext, R.color.transparent)
    }
}
