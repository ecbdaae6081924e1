/*
 * Launch screen that makes the status bar transparent and runs an animation that has no visible
 * effect. When the animation ends, it requests storage, camera and fine-location permissions. If
 * all of them are granted, it routes to login when no token is stored, or to one of two main
 * screens chosen by the stored "forUser" flag, and then finishes. If any permission is refused, it
 * shows a toast and the splash screen stays open.
 */
package com.dorromex.jzfw.ui.splash

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

import androidx.annotation.RequiresApi

import com.dorromex.jzfw.MyApplication
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.ui.login.LoginActivity
import com.dorromex.jzfw.ui.main.MainActivity
import com.dorromex.jzfw.ui.main.MainActivity2
import com.dorromex.jzfw.util.PreferencesUtils
import com.dorromex.jzfw.util.utilcode.BarUtils
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_splash.*

import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity<SplashContract.Present>(), SplashContract.View {

    override fun getMPresenter(): SplashContract.Present {
        return SplashPresent().apply { attachView(this@SplashActivity) }
    }

    override fun getLayoutRes(): Int {

        return R.layout.activity_splash
    }

    override fun onEmpty() {
    }

    override fun onError() {
    }


    override fun initAll() {

        // 透明状态栏
        BarUtils.setStatusBarAlpha(this, 0)

        //闪屏动画
        val animation = AlphaAnimation(1f, 1f)
        animation.setDuration(0)

        iv_splash.startAnimation(animation)
        //设置动画监听器，这样就能知道动画播放的进度
        animation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            @RequiresApi(Build.VERSION_CODES.M)
            override fun onAnimationEnd(arg0: Animation) {

                //动画结束后跳转
                requestPermission()
            }
        })

    }

    override fun getContext(): Context {

        return mContext

    }

    override fun processLogic() {

    }

    override fun setListener() {

    }

    /**
     * With several permissions, RxPermissions request emits a single Boolean that is true only
     * when every one of them is granted.
     */
    @SuppressLint("CheckResult")
    @RequiresApi(Build.VERSION_CODES.M)
    fun requestPermission() {
        var rxPermissions: RxPermissions = RxPermissions(this)
        rxPermissions
            .request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .subscribe(Consumer { aBoolean ->
                if (aBoolean) { //true 获取到权限

                    // A null or empty token means no signed-in session, so the login screen opens
                    // instead of a main screen.
                    if (MyApplication.getInstance().token.isNullOrEmpty()){
                        startActivity<LoginActivity>()
                    } else{
                        //判断默认身份
                        if (PreferencesUtils.getBoolean(getMContext(),"forUser",true)){
                            startActivity<MainActivity>()
                        } else {
                            startActivity<MainActivity2>()
                        }
                    }
                    // The splash screen finishes only on the granted path; on refusal it shows the
                    // toast and stays, since the shown code requests permissions only once, from
                    // the animation end.
                    finish()
                } else {
                    ToastUtils.showShort("请开启相应权限")
                }
            })
    }


}
