/*
 * Shows a list of regions, each given as a JSON object string, with one text row per region. Each
 * row shows the object's `region_name`. Tapping a row hands its `id` and name to the registered
 * listener. Callers replace the rows by calling `clearData` and then `addData`.
 */
package com.dorromex.jzfw.ui.mine.userinfo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dorromex.jzfw.R

class PCCAdapter(var context: Context) : androidx.recyclerview.widget.RecyclerView.Adapter<PCCAdapter.PCCHolder>() {
    /**
     * Must be set through `setPCCItemClickListener` before any row is tapped, or the click throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var itemClickListener: OnItemClickListener
    /**
     * Each entry is the JSON text of one region object; it starts empty and is accessed with `!!`
     * throughout.
     */
    var data: MutableList<String>? = mutableListOf()
    fun setPCCItemClickListener(clickListener: OnItemClickListener) {
        itemClickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PCCHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_pcc_item, parent, false)
        return PCCHolder(view)
    }


    override fun onBindViewHolder(holder: PCCHolder, position: Int) {
        // The string is parsed again on every bind, and only the `id` and `region_name` fields are
        // read.
        val obj = com.alibaba.fastjson.JSON.parseObject(data!!.get(position))
        var pname = obj.getString("region_name")
        val id = obj.getString("id")
        holder.name!!.text = pname
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The name always goes into the province slot, with city and area empty and click
                // true, whatever level the row belongs to.
                itemClickListener.itemclick(id, pname, "", "", true)
            }

        })
    }

    override fun getItemCount(): Int {
        return data!!.size
    }


    class PCCHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

        var name: TextView? = null

        init {
            name = view.findViewById(R.id.tv_pcc)
        }
    }


    interface OnItemClickListener {
        fun itemclick(id: String, province: String, city: String, area: String, click: Boolean)
    }

    /**
     * Appends to the existing list, so call clearData first to show a new level. The appended rows
     * are reported as inserted after the old ones.
     */
    fun addData(datas: MutableList<String>) {
        data!!.addAll(datas)
        // With 3 old rows and 2 new ones, the size becomes 5, so rows 3 and 4 are reported as
        // inserted.
        notifyItemRangeInserted(data!!.size - datas.size, datas.size)
    }

    fun clearData() {
        data!!.clear()
        // A full refresh is signalled because every row is removed.
        notifyDataSetChanged()
    }


}
