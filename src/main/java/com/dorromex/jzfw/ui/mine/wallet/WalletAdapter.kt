/*
 * Binds each WalletBean to an item_wallet row. A bill_type of 1 is shown as income, with the in
 * icon, a "+" prefix and color_ffa929. Any other type uses the out icon and color_text.
 */
package com.dorromex.jzfw.ui.mine.wallet

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.jzfw.R

class WalletAdapter(data: MutableList<WalletBean>) : BaseQuickAdapter<WalletBean, BaseViewHolder>(R.layout.item_wallet, data) {

    override fun convert(helper: BaseViewHolder?, item: WalletBean?) {
        if (item?.bill_type==1) {
            helper?.setImageResource(R.id.iv_logo, R.mipmap.wallet_icon_in)
            helper?.setText(R.id.tv_shell, "+${item.change_money}")
            helper?.setTextColor(R.id.tv_shell, mContext.resources.getColor(R.color.color_ffa929))
        } else {
            helper?.setImageResource(R.id.iv_logo, R.mipmap.wallet_icon_out)
            // This branch also takes a null item, and the amount is printed as it is, so any minus
            // sign must already be in change_money.
            helper?.setText(R.id.tv_shell, "${item?.change_money}")
            helper?.setTextColor(R.id.tv_shell, mContext.resources.getColor(R.color.color_text))
        }
        helper?.setText(R.id.tv_remark, item?.remark)
        helper?.setText(R.id.tv_time, item?.change_time)
    }
}
