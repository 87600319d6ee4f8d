/*
 * Lists areas with their name and user count in a RecyclerView and forwards a tap on a row to a
 * listener along with that row's AreaModel. Rows are linked to models through the item view tag
 * written in bind. Because mData is lateinit, setData has to run before the RecyclerView calls
 * getItemCount; the dialog calls it before attaching the adapter.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.areaselect

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quavatro.cyvozo.R

class GiftRecordAreaSelectAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private lateinit var mData: List<AreaModel>

    private var itemClickListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as GiftRecordAreaSelectHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    /**
     * Sends no change notification, so a list replaced after the adapter is attached is not
     * redrawn by this call.
     */
    fun setData(data: List<AreaModel>) {
        mData = data
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    fun bindHolder(holder: GiftRecordAreaSelectHolder, position: Int) {
        val model = mData[position]
        model.let { holder.bind(it, position) }
    }

    override fun getItemCount() = mData.size

    fun createHolder(parent: ViewGroup, viewType: Int): GiftRecordAreaSelectHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.gift_record_area_item, parent, false)
        view.setOnClickListener(this)

        return GiftRecordAreaSelectHolder(view)
    }

    /**
     * Casts the tag written by bind back to AreaModel; with no listener set the tap is ignored.
     */
    override fun onClick(v: View) {
        itemClickListener?.onItemClick(v, v.tag as AreaModel)
    }


    interface OnItemClickListener {
        fun onItemClick(view: View, model: AreaModel)
    }


    class GiftRecordAreaSelectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvAreaName: TextView = itemView.findViewById(R.id.tv_area_name) as TextView
        private val tvAreaNum: TextView = itemView.findViewById(R.id.tv_area_num) as TextView


        /**
         * Shows the city name and the user count as text, then stores the model in the tag for
         * onClick.
         */
        fun bind(model: AreaModel, position: Int) {
            tvAreaName.text = model.getCityName()
            tvAreaNum.text = model.getUsersNum().toString()
            itemView.tag = model

        }
    }
}
