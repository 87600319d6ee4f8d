/*
 * Screen that shows room backgrounds in a three-column grid with pull-to-refresh and load-more at
 * the bottom. onLoad reads the live id and the selected background id, wires the views and
 * attaches the presenter. markReady, which pull-to-refresh also calls, loads the first page.
 * Stopping a scroll on the last item calls getMore, which sends loadedCount as the record id.
 * hasMore, loadingMore and loadedCount are kept in step by the presenter callbacks. An OK result
 * from the preview marks the chosen item and posts it as a RoomBgShowEvent.
 */
package com.quavatro.cyvozo.business.audio.background.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh
import com.quavatro.cyvozo.base.ui.refresh.TabAwareRefreshHandler
import com.quavatro.cyvozo.business.audio.background.RoomBgContract
import com.quavatro.cyvozo.business.audio.background.presenter.RoomBgPresenter
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar
import com.quavatro.cyvozo.logger.IKLog
import com.quavatro.cyvozo.mechanism.event.RoomBgShowEvent
import de.greenrobot.event.EventBus
import `in`.srain.cube.views.ptr.PtrFrameLayout

class RoomBackgroundListView(context: Context) : CyvoZoBaseView(context), RoomBgContract.View2 {

    private var recyclerView: RecyclerView? = null
    private var adapter: RoomBgAdapter? = null
    private var refreshLayout: InkePullToRefresh? = null

    /**
     * Sent as the record id of the next page; it is reset by each first-page result and grows with
     * each appended page.
     */
    private var loadedCount = 0 // 已经加载的背景数

    private val context: Context = context
    private val presenter: RoomBgContract.Presenter = RoomBgPresenter()
    private var liveId: String = ""
    private var hasMore: Boolean = true
    /**
     * Holds whether the previous scroll state was idle and is rewritten after every state change.
     */
    private var idle: Boolean = true
    private var loadingMore: Boolean = false

    override fun onLoad() {
        super.onLoad()
        liveId = viewParam.extras.getString("key_live_id")
        // Bundle.getInt gives 0 when the key is absent, so then only an item with id 0 would show
        // as selected.
        var selectedBgId = viewParam.extras.getInt("key_selected_bg_id")

        setContentView(R.layout.audio_room_background)

        val titleBar = findViewById(R.id.titlebar) as GlobalTitleBar
        titleBar.setTitle("房间背景")
        titleBar.setOnClick(object : GlobalTitleBar.BackClickListener {
            override fun onBackClick() {
                (getContext() as CyvoZoBaseActivity).finish()
            }
        })
        refreshLayout = findViewById(R.id.pull_refresh) as InkePullToRefresh
        refreshLayout?.let {
            it.setPtrHandler(object : TabAwareRefreshHandler(getContext(), it) {
                // A pull-to-refresh reloads the first page.
                override fun onRefreshBegin(frame: PtrFrameLayout) {
                    markReady()
                }
            })
        }
        recyclerView = findViewById(R.id.grid_items) as RecyclerView
        recyclerView?.layoutManager = GridLayoutManager(context, 3)
        adapter = RoomBgAdapter(context)
        // The adapter uses positions as ids, so ids stay stable only while items are appended.
        adapter?.setHasStableIds(true)
        adapter?.setSelectedId(selectedBgId)
        recyclerView?.adapter = adapter

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val layoutManager = recyclerView.layoutManager as GridLayoutManager

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && idle) {
                    // dragging started from idle: nothing to load
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    val totalItemCount = layoutManager.itemCount
                    // Loads only when the last visible item is the last item. With 24 items and
                    // last visible position 23, 24 − 23 = 1 and getMore runs; at position 22 the
                    // gap is 2 and nothing runs.
                    if (hasMore && !loadingMore && totalItemCount - lastVisibleItem == 1) {
                        // to the bottom
                        getMore()
                    }
                }
                idle = newState == RecyclerView.SCROLL_STATE_IDLE
            }
        })

        // Attached after the views exist, because the presenter callbacks touch the adapter and
        // the refresh layout.
        presenter.attachView(this)
    }

    override fun markReady() {
        super.markReady()
        // The first page is requested from offset 0; showBgList resets the count when it arrives.
        presenter.loadBgList(liveId, 12)
    }

    fun getMore() {
        IKLog.debug("getMore")
        // Set before the request so that further idle stops at the bottom send no duplicate
        // request until appendBgList or showError clears it.
        loadingMore = true
        presenter.loadMoreBgList(liveId, 12, loadedCount)
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {

        // Only an OK result with request code 12 is handled; a missing position extra selects
        // position 0.
        if (12 == requestCode && Activity.RESULT_OK == resultCode) {
            var selectedPosition = data?.getIntExtra("key_bg_preview_position", 0)

            adapter?.setSelectedPosition(selectedPosition!!)
            // Posts the item at the chosen position so other subscribers can show it as the room
            // background.
            EventBus.getDefault().post(RoomBgShowEvent(adapter?.getItem(selectedPosition!!)))
        }
    }

    override fun showBgList(list: List<RoomBgInfo>) {
        adapter?.setData(list)
        // Ends the pull-to-refresh animation that markReady may have started.
        refreshLayout?.stopRefresh()
        // After this reset the count equals the first page size.
        loadedCount = 0
        loadedCount += list.size
    }

    override fun appendBgList(list: List<RoomBgInfo>) {
        adapter?.addData(list)
        loadedCount += list.size
        // Cleared so that the next scroll to the bottom can fetch another page.
        loadingMore = false
    }

    override fun showError(msg: String) {
        ToastUtil.show(msg)
        refreshLayout?.stopRefresh()
        // Clearing loadingMore here lets a later scroll retry after a failed load-more.
        loadingMore = false
    }

    override fun setLast(isLast: Boolean) {
        // Once the last page is reported, scrolling loads nothing more until a first-page reload
        // sets this flag again.
        hasMore = !isLast
    }
}
