/*
 * Shows a failed-authentication screen titled from the "type" intent extra, and sends the user
 * back to the matching authentication form.
 */
package com.dorromex.jzfw.ui.mine.identity

import android.content.Intent
import android.view.View
import android.widget.Button
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.widget.ActionBar

class PersonalFaileActivity : BaseActivity2() {
    override fun getLayoutRes(): Int = R.layout.activity_personal_faile

    override fun processLogic() {

    }

    override fun setListener() {

    }

    override fun initAll() {
        var title = intent.getStringExtra("type")
        findViewById<ActionBar>(R.id.actionbar).setTitle(title)
        findViewById<ActionBar>(R.id.actionbar).backClick(View.OnClickListener {
            finish()
        })

        findViewById<Button>(R.id.toauth).setOnClickListener(View.OnClickListener {
            // Only the exact personal-authentication title opens PersonalActivity. Any other
            // title, including a missing extra, opens CompanyActivity, and either way this screen
            // closes.
            if (title.equals("个人认证")){
                startActivity(Intent(this@PersonalFaileActivity, PersonalActivity::class.java))
                finish()
            }else{
                startActivity(Intent(this@PersonalFaileActivity, CompanyActivity::class.java))
                finish()
            }
        })
    }

}
