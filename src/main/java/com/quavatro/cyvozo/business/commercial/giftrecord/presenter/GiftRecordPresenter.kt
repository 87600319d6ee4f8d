/*
 * Connects a gift record list view to a model that fetches pages over HTTP. The constructor
 * attaches the view and registers this presenter with it, so the view can call loadPage and
 * loadRecords. loadPage loads the first or refreshed page, and loadRecords appends more pages
 * while the model still reports more. Paging state (hasMore, startId) is stored on the model,
 * which must be a GiftRecordModelImp, and only a non-empty response updates it. Each view call is
 * guarded because the view may be null when a response arrives.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.presenter

import com.cyvozo.gift.base.BasePresenter
import com.quavatro.cyvozo.base.utils.log.Logger
import com.quavatro.cyvozo.business.commercial.giftrecord.base.GiftRecordCallbacks
import com.quavatro.cyvozo.business.commercial.giftrecord.entity.GiftRecordListModel
import com.quavatro.cyvozo.business.commercial.giftrecord.model.GiftRecordModelImp
import com.quavatro.cyvozo.mechanism.http.HttpCallback

class GiftRecordPresenter(mGiftRecordView: GiftRecordCallbacks.GiftRecordListView,
                          mGiftRecordModel: GiftRecordCallbacks.GiftRecordResponseCallback) : BasePresenter<GiftRecordCallbacks.GiftRecordListView>(), GiftRecordCallbacks.GiftRecordPresenter {

    /**
     * Always set from the constructor, but the casts below throw ClassCastException for any
     * implementation other than GiftRecordModelImp.
     */
    private val model: GiftRecordCallbacks.GiftRecordResponseCallback?

    init {
        this.model = mGiftRecordModel
        attachView(mGiftRecordView)
        mGiftRecordView.setPresenter(this)
    }

    override fun stop() {
    }

    override fun resume() {

    }

    override fun pause() {

    }

    /**
     * On every result, showLoading and then showEmpty run before the data is checked; the branches
     * below decide what follows.
     */
    override fun loadPage(capital_type: Int, isFirstLoad: Boolean, city_code: Int, start_id: Int) {
        model!!.onRecordsLoaded(object : HttpCallback<GiftRecordListModel> {
            override fun onResult(model: GiftRecordListModel?, errorType: Int) {
                Logger.debug("getPullData()----GiftRecordListModel= %s", model)
                if (view != null) {
                    view!!.showLoading()
                }

                if (view != null) {
                    view!!.showEmpty()
                }

                // A null model, a null list and an empty list all land here; the network error
                // shows only on a first load, and the paging state is left as it was.
                if (model == null || model.list == null || model.list.isEmpty()) {
                    Logger.debug("getPullData() data is empty.")

                    if (isFirstLoad) {
                        if (view != null) {
                            view!!.showNetworkError()
                        }
                    }

                } else {
                    Logger.debug("getPullData() data.size = " + model.list.size)
                    if (view != null) {
                        view!!.finishRefresh()
                    }

                    // The qualified this is needed because the callback parameter named model
                    // shadows the field. Example: a page with has_more = true and end_id = 340
                    // stores hasMore = true and startId = 340.
                    val giftRecordModelImp: GiftRecordModelImp = this@GiftRecordPresenter.model as GiftRecordModelImp
                    giftRecordModelImp.hasMore = model.has_more
                    giftRecordModelImp.startId = model.end_id

                    if (view != null) {
                        view!!.showRecords(model)
                    }

                }
            }

            // Only a first load touches the view on failure: the refresh ends and the loading
            // indicator is hidden. Later failures are silent.
            override fun onFailure() {
                if (isFirstLoad) {
                    if (view != null) {
                        view!!.finishRefresh()
                    }

                    if (view != null) {
                        view!!.hideLoading()
                    }
                }
            }
        }, capital_type, city_code, start_id)
    }

    /**
     * start_id comes from the caller, and the startId stored on the model is not read here.
     */
    override fun loadRecords(capital_type: Int, city_code: Int, start_id: Int) {
        val giftRecordModelImp: GiftRecordModelImp = model as GiftRecordModelImp
        // Returns without a request once a page reported no more records. Only non-empty responses
        // change hasMore, so an empty page keeps the earlier value.
        if (giftRecordModelImp.hasMore) {
            model.onMoreRecordsLoaded(object : HttpCallback<GiftRecordListModel> {
                override fun onResult(model: GiftRecordListModel?, errorType: Int) {
                    Logger.debug("getMoreData()----GiftRecordListModel= %s", model)
                    if (view != null) {
                        view!!.showLoading()
                    }

                    // An empty extra page appends nothing and leaves hasMore and startId
                    // unchanged, although showLoading was already called.
                    if (model == null || model.list == null || model.list.isEmpty()) {
                        Logger.debug("getMoreData() data is empty.")

                    } else {
                        Logger.debug("getMoreData() data.size = " + model.list.size)
                        val giftRecordModelImp: GiftRecordModelImp = this@GiftRecordPresenter.model as GiftRecordModelImp
                        giftRecordModelImp.hasMore = model.has_more
                        giftRecordModelImp.startId = model.end_id

                        if (view != null) {
                            view!!.appendRecords(model)
                        }

                    }
                }

                // Failures while loading more records leave the view and the paging state
                // untouched.
                override fun onFailure() {
                }
            }, capital_type, city_code, start_id)
        }
    }

}
