/*
 * Binds wallet bill records, held as fastjson objects, to rows of the wallet_bill_item layout in a
 * RecyclerView. The list starts empty at construction. Callers append pages with addData or empty
 * the list with clear, and both redraw the whole list. Each bound row reads bill_type,
 * change_money, remark and change_time from its record, and the holder looks up its four views
 * once per inflated row.
 */
package com.dorromex.jzfw.ui.mine.wallet

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dorromex.jzfw.R

class ConsumeAdapter : RecyclerView.Adapter<ConsumeAdapter.ConsumeHolder> {
    /**
     * The constructor sets this to an empty list, and the methods here dereference it with !!, so
     * assigning null from outside makes them throw.
     */
    var data: MutableList<JSONObject>? = null
    var context: Context

    constructor(context: Context) {
        data = ArrayList()
        this.context = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConsumeHolder {
        return ConsumeHolder(LayoutInflater.from(context).inflate(R.layout.wallet_bill_item, parent, false))
    }

    override fun onBindViewHolder(holder: ConsumeHolder, position: Int) {

        //判断是入账还是出账：1入账，否则出账
        val item= data!!.get(position)
        var type = item.getString("bill_type")
        Log.d("--", JSON.toJSONString(item.toString()))
        // bill_type must parse as an integer, or parseInt throws. A value of "1" picks the
        // incoming icon and a "+" prefix, so a change_money of "20.00" reads "+20.00". Any other
        // number takes the outgoing branch.
        if (Integer.parseInt(type)==1){
            holder.logo!!.setImageResource(R.mipmap.wallet_icon_in)
            holder.shell!!.setText("+"+item.getString("change_money"))
            holder.shell!!.setTextColor(Color.parseColor("#FFA929"))
        }else{
            holder.logo!!.setImageResource(R.mipmap.wallet_icon_out)
            // Outgoing rows keep the amount as sent, with no sign added, in the layout's dark grey.
            holder.shell!!.setText(item.getString("change_money"))
            holder.shell!!.setTextColor(Color.parseColor("#333333"))
        }
        holder.hint!!.setText(item.getString("remark"))
        holder.time!!.setText(item.getString("change_time"))

    }

    override fun getItemCount(): Int {
        return data!!.size
    }

    /**
     * Adds the new records after the existing rows, so repeated calls build up consecutive pages.
     * notifyDataSetChanged rebinds every row, not just the new range.
     */
    fun addData(list:List<JSONObject>) {
        data!!.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Empties the list and redraws it.
     */
    fun clear() {
        data!!.clear()
        notifyDataSetChanged()
    }

    class ConsumeHolder : RecyclerView.ViewHolder{
        var logo:ImageView?= null
        var hint: TextView? = null
        var time: TextView? = null
        var shell: TextView? = null
        constructor(itemView: View) : super(itemView) {
            logo= itemView.findViewById(R.id.logo)
            hint = itemView.findViewById(R.id.hint)
            time = itemView.findViewById(R.id.time)
            shell = itemView.findViewById(R.id.shell)
        }

    }


}
