/*
 * Lists payment accounts held as JSON objects and keeps at most one row selected. Each row shows
 * its real name, its account text and an icon chosen by its type. Tapping a row redraws the old
 * and new selected rows through notifyItemChanged. It then hands the row's type, realname and
 * account strings to the OnItemClickListener, which must be set through
 * setAccountItemClickListener before any tap.
 */
package com.dorromex.jzfw.ui.mine.wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.dorromex.jzfw.R

class AccountAdapter(context: Context, list: List<JSONObject>, type: Int) : RecyclerView.Adapter<AccountAdapter.AccountHolder>() {

    var type=type
    var context=context
    var data=list
    /**
     * Starts at a value no row index can equal, so no row shows as checked until one is tapped.
     */
    var selectedPosition = -1024//选中位置，默认-1024
    /**
     * Being lateinit, a tap before setAccountItemClickListener runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemClickListener:OnItemClickListener
    fun setAccountItemClickListener(clickListener:OnItemClickListener){
        this.itemClickListener=clickListener
    }



    interface  OnItemClickListener{
        fun itemclick(type:String,name :String,account :String)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountHolder {
        val view=LayoutInflater.from(context).inflate(R.layout.account_list_item,parent, false)
        return AccountHolder(view)
    }

    override fun onBindViewHolder(holder: AccountHolder, position: Int) {
        val account=data[position]
        holder.name!!.text=account.getString("realname")
        holder.account!!.text="账户："+account.getString("account")
        holder.check!!.isSelected=false
        // The type field is parsed as an integer, so a missing or non-numeric value throws here; 1
        // picks the Alipay icon, 2 the WeChat icon, and any other number sets no icon.
        when(account.getString("type").toInt()){
            1-> holder.icon!!.setImageResource(R.mipmap.account_icon_alipay2)
            2-> holder.icon!!.setImageResource(R.mipmap.account_icon_wechat2)
        }
        if (selectedPosition == position) {
            holder.check!!.isSelected = true
        } else {
            holder.check!!.isSelected = false
        }

        // The position captured at bind time becomes the new selection; for example, tapping row 3
        // while row 1 is selected redraws row 1 unchecked and row 3 checked.
        holder.itemView.setOnClickListener {
            notifyItemChanged(selectedPosition)
            selectedPosition = position
            notifyItemChanged(selectedPosition)

            itemClickListener.itemclick(account.getString("type"),account.getString("realname"),account.getString("account"))
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class  AccountHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name :TextView?=null
        var account:TextView?=null
        var icon :ImageView?=null
        var check:TextView?=null
        init {
            name=view.findViewById(R.id.ename)
            account=view.findViewById(R.id.contents)
            icon=view.findViewById(R.id.aicon)
            check=view.findViewById(lsp.com.lib.R.id.checkbox)
        }
    }
}
