/*
 * Binds each HelpBean to the help_item layout, putting its title after a "Q：" prefix in the title
 * view.
 */
package com.dorromex.jzfw.ui.mine.help

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.jzfw.R

class HelpAdapter(data: MutableList<HelpBean>) :
    BaseQuickAdapter<HelpBean, BaseViewHolder>(R.layout.help_item, data) {

    override fun convert(helper: BaseViewHolder?, item: HelpBean?) {
        helper?.setText(R.id.title, "Q：" + item?.title)
    }
}
