/*
 * Shows a bottom sheet that starts navigation to one fixed coordinate in either of two external
 * map apps. The constructor stores the target, and the click handlers read it when tapped. show
 * stretches the window to the display width and pins it to the bottom. The first option puts the
 * Baidu coordinates straight into a baidumap URI. The second passes them through convertBaiduToGPS
 * before building an androidamap URI for the com.autonavi.minimap package. If starting either
 * activity throws, a toast asks the user to install that app.
 */
package com.dorromex.jzfw.ui.service.home.home_detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.CoordinateConverter
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseDialog
import com.dorromex.jzfw.util.utilcode.ToastUtils

class DialogMap(mContext: Context, toLatLng: LatLng, var mActionListener: ((Int) -> Unit)?):BaseDialog(mContext, R.style.custom_dialog){
    var mContext=mContext

    var toLatLng=toLatLng
    override fun initLogic() {

    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_map
    }

    override fun processLogic() {

    }

    override fun show() {
        super.show()

        val manager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = manager.defaultDisplay
        val params = window.attributes
        // display.width is the full screen width in pixels, so the sheet spans edge to edge while
        // its height follows the layout content.
        params.width = display.width
        params.height = WindowManager.LayoutParams.WRAP_CONTENT

        window.attributes = params
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.ShowDialogBottom)
    }

    override fun setListener() {
        findViewById<TextView>(R.id.tv0).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                try {
                    val intent1 = Intent()
                    // coord_type=bd09ll declares toLatLng to be in Baidu's own coordinate type, so
                    // no conversion is applied on this path, and mode=driving asks for a driving
                    // route.
                    intent1.setData(
                        Uri.parse(
                            "baidumap://map/direction?" +
                                    "destination=latlng:" + toLatLng.latitude.toString() + "," + toLatLng.longitude +
                                    "|name:目的地" + "&coord_type=bd09ll&mode=driving"
                        )
                    )
                    context?.startActivity(intent1)
                } catch (e: Exception) {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the baidumap scheme, and that exception lands here.
                    ToastUtils.showShort("请安装百度地图")
                }}


        })
        findViewById<TextView>(R.id.tv1).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                try {
                    val intent = Intent()
                    // Restricting the intent to this package means only that app can receive it.
                    // If the app is absent, the start throws and the catch below shows the install
                    // prompt.
                    intent.setPackage("com.autonavi.minimap")
                    intent.action = Intent.ACTION_VIEW
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    // Unlike the Baidu option, this URI gets the converted point rather than
                    // toLatLng itself, because it carries no coordinate-type parameter.
                    val convertBaiduToGPS = convertBaiduToGPS(toLatLng)
                    intent.data = (
                            Uri.parse(
                                "androidamap://route?sourceApplication=" + mContext.getString(R.string.app_name) +
                                        "&dlat=" + convertBaiduToGPS.latitude + "&dlon=" + convertBaiduToGPS.longitude + "&dname=" + "目的地" + "&dev=0&t=0"
                            )
                            )
                    context?.startActivity(intent)
                } catch (e: Exception) {
                    ToastUtils.showShort("请安装高德地图")
                }
            }


         })
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
               dismiss()
            }

        } )
    }

    /**
     * Converts from BD09LL using the Baidu SDK.
     */
    fun convertBaiduToGPS(latlng: LatLng): LatLng {
        // A new converter is built on every call: from names the input type, coord supplies the
        // point, and convert returns the resulting LatLng.
        val converter = CoordinateConverter()
        return converter.from(CoordinateConverter.CoordType.BD09LL).coord(latlng).convert()
    }
}
