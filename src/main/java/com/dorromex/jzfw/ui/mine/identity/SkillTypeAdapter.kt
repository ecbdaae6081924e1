/*
 * Shows a list of skill categories built from JSON objects and lets the user toggle any number of
 * them on or off. The ids of the chosen items collect in skilllist, which the hosting screen reads
 * when the user submits. Rows are filled through clear and addData. Because onBindViewHolder
 * rereads skilllist, a recycled row shows the right state after scrolling.
 */
package com.dorromex.jzfw.ui.mine.identity

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.dorromex.jzfw.R

class SkillTypeAdapter(context: Context) : RecyclerView.Adapter<SkillTypeAdapter.SkillTypeHolder>()  {
    var data = ArrayList<JSONObject>()
    /**
     * Ids of the selected items in click order; the click handler adds an id on select and removes
     * it on deselect.
     */
    var skilllist = ArrayList<String>()
    var context: Context
    lateinit var itemClickListener: OnItemClickListener

    init {
        this.context = context
    }

    interface OnItemClickListener {
        fun itemclick(type: String, id: String)
    }

    fun setSkillTypeItemClickListener(clickListener: OnItemClickListener) {
        this.itemClickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkillTypeHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.skill_type_item, parent, false)
        return SkillTypeHolder(v!!)
    }

    class SkillTypeHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView? = view.findViewById(R.id.type)
        /**
         * The view's selected flag, not a checked state, marks whether the item is chosen.
         */
        var checkBox = view.findViewById<TextView>(lsp.com.lib.R.id.checkbox)
    }

    /**
     * Selection is kept in skilllist; each bind sets the reused checkbox view from it.
     */
    override fun onBindViewHolder(holder: SkillTypeHolder, position: Int) {
        val jsonObject = data.get(position)
        Log.d("--",jsonObject.toString())
        // The click listener below captures this id, so each click toggles the id of the item
        // bound at that moment.
        val id = jsonObject.getString("id")
        holder.name!!.setText(jsonObject.getString("name"))
        holder.checkBox.setSelected(skilllist.contains(id))
        // Toggle the item's selection and keep the selected ids in skilllist
        holder.itemView.setOnClickListener {
            if (holder.checkBox.isSelected()){
                skilllist.remove(id)
                holder.checkBox.setSelected(false)
            }else{
                skilllist.add(id)
                holder.checkBox.setSelected(true)
            }
            Log.e("--",skilllist.toString())
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    fun addData(alist: List<JSONObject>) {
        data.addAll(alist)
        // With 3 rows already present and 2 added, the size becomes 5 and the inserted range
        // starts at 3 with a count of 2, so only the new rows are announced.
        notifyItemRangeInserted(data.size - alist.size, alist.size)
    }
}
