/*
 * Fills each row from a list of image strings by handing the string and the row's iv_image to
 * ImageLoader.
 */
package com.dorromex.jzfw.ui.service.order

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.jzfw.R
import com.dorromex.jzfw.util.ImageLoader

class OrderDetailImageAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_order_detail_image, data) {
    /**
     * Both may be null and pass to ImageLoader unchecked.
     */
    override fun convert(helper: BaseViewHolder?, item: String?) {
        ImageLoader.loadImage(
            mContext, helper?.getView<ImageView>(R.id.iv_image), item
        )
    }

}
