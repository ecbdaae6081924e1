/*
 * Binds each certification JSON object to a skill_item row showing type name, description, admin
 * reason and certificate image, with a finished mark and delete icon when status is 1. The
 * activity registers callbacks through the set methods. The adapter only forwards clicks, passing
 * the row's "id" on delete and nothing on re-certify. Both listeners must be set before such a
 * click, or the lateinit access throws.
 */
package com.dorromex.jzfw.ui.mine.identity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.dorromex.jzfw.R
import com.dorromex.jzfw.util.ImageLoader

class SkillAdapter(var context: Context, var data: List<JSONObject>): RecyclerView.Adapter<SkillAdapter.SkillHolder>() {
    /**
     * Every view is looked up by id once per inflated row and kept nullable; binding force-unwraps
     * them, so skill_item must contain each id.
     */
    class SkillHolder(view: View):RecyclerView.ViewHolder(view){
        var name: TextView? = view.findViewById(R.id.type)
        var desc: TextView? = view.findViewById(R.id.content)
        var reason: TextView? = view.findViewById(R.id.reason)
        var leftimg:ImageView?=view.findViewById(R.id.leftimg)
        var rightimg:ImageView?=view.findViewById(R.id.rightimg)
        var del: ImageView? = view.findViewById(R.id.del)
        var again: Button? = view.findViewById(R.id.again)

    }

    interface OnItemClickListener{
        fun itemclick(type:Int,province:String,city:String,area:String)
    }

    fun setSkillItemClickListener(clickListener: OnItemClickListener){
        this.itemClickListener = clickListener
    }

    lateinit var itemClickListener: OnItemClickListener

    interface OnDelClickListener{
        fun delClick(id: String)
    }

    fun setSkillDelClickListener(delClickListener: OnDelClickListener){
        this.delClickListener = delClickListener
    }

    /**
     * Read only when a delete icon is tapped; an unset listener throws
     * UninitializedPropertyAccessException at that tap.
     */
    lateinit var delClickListener: OnDelClickListener

    interface OnAuthAgainListener{
        fun authagain()
    }

    fun setAuthAgainListener(authAgainListener: OnAuthAgainListener){
        this.authagainListener = authAgainListener
    }

    lateinit var authagainListener: OnAuthAgainListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkillHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.skill_item, parent, false)
        return SkillHolder(view)
    }

    /**
     * Text fields come from type_name, skill_desc and admin_reason; fastjson returns null for a
     * missing key, which leaves that text empty.
     */
    override fun onBindViewHolder(holder: SkillHolder, position: Int) {
        var item = data[position]
        ImageLoader.loadHead(context,holder.leftimg!!,item.getString(""))
        holder.name!!.text = item.getString("type_name")
        holder.desc!!.text = item.getString("skill_desc")
        holder.reason!!.text = item.getString("admin_reason")
        ImageLoader.loadImage(context, holder.leftimg!!, item.getString("certification"))
        var status = item.getString("status")
        // The status must be a numeric string, or parseInt throws. Only 1 changes the row: it sets
        // the finished image and shows the delete icon. All other values show the views as
        // inflated, also in a recycled row.
        holder.rightimg!!.setImageDrawable(null)
        holder.del!!.visibility = View.GONE
        when (Integer.parseInt(status)) {
            0 -> {

            }
            1 -> {
                holder.rightimg!!.setImageResource(R.mipmap.skill_img_finish)
                holder.del!!.visibility = View.VISIBLE
            }

        }

        // Each bind replaces this listener, so a recycled row deletes the item it currently shows.
        holder.del!!.setOnClickListener(View.OnClickListener {
            delClickListener.delClick(item.getString("id"))
        })

        holder.again!!.setOnClickListener(View.OnClickListener {
            authagainListener.authagain()
        })

    }

    override fun getItemCount(): Int {
        return data.size
    }
}
