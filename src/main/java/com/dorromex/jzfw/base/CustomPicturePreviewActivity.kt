/*
 * Reads a picture list and a start index from the intent and feeds them to a ViewPager whose pages
 * are plain ImageViews loaded by Glide from each item's path. The title shows "n/total" and
 * follows the page. The adapter reads the images field on every call, so that field is filled
 * before the pager gets its adapter.
 */
package com.dorromex.jzfw.base

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.dorromex.jzfw.R
import com.luck.picture.lib.entity.LocalMedia

/**
 * Full-screen pictures, swiped one by one. Extras: "previewSelectList" (ArrayList<LocalMedia>,
 * each with a path or URL) and "position" (the picture shown first).
 */
class CustomPicturePreviewActivity : BaseActivity2() {

    private var images: List<LocalMedia> = ArrayList()

    override fun getLayoutRes(): Int {
        return R.layout.activity_custom_picture_preview
    }

    override fun initAll() {
        // Read with get() so that both putExtra (Serializable ArrayList) and
        // putParcelableArrayListExtra work.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        images = intent.extras?.get("previewSelectList") as? List<LocalMedia> ?: ArrayList()
        // With no "position" extra, the default of 0 opens the first picture.
        val position = intent.getIntExtra("position", 0)

        val pager = findViewById<ViewPager>(R.id.vp_preview)
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = images.size

            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                // Pages are built in code with no layout; destroyItem removes the same view, so
                // the container holds only the pages the ViewPager keeps.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                Glide.with(this@CustomPicturePreviewActivity).load(images[position].path).into(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }
        // This runs in initAll, before setListener adds the page listener, so onPageSelected does
        // not fire for the first page and showIndex is called directly.
        pager.currentItem = position
        showIndex(pager.currentItem)
    }

    override fun setListener() {
        findViewById<View>(R.id.tv_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<ViewPager>(R.id.vp_preview).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showIndex(position)
            }
        })
    }

    override fun processLogic() {
    }

    private fun showIndex(position: Int) {
        // Position 0 of 5 images shows "1/5"; an empty list leaves the title blank rather than
        // showing "1/0".
        findViewById<TextView>(R.id.tv_title).text = if (images.isEmpty()) "" else "${position + 1}/${images.size}"
    }
}
