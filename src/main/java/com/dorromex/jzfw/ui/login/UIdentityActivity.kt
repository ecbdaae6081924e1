package com.dorromex.jzfw.ui.login

import android.content.Intent
import android.view.View

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.ui.main.MainActivity
import com.dorromex.jzfw.ui.main.MainActivity2
import com.dorromex.jzfw.util.PreferencesUtils
import kotlinx.android.synthetic.main.activity_u_identity.*

/**
 * After login: the user picks the customer side (MainActivity) or the provider side
 * (MainActivity2). The choice is kept as "forUser" (true = customer) for the next start.
 */
class UIdentityActivity : BaseActivity2() {

    override fun getLayoutRes(): Int {
        return R.layout.activity_u_identity
    }

    override fun initAll() {
    }

    override fun setListener() {
        actionbar.backClick(View.OnClickListener { finish() })
        tv_customer.setOnClickListener {
            // The choice is written before the main screen opens, so that screen and the next
            // start both see it.
            PreferencesUtils.putBoolean(this, "forUser", true)
            startActivity(Intent(this, MainActivity::class.java))
            // Closed so Back from the main screen does not return to the choice.
            finish()
        }
        tv_provider.setOnClickListener {
            PreferencesUtils.putBoolean(this, "forUser", false)
            startActivity(Intent(this, MainActivity2::class.java))
            finish()
        }
    }

    override fun processLogic() {
    }
}
