/*
 * Shows the current user's profile and balance, opens the account activities, and switches between
 * the two main screens. processLogic and onResume both ask a presenter for user info. MinePresent
 * posts the request and calls back getUserInfo, which fills the header views and keeps the balance
 * in bal for the wallet screen. The stored "forUser" flag decides whether the sbox card is shown
 * and which main activity the switch button opens. EventBus registration is made in initAll and
 * removed in onDestroy.
 */
package com.dorromex.jzfw.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.alibaba.fastjson.JSONObject
import com.dorromex.jzfw.MyApplication
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseFragment
import com.dorromex.jzfw.ui.main.MainActivity
import com.dorromex.jzfw.ui.main.MainActivity2
import com.dorromex.jzfw.ui.mine.help.HelpActivity
import com.dorromex.jzfw.ui.mine.identity.AuthenticationActivity
import com.dorromex.jzfw.ui.mine.invite.InviteActivity
import com.dorromex.jzfw.ui.mine.join.JoinActivity
import com.dorromex.jzfw.ui.mine.operator.OperatorActivity
import com.dorromex.jzfw.ui.mine.safe.SafeActivity
import com.dorromex.jzfw.ui.mine.setting.SettingActivity
import com.dorromex.jzfw.ui.mine.userinfo.UserActivity
import com.dorromex.jzfw.ui.mine.wallet.WalletActivity2
import com.dorromex.jzfw.util.EventBusUtils
import com.dorromex.jzfw.util.ImageLoader
import com.dorromex.jzfw.util.PreferencesUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MineFragment : BaseFragment<MineContract.Present>(), MineContract.View {

    override fun getMPresenter(): MineContract.Present {
        // Each call returns a new MinePresent attached to this fragment, so every
        // getMPresenter().getUserInfo() below runs through a separate presenter.
        return MinePresent().apply { this.attachView(this@MineFragment) }
    }


    override fun initAll() {

        // The check stops a repeated initAll from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        Log.e("---","initall"+PreferencesUtils.getBoolean(MyApplication.getInstance().applicationContext,"forUser"))
        // When the flag is true the sbox card is hidden, otherwise it is shown. The null checks
        // let layouts without that card pass through unchanged.
        if (PreferencesUtils.getBoolean(MyApplication.getInstance().applicationContext, "forUser")){
           if (requireView().findViewById<CardView>(R.id.sbox)!=null){
               requireView().findViewById<CardView>(R.id.sbox).visibility=View.GONE
           }
        }else{
            if (requireView().findViewById<CardView>(R.id.sbox)!=null){
                requireView().findViewById<CardView>(R.id.sbox).visibility=View.VISIBLE
            }
        }

    }

    override fun setListener() {
        requireView().findViewById<ImageView>(R.id.head).setOnClickListener {
            startActivity(Intent(context, UserActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.info).setOnClickListener {
            startActivity(Intent(context, UserActivity::class.java))
        }

        requireView().findViewById<RelativeLayout>(R.id.rlwallet).setOnClickListener {
            // bal stays empty until the first user-info reply arrives, so a tap before then passes
            // an empty account string.
            startActivity(Intent(context, WalletActivity2::class.java).putExtra("account",bal))
        }
        requireView().findViewById<RelativeLayout>(R.id.toAuth).setOnClickListener {
            startActivity(Intent(context, AuthenticationActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.tosafe).setOnClickListener {
            startActivity(Intent(context, SafeActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.tohelp).setOnClickListener {
            startActivity(Intent(context, HelpActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.setting).setOnClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.rlinvite).setOnClickListener {
            startActivity(Intent(context, InviteActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.rljoin).setOnClickListener {
            startActivity(Intent(context, JoinActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.rloperator).setOnClickListener {
            startActivity(Intent(context, OperatorActivity::class.java))
        }

        // The switch flips "forUser", opens the other main activity on page 2 and finishes this
        // one. The read defaults to true, so an unset flag opens MainActivity2 and is stored as
        // false.
        requireView().findViewById<ImageView>(R.id.iv_switch).setOnClickListener { v: View? ->
            if (PreferencesUtils.getBoolean(mContext, "forUser", true)) {
                PreferencesUtils.putBoolean(mContext, "forUser", false)
                requireActivity().startActivity<MainActivity2>("index" to 2)
                activity?.finish()

            } else {
                PreferencesUtils.putBoolean(mContext, "forUser", true)
                requireActivity().startActivity<MainActivity>("index" to 2)
                activity?.finish()
            }
        }

    }

    var handler: Handler? = null
    var show = false
    /**
     * Holds the bare money string from the latest reply; only getUserInfo writes it.
     */
    var bal = ""


    override fun onStart() {
        super.onStart()
    }


    /**
     * Loads user info once the view is set up. onResume repeats the request, so returning from any
     * opened activity shows fresh values.
     */
    override fun processLogic() {

        getMPresenter().getUserInfo()

    }

    override fun onResume() {
        super.onResume()
        getMPresenter().getUserInfo()
    }

    override fun getUserInfo(user: JSONObject) {
        // A reply that arrives after the view is gone (tab left, activity finished) is dropped.
        if (view == null) return
        requireView().findViewById<TextView>(R.id.nickname).text = user.getString("user_nick_name")
        requireView().findViewById<TextView>(R.id.userPhone).text = user.getString("user_phone")
        // The screen shows the balance with a ¥ prefix, while bal keeps the bare value for the
        // wallet intent.
        requireView().findViewById<TextView>(R.id.balance).text = "¥" + user.getString("money")
        bal=user.getString("money")
        ImageLoader.loadHead(mContext, requireView().findViewById(R.id.head), user.getString("user_logo"))

    }


    override fun onError() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only if registered, which matches the guarded register in initAll.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(o: EventBusUtils.EventMessage<*>) {
        Log.e("--my 消息", o.data.toString())
        when (o.data) {
            10 -> {
            }
            11 -> {
            }
        }

    }

    override fun onEmpty() {

    }

    override fun getContext(): Context {
        // This throws if the base class has not set mContext yet.
        return mContext!!
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_mine
    }

    companion object {

        /**
         * args may be null, in which case the fragment's arguments stay null.
         */
        fun newInstance(args: Bundle?) =
                MineFragment().apply {
                    arguments = args
                }
    }
}
