/*
 * Declares the gift record screen's contracts: a presenter that loads records, a view bound to
 * that presenter that shows them, and a callback that receives HTTP results. The endId, pageNum
 * and type parameters line up with the cursor fields of GiftRecordListModel.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.base

import com.cyvozo.gift.base.PresenterAware
import com.cyvozo.gift.base.PresenterLifecycle
import com.quavatro.cyvozo.business.commercial.giftrecord.entity.GiftRecordListModel
import com.quavatro.cyvozo.mechanism.http.HttpCallback

interface GiftRecordCallbacks {

interface GiftRecordPresenter : PresenterLifecycle {
  fun loadRecords(accessToken: Int, endId: Int, type: Int)
  fun loadPage(pageNum: Int, isFirst: Boolean, uid: Int, gifType: Int)
}

interface GiftRecordListView : PresenterAware<GiftRecordPresenter> {
  fun showRecords(data: GiftRecordListModel)
  fun appendRecords(data: GiftRecordListModel)
  fun showEmpty()
  fun showNetworkError()
  fun showLoading()
  fun hideLoading()
  fun finishRefresh()
}

interface GiftRecordResponseCallback {
  /**
   * Takes the cursor values alongside the typed HTTP callback for the first load.
   */
  fun onRecordsLoaded(callback: HttpCallback<GiftRecordListModel>, endId: Int, pageNum: Int,
                      type: Int)

  /**
   * Same parameters as onRecordsLoaded, for loads after the first.
   */
  fun onMoreRecordsLoaded(callback: HttpCallback<GiftRecordListModel>, endId: Int,
                          pageNum: Int, type: Int)
}
}
