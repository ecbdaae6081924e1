/*
 * Tests identity verification and skills against a backend started for the test, checking both the
 * screens and what the backend records. Pictures are uploaded through pick(), which taps a picture
 * view, answers the started picker with a new temporary file, optionally runs an action while the
 * upload runs, then polls the screen's URL field and checks that the backend holds the uploaded
 * object. Identity.review sets a review outcome for the user on the backend between launches, so
 * every relaunched screen reads the new status. post() sends forms straight to the backend to
 * prepare data no screen in the test made.
 */
package com.dorromex.jzfw

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.dorromex.backend.Backend
import com.dorromex.backend.Identity
import com.dorromex.jzfw.ui.mine.identity.*
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Identity verification (hub, personal, company) and skills. */
@RunWith(RobolectricTestRunner::class)
class IdentityTest {
    private val backend = Backend.startForApp()

    /**
     * Returns the user after storing its token in the application, so screens launched afterwards
     * are signed in as that user.
     */
    private fun signIn() = backend.userFor("13800000013").also { MyApplication.getInstance().setToken(backend.issueToken(it)) }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { AppHost.idle() }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Fails at once if the activity is null, for example when no screen was started.
     */
    private fun title(a: Activity?) = a!!.findViewById<TextView>(R.id.title).text.toString()

    private fun row(a: Activity, list: Int, i: Int) = a.findViewById<RecyclerView>(list).getChildAt(i)

    /**
     * Taps the picture view, answers the picker with a new file, does [then] (while the upload runs)
     * and waits until the screen has uploaded it.
     */
    private fun pick(a: Activity, id: Int, then: () -> Unit = {}, url: () -> String?) {
        Thread.sleep(900) // the picker ignores a tap within 800 ms of the last
        a.findViewById<View>(id).performClick()
        // Each call writes a new file, so every upload is a separate object.
        val file = File.createTempFile("pic", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The result is delivered for the very intent the tap started, as the picker would return
        // it.
        shadowOf(a).receiveResult(shadowOf(AppHost.app).nextStartedActivity, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = file.path })))
        then()
        // Polls up to 60 rounds, idling a step each time, and stops idling once the screen holds a
        // URL.
        repeat(60) { if (url().isNullOrEmpty()) AppHost.idle(1) }
        // The backend key is the part of the URL after ".example/"; the !! fails if no URL ever
        // arrived.
        assertNotNull(backend.`object`(url()!!.substringAfter(".example/")))
    }

    @Test
    fun hubOffersTheFormThenTheReviewThenTheRefusal() {
        val user = signIn()
        // With no verification status yet, the personal entry opens the form.
        click(AppHost.launch(AuthenticationActivity::class.java), R.id.rl_personal)
        assertEquals(PersonalActivity::class.java, AppHost.next()!!.javaClass)
        // Type "1" is what a submitted verification leaves on the user, so the company entry now
        // opens the status screen.
        user.user_type = "1"
        click(AppHost.launch(AuthenticationActivity::class.java), R.id.rl_company)
        assertEquals("企业认证", title(AppHost.next() as PersonalStatusActivity))
        // A refusal with a reason sends the personal entry to the refusal screen instead.
        Identity.review(user, false, "照片不清晰")
        click(AppHost.launch(AuthenticationActivity::class.java), R.id.rl_personal)
        val refused = AppHost.next() as PersonalFaileActivity
        assertEquals("个人认证", title(refused))
        // From the refusal screen the user can open the form again.
        click(refused, R.id.toauth)
        assertEquals(PersonalActivity::class.java, AppHost.next()!!.javaClass)
    }

    @Test
    fun personalAsksForEachPictureInOrderThenGoesPending() {
        val user = signIn()
        val form = AppHost.launch(PersonalActivity::class.java)
        form.findViewById<EditText>(R.id.name).setText("张三")
        // Each submit is refused with the toast for the first picture still missing, in the order
        // front, back, in hand.
        val guards = listOf(R.id.front to "请上传身份证正面照", R.id.backimg to "请上传身份证反面照", R.id.hand to "请上传手持身份证照片")
        val urls = listOf({ form.frontUrl }, { form.backUrl }, { form.handUrl })
        guards.forEachIndexed { i, (view, guard) ->
            click(form, R.id.submit)
            assertEquals(guard, toast())
            // Uploading the missing picture clears that guard, so the next submit stops at the
            // following one.
            pick(form, view, url = urls[i])
        }
        click(form, R.id.submit)
        assertEquals("提交成功，请等待审核", toast())
        assertTrue(form.isFinishing)
        // A successful submit sets the user's type to "1" and stores the entered real name.
        assertEquals("1" to "张三", user.user_type to user.user_realname)
    }

    @Test
    fun leavingThePersonalFormWhileAPictureUploadsDoesNotCrash() {
        signIn()
        val screen = Robolectric.buildActivity(PersonalActivity::class.java).setup()
        val form = screen.get()
        // The screen is destroyed after the picker result arrives, while the upload is still
        // running.
        pick(form, R.id.front, { screen.pause().stop().destroy() }) { form.frontUrl }
        AppHost.idle() // the finished upload's preview step runs after the screen is gone
    }

    @Test
    fun companySendsTheLicenceAndGoesPending() {
        val user = signIn()
        val form = AppHost.launch(CompanyActivity::class.java)
        form.findViewById<EditText>(R.id.cname).setText("好帮手家政")
        // The licence picture is the only upload this form needs before submitting.
        pick(form, R.id.upload) { form.companyCardUrl }
        click(form, R.id.submit)
        assertTrue(form.isFinishing)
        assertEquals("1", user.user_type)
    }

    @Test
    fun skillsAreTickedSentListedAndDeleted() {
        val user = signIn()
        val skills = AppHost.launch(SkillActivity::class.java)
        // With no skills, the placeholder view is shown.
        assertEquals(View.VISIBLE, skills.findViewById<View>(R.id.nodata).visibility)
        click(skills, R.id.subTitle)
        val types = AppHost.next() as SkillTypesActivity
        // Submitting with no type ticked is refused with a toast.
        click(types, R.id.submit1)
        assertEquals("请选择技能", toast())
        row(types, R.id.typeslist, 1).performClick()
        click(types, R.id.submit1)
        assertTrue(types.isFinishing)
        // Approval makes the submitted skill show in the list.
        Identity.review(user, true, "")
        val list = AppHost.launch(SkillActivity::class.java)
        assertEquals("维修安装", row(list, R.id.slist, 0).findViewById<TextView>(R.id.type).text.toString())
        // The first row's delete button removes the skill; the list empties and the placeholder
        // returns.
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
        // The request is kept so the types screen runs with it and its result goes back under that
        // request.
        val request = shadowOf(AppHost.app).nextStartedActivity
        val types = AppHost.launch(SkillTypesActivity::class.java, request)
        // Setting a caller lets the types screen act as if it had been started for a result.
        shadowOf(types).setCallingActivity(add.componentName)
        row(types, R.id.typeslist, 0).performClick()
        click(types, R.id.submit1)
        // The types screen's result code and intent are handed back to the add screen, which fills
        // in the picked type.
        shadowOf(add).receiveResult(request, shadowOf(types).resultCode, shadowOf(types).resultIntent)
        add.findViewById<EditText>(R.id.detail).setText("五年保洁经验")
        pick(add, R.id.upload) { add.skillUrl }
        // After one tap the submit is refused with a toast; after a second tap it goes through.
        click(add, R.id.checkbox)
        click(add, R.id.submit)
        assertEquals("请确定以上信息是否真实有效", toast())
        click(add, R.id.checkbox)
        click(add, R.id.submit)
        assertTrue(add.isFinishing)
        val skill = row(AppHost.launch(SkillActivity::class.java), R.id.slist, 0)
        // The new skill row shows the picked type name followed by the entered detail.
        assertEquals("家政保洁 五年保洁经验", skill.findViewById<TextView>(R.id.type).text.toString() + " " +
            skill.findViewById<TextView>(R.id.content).text)
    }

    /** Posts a form to the backend as another of the user's devices would. */
    private fun post(path: String, vararg fields: Pair<String, String>) {
        val form = FormBody.Builder().apply { fields.forEach { (k, v) -> add(k, v) } }.build()
        // The call is synchronous and its response is closed unread, so a rejected form goes
        // unnoticed here.
        OkHttpClient().newCall(Request.Builder().url(backend.baseUrl() + path).post(form).build()).execute().close()
    }

    @Test
    fun scrolledRowsShowTheirOwnTickAndStatus() {
        val user = signIn()
        val categories = backend.seed().getJSONArray("categories")
        (11..22).forEach { categories.add(JSONObject(mapOf<String, Any>("id" to "$it", "pid" to "0", "name" to "技能$it"))) }
        val types = AppHost.launch(SkillTypesActivity::class.java).findViewById<RecyclerView>(R.id.typeslist)
        types.getChildAt(0).performClick()
        types.scrollBy(0, 10000)
        AppHost.idle()
        // Only the first row was ticked, so none of the rows seen after scrolling may show a tick
        // taken over from a recycled row.
        for (i in 0 until types.childCount) assertFalse(types.getChildAt(i).findViewById<View>(R.id.checkbox).isSelected)

        val token = backend.issueToken(user)
        // The six types are sent, approved, then sent again, so the list holds skills in different
        // states.
        post("Api/User/skill_certification", "token" to token, "type_id" to "1,2,3,4,5,6")
        Identity.review(user, true, "")
        post("Api/User/skill_certification", "token" to token, "type_id" to "1,2,3,4,5,6")
        val skills = AppHost.launch(SkillActivity::class.java).findViewById<RecyclerView>(R.id.slist)
        skills.scrollBy(0, 10000)
        AppHost.idle()
        val data = (skills.adapter as SkillAdapter).data
        for (i in 0 until skills.childCount) {
            val row = skills.getChildAt(i)
            // Each visible row is matched to its own data through its adapter position; only rows
            // whose status is "1" may show the delete button.
            val passed = data[skills.getChildAdapterPosition(row)].getString("status") == "1"
            assertEquals(if (passed) View.VISIBLE else View.GONE, row.findViewById<View>(R.id.del).visibility)
        }
    }
}
