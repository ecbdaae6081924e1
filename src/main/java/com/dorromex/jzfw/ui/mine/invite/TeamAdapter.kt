/*
 * Binds team members, held as JSON objects, into rows that show avatar, nickname and phone, each
 * with a delete action. Tapping delete opens a dialog. Confirming posts the member's user_id with
 * the stored token to the relieve endpoint. The data list is the same object the caller passed in,
 * so removals also change the caller's list.
 */
package com.dorromex.jzfw.ui.mine.invite

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.dorromex.jzfw.R
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.ImageLoader
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import java.io.IOException

class TeamAdapter(
    var context: Context,
    list: ArrayList<JSONObject>,
    var type: Int
) : RecyclerView.Adapter<TeamAdapter.TeamHolder>() {
    var data: ArrayList<JSONObject> = list
    /**
     * Must be set through setTeamItemClickListener before it is read, since reading a lateinit
     * property before assignment throws.
     */
    lateinit var itemClickListener: OnItemClickListener

    interface OnItemClickListener {
        fun itemclick(type: Int, province: String, city: String, area: String)
    }

    fun setTeamItemClickListener(clickListener: OnItemClickListener) {
        this.itemClickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_team_list_item, parent, false)
        return TeamHolder(inflate)
    }

    override fun onBindViewHolder(holder: TeamHolder, position: Int) {
        var person = data.get(position)
        Log.d("--",person.toJSONString())
        ImageLoader.loadHead(context, holder.head, person.getString("user_logo"))
        holder.name!!.setText(person.getString("user_nick_name"))
        holder.number!!.setText(person.getString("user_phone"))

        // The cancel label sits on the positive button and the confirm label on the negative one,
        // so deletion runs from setNegativeButton. The position comes from holder.adapterPosition
        // at confirm time rather than the bound position, because rows below a removal shift
        // without rebinding. For example, removing row 0 of three moves the old row 2 to position
        // 1 while its bound value still says 2.
        holder.del!!.setOnClickListener { v: View? ->
            AlertDialog.Builder(context)
                .setPositiveButton("取消") { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                .setNegativeButton("确定") { dialog: DialogInterface?, which: Int ->
                    // The row leaves the list only once the server confirms the removal.
                    delperson(person.getString("user_id"),holder.adapterPosition)
                }
                .create().show()
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Needs a stored token, since the !! throws otherwise. Server messages become toasts, and of
     * the failures only IOException ones are shown.
     */
    fun delperson(id: String, position: Int) {
        val map = HashMap<String, String>()
        map["token"] = SharedPreferencesUtil.getSPInstance(context).getSP("token")!!
        map["user_id"] = id
        Net.post(context, UrlUtils().getAPIHTTP() + "api/team/relieve", map, object : Net.Callback() {
            override fun onError(apiException: Throwable?) {
                if (apiException is IOException) ToastUtils.showShort(apiException.message)
            }

            override fun onMessage(code: Int, msg: String) {
                super.onMessage(code, msg)
                ToastUtils.showShort(msg)
            }

            override fun onSuccess(response: Any?) {
                Log.d("--", response.toString())
                // removeAt and notifyItemRemoved use the same index so the adapter's count matches
                // what the RecyclerView expects.
                data.removeAt(position)
                notifyItemRemoved(position)
            }
        })
    }

    class TeamHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var head: ImageView? = null
        var name: TextView? = null
        var number: TextView? = null
        var del: TextView? = null

        init {
            head = view.findViewById(R.id.im_my_acount_head)
            name = view.findViewById(R.id.username)
            number = view.findViewById(R.id.members)
            del = view.findViewById(R.id.delete)
        }
    }
}
