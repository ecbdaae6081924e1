/*
 * Shows each JSONObject's "title" with a "Q：" prefix in the help_item layout, and on tap opens
 * WebViewActivity with the object's "question_url". Items are read straight from the list passed
 * in, so changes to that list appear only after the adapter is notified.
 */
package com.dorromex.jzfw.ui.mine.help

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.WebViewActivity

class QuestionsAdapter(var context: Context, var data: MutableList<JSONObject>) : RecyclerView.Adapter<QuestionsAdapter.QuestionHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionHolder {
        return QuestionHolder(LayoutInflater.from(context).inflate(R.layout.help_item, parent, false))
    }

    override fun onBindViewHolder(holder: QuestionHolder, position: Int) {
        val item = data[position]
        holder.title!!.text = "Q：" + item.getString("title")
        // A new listener replaces the old one on each bind, so a recycled row opens the URL of the
        // item it now shows.
        holder.itemView.setOnClickListener {
            context.startActivity(
                Intent(context, WebViewActivity::class.java).putExtra("url", item.getString("question_url"))
            )
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class QuestionHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder; it is null if the inflated layout has no view with this id.
         */
        var title: TextView? = view.findViewById(R.id.title)
    }
}
