/*
 * Shows each string in the list as a tappable row and keeps one row highlighted, tracked by
 * currentIndex. A tap stores the new index, asks the RecyclerView to rebind both the old and the
 * new row so the highlight moves, and then passes the tapped string to itemClickListener.
 */
package com.dorromex.jzfw.ui.mine.setting

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorromex.jzfw.R

/**
 * 反馈类型
 */
class FeedBackTypeAdapter(var context: Context, list: List<String>, var type: Int) :
    RecyclerView.Adapter<FeedBackTypeAdapter.FeedBackTypeHolder>() {

    var data: List<String> = list

    /**
     * Starts at 0, so the first row is drawn as selected before any tap; the null check in binding
     * treats null as "nothing selected".
     */
    var currentIndex :Int?= 0

    interface OnItemClickListener {
        fun itemclick(type: String)
    }

    fun setFeedBackItemClickListener(clickListener: OnItemClickListener) {
        this.itemClickListener = clickListener
    }

    /**
     * Must be set through setFeedBackItemClickListener before the first tap, or the click throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemClickListener: OnItemClickListener


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedBackTypeHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.feed_back_type_list_item, parent, false)
        return FeedBackTypeHolder(view)
    }

    override fun onBindViewHolder(holder: FeedBackTypeHolder, position: Int) {
        val title = data[position]
        holder.name!!.text = title
        // Both branches set the background and the text colour, because rows are recycled and a
        // reused view would otherwise keep the highlight of the row it last showed.
        if (currentIndex!=null && currentIndex==position){
            holder.itemView.background=context.resources.getDrawable(R.drawable.button_submit)
            holder.name!!.setTextColor(Color.parseColor("#ffffff"))
        }else{
            holder.itemView.background=context.resources.getDrawable(R.drawable.pay_account_no)
            holder.name!!.setTextColor(Color.parseColor("#666666"))
        }

        // For example, with currentIndex 0, tapping row 2 sets currentIndex to 2, rebinds row 2 as
        // selected and row 0 as unselected, then reports row 2's title.
        holder.name!!.setOnClickListener {
            val index = currentIndex
            currentIndex = position
            notifyItemChanged(currentIndex!!)
            if (index!!>=0)
                notifyItemChanged(index)
            itemClickListener.itemclick(title)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class FeedBackTypeHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView? = view.findViewById(R.id.name)

    }
}
