package com.dorromex.jzfw

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorromex.backend.Backend
import com.dorromex.backend.Identity
import com.dorromex.jzfw.ui.mine.identity.*
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 13: identity verification (hub, personal, company) and skills. */
@RunWith(RobolectricTestRunner::class)
class IdentityTest {
    private val backend = Backend.startForApp()

    private fun signIn() = backend.userFor("13800000013").also { MyApplication.getInstance().setToken(backend.issueToken(it)) }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { AppHost.idle() }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun title(a: Activity?) = a!!.findViewById<TextView>(R.id.title).text.toString()

    private fun row(a: Activity, list: Int, i: Int) = a.findViewById<RecyclerView>(list).getChildAt(i)

    /** Taps the picture view, answers the picker with a new file and waits until the screen has uploaded it. */
    private fun pick(a: Activity, id: Int, url: () -> String?) {
        Thread.sleep(900) // the picker ignores a tap within 800 ms of the last
        a.findViewById<View>(id).performClick()
        val file = File.createTempFile("pic", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(a).receiveResult(shadowOf(AppHost.app).nextStartedActivity, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = file.path })))
        repeat(60) { if (url().isNullOrEmpty()) AppHost.idle(1) }
        assertNotNull(backend.`object`(url()!!.substringAfter(".example/")))
    }

    @Test
    fun hubOffersTheFormThenTheReviewThenTheRefusal() {
        val user = signIn()
        click(AppHost.launch(AuthenticationActivity::class.java), R.id.rl_personal)
        assertEquals(PersonalActivity::class.java, AppHost.next()!!.javaClass)
        user.user_type = "1"
        click(AppHost.launch(AuthenticationActivity::class.java), R.id.rl_company)
        assertEquals("企业认证", title(AppHost.next() as PersonalStatusActivity))
        Identity.review(user, false, "照片不清晰")
        click(AppHost.launch(AuthenticationActivity::class.java), R.id.rl_personal)
        val refused = AppHost.next() as PersonalFaileActivity
        assertEquals("个人认证", title(refused))
        click(refused, R.id.toauth)
        assertEquals(PersonalActivity::class.java, AppHost.next()!!.javaClass)
    }

    @Test
    fun personalAsksForEachPictureInOrderThenGoesPending() {
        val user = signIn()
        val form = AppHost.launch(PersonalActivity::class.java)
        form.findViewById<EditText>(R.id.name).setText("张三")
        val guards = listOf(R.id.front to "请上传身份证正面照", R.id.backimg to "请上传身份证反面照", R.id.hand to "请上传手持身份证照片")
        val urls = listOf({ form.frontUrl }, { form.backUrl }, { form.handUrl })
        guards.forEachIndexed { i, (view, guard) ->
            click(form, R.id.submit)
            assertEquals(guard, toast())
            pick(form, view, urls[i])
        }
        click(form, R.id.submit)
        assertEquals("提交成功，请等待审核", toast())
        assertTrue(form.isFinishing)
        assertEquals("1" to "张三", user.user_type to user.user_realname)
    }

    @Test
    fun companySendsTheLicenceAndGoesPending() {
        val user = signIn()
        val form = AppHost.launch(CompanyActivity::class.java)
        form.findViewById<EditText>(R.id.cname).setText("好帮手家政")
        pick(form, R.id.upload) { form.companyCardUrl }
        click(form, R.id.submit)
        assertTrue(form.isFinishing)
        assertEquals("1", user.user_type)
    }

    @Test
    fun skillsAreTickedSentListedAndDeleted() {
        val user = signIn()
        val skills = AppHost.launch(SkillActivity::class.java)
        assertEquals(View.VISIBLE, skills.findViewById<View>(R.id.nodata).visibility)
        click(skills, R.id.subTitle)
        val types = AppHost.next() as SkillTypesActivity
        click(types, R.id.submit1)
        assertEquals("请选择技能", toast())
        row(types, R.id.typeslist, 1).performClick()
        click(types, R.id.submit1)
        assertTrue(types.isFinishing)
        Identity.review(user, true, "")
        val list = AppHost.launch(SkillActivity::class.java)
        assertEquals("维修安装", row(list, R.id.slist, 0).findViewById<TextView>(R.id.type).text.toString())
        click(list, R.id.del)
        assertEquals("删除成功", toast())
        assertEquals(0, list.findViewById<RecyclerView>(R.id.slist).childCount)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.nodata).visibility)
    }

    @Test
    fun addSkillTakesThePickedTypesAndTheCertificate() {
        signIn()
        val add = AppHost.launch(AddSkllActivity::class.java)
        click(add, R.id.rls)
        val request = shadowOf(AppHost.app).nextStartedActivity
        val types = AppHost.launch(SkillTypesActivity::class.java, request)
        shadowOf(types).setCallingActivity(add.componentName)
        row(types, R.id.typeslist, 0).performClick()
        click(types, R.id.submit1)
        shadowOf(add).receiveResult(request, shadowOf(types).resultCode, shadowOf(types).resultIntent)
        add.findViewById<EditText>(R.id.detail).setText("五年保洁经验")
        pick(add, R.id.upload) { add.skillUrl }
        click(add, R.id.checkbox)
        click(add, R.id.submit)
        assertEquals("请确定以上信息是否真实有效", toast())
        click(add, R.id.checkbox)
        click(add, R.id.submit)
        assertTrue(add.isFinishing)
        val skill = row(AppHost.launch(SkillActivity::class.java), R.id.slist, 0)
        assertEquals("家政保洁 五年保洁经验", skill.findViewById<TextView>(R.id.type).text.toString() + " " +
            skill.findViewById<TextView>(R.id.content).text)
    }
}
