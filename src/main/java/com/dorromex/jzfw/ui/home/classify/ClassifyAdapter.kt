/*
 * Uses BaseQuickAdapter to draw each category row with the item_classify layout, showing only the
 * bean's name in tv_item.
 */
package com.dorromex.jzfw.ui.home.classify

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.jzfw.R

class ClassifyAdapter(data: MutableList<ClassifyBean>) :
    BaseQuickAdapter<ClassifyBean, BaseViewHolder>(R.layout.item_classify, data) {
    override fun convert(helper: BaseViewHolder?, item: ClassifyBean?) {
        helper?.setText(R.id.tv_item,item?.name)
    }

}
