/*
 * Shows gift record entries in a RecyclerView, one row per GiftRecordModel, and reports row taps
 * to a registered listener. setData replaces the whole list and redraws everything, while addData
 * appends a page and announces only the new range. Each bound row stores its model in the item
 * view's tag. The single adapter-wide click handler reads that tag back, so a tap depends on bind
 * having run for that row.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.ResourceUtils
import com.quavatro.cyvozo.base.utils.log.Logger
import com.quavatro.cyvozo.business.commercial.giftrecord.entity.GiftRecordModel
import com.quavatro.cyvozo.common.helper.CommonUtils
import com.quavatro.cyvozo.mechanism.image.ImageLoader2

class GiftRecordListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var itemClickListener: OnItemClickListener? = null

    /**
     * Starts as an ArrayList so that addData can append to it before any setData call.
     */
    private var data: List<GiftRecordModel> = ArrayList()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as GiftRecordHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    /**
     * Keeps the caller's list by reference, and a later addData appends to this same list, so the
     * list passed here must be an ArrayList.
     */
    fun setData(data: List<GiftRecordModel>) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * For example, 20 existing rows plus 10 new ones give itemCount 30 and an inserted range of 20
     * to 29.
     */
    fun addData(data: List<GiftRecordModel>) {
        (this.data as ArrayList).addAll(data)
        // Inserted range starts where the list ended before the append
        notifyItemRangeInserted(itemCount - data.size, data.size)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    fun bindHolder(holder: GiftRecordHolder, position: Int) {
        val model = data[position]
        holder.bind(model, position)
    }

    override fun getItemCount() = data.size

    /**
     * The adapter itself is the click listener of every row view, so one onClick handles all rows.
     */
    fun createHolder(parent: ViewGroup, viewType: Int): GiftRecordHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.gift_record_list_item, parent, false)
        view.setOnClickListener(this)

        return GiftRecordHolder(view)
    }

    /**
     * Casts the tag written by bind back to GiftRecordModel; without a registered listener the tap
     * does nothing.
     */
    override fun onClick(v: View) {
        if (itemClickListener != null) {
            itemClickListener?.onItemClick(v, v.tag as GiftRecordModel)
        }
    }


    interface OnItemClickListener {
        fun onItemClick(view: View, model: GiftRecordModel)
    }


    inner class GiftRecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val lineOne = itemView.findViewById<View>(R.id.line_one)
        private val lineTwo = itemView.findViewById<View>(R.id.line_two)
        private val lineThree = itemView.findViewById<View>(R.id.line_three)
        private val timeLayout: LinearLayout = itemView.findViewById(R.id.ll_time) as LinearLayout
        private val tvTime: TextView = itemView.findViewById(R.id.tv_time) as TextView
        private val portraits: SimpleDraweeView = itemView.findViewById(R.id.portraits) as SimpleDraweeView
        private val ivLive: ImageView = itemView.findViewById(R.id.iv_live) as ImageView
        private val tvNick: TextView = itemView.findViewById(R.id.tv_nick) as TextView
        private val imgGender: ImageView = itemView.findViewById(R.id.img_gender) as ImageView
        private val imgLevel: ImageView = itemView.findViewById(R.id.img_level) as ImageView
        private val tvGold: TextView = itemView.findViewById(R.id.tv_gold) as TextView
        private val remindText: TextView = itemView.findViewById(R.id.giftrecord_txt_remind) as TextView


        /**
         * Resets the time block, dividers and live badge before applying this model, because a
         * recycled holder still carries the previous row's settings. The last row hides lineTwo
         * and shows lineThree instead.
         */
        fun bind(model: GiftRecordModel, position: Int) {
            Logger.debug("", model, position)
            timeLayout.visibility = View.GONE
            lineTwo.visibility = View.VISIBLE
            lineThree.visibility = View.GONE
            ivLive.visibility = View.GONE

            if (position == itemCount - 1) {
                lineTwo.visibility = View.GONE
                lineThree.visibility = View.VISIBLE
            }

            // The portrait is loaded at 60 by 60 only when the portrait string is non-empty.
            if (!TextUtils.isEmpty(model.user_info.portrait)) {
                ImageLoader2.displayBannerDp(model.user_info.portrait, portraits, 0, 60, 60)
            }
            // A non-empty live id shows the live badge for this user.
            if (!TextUtils.isEmpty(model.live_info.id)) {
                ivLive.visibility = View.VISIBLE
            }
            tvNick.text = CommonUtils.getNickOrDefault(model.user_info.nick, model.user_info.id)
            CommonUtils.setGenderIcon(imgGender, model.user_info.gender)
            CommonUtils.hideLevelIcon(imgLevel, model.user_info.level, model.user_info.gender)

            // Type 1 shows gold_consume with the income reminder, and type 2 shows gold_income
            // with the expense reminder. Other types change neither field.
            when (model.inout_detail.type) {
                1 -> {
                    tvGold.text = model.inout_detail.gold_consume.toString()
                    remindText.text = ResourceUtils.getString(R.string.business_ft_gift_record_income_remind)
                }

                2 -> {
                    tvGold.text = model.inout_detail.gold_income.toString()
                    remindText.text = ResourceUtils.getString(R.string.business_ft_gift_record_expense_remind)
                }

                else -> {
                }
            }

            // onClick reads the model back from this tag.
            itemView.tag = model

        }
    }
}
