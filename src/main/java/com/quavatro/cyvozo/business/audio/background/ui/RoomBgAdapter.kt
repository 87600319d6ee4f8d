/*
 * Holds the background list for the grid and binds each cell's name, thumbnail and selection mark.
 * The selection is stored as a background id, not a position, so it still holds after setData
 * replaces or addData extends the list; each of these ends with a full refresh. Clicking a cell
 * opens the preview with the item's id, picture, name and position, and records a thumbnail-click
 * tracking event.
 */
package com.quavatro.cyvozo.business.audio.background.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.logger.IKLog
import com.quavatro.cyvozo.mechanism.image.ImageLoader
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.track.Trackers
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveBackgroundThumbnailClick

class RoomBgAdapter(mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = mContext
    private val inflater: LayoutInflater
    private val data = ArrayList<RoomBgInfo>()

    //设定选中背景id
    private var selectedId = 0

    init {
        this.inflater = LayoutInflater.from(context)
    }

    fun getContext(): Context {
        return context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItemViewHolder(holder as ViewHolder, position)
    }

    fun setData(items: List<RoomBgInfo>) {
        data.clear()
        data.addAll(items)
        notifyDataSetChanged()
    }

    fun addData(items: List<RoomBgInfo>) {
        data.addAll(items)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): RoomBgInfo {
        return data[position]
    }

    fun setSelectedPosition(position: Int) {
        // Turns a position into that item's id, so a position outside the list throws.
        selectedId = data[position].id
        notifyDataSetChanged()
    }

    fun setSelectedId(bgId: Int) {
        selectedId = bgId
        notifyDataSetChanged()
    }


    /**
     * Ids are positions: appending keeps earlier ids, while setData gives the same ids to possibly
     * different items.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.audio_room_bg_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun bindItemViewHolder(holder: ViewHolder, position: Int) {

        val itemData = data[position]
        holder.nameView.setText(itemData.name)

        // The tag remembers which picture URL this recycled view last loaded, so rebinding the
        // same URL skips the reload, while a different URL loads the new one and updates the tag.
        if (holder.previewView.tag == null || holder.previewView.tag != itemData.prePic) {
            ImageLoader.loadImage(holder.previewView, itemData.prePic, ImageRequest.CacheChoice.DEFAULT)
            holder.previewView.tag = itemData.prePic
        }

        IKLog.debug("selectedPosition == position : %b", selectedId == itemData.id)

        // INVISIBLE keeps the mark's space, so the cell layout is the same whether it is selected
        // or not.
        holder.selectedView.visibility = if (selectedId == itemData.id) View.VISIBLE else View.INVISIBLE

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The position captured at bind time goes along with the item's id, picture and
                // name to the preview.
                DMGT.openRoomBgPreview(getContext() as CyvoZoBaseActivity, itemData.id, itemData.bgPic, itemData.name, position)

                val track = TrackLiveBackgroundThumbnailClick()
                // The tracker takes the background id as a string.
                track.background_id = itemData.id.toString()
                Trackers.getTracker().trackEvent(track)
            }
        })
    }

    /**
     * One background cell: its name, its thumbnail and the mark shown on the selected one.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.room_bg_item_name)
        val previewView: SimpleDraweeView = itemView.findViewById(R.id.room_bg_item_preview)
        val selectedView: View = itemView.findViewById(R.id.room_bg_item_selected)
    }
}
