/*
 * Sends first-page and next-page gift-record requests through the shared GiftRecordManager and
 * delivers each result to an HttpCallback on the Android main thread. onRecordsLoaded pairs the
 * fetchFirstPage stream with a RefreshSubscriber, and onMoreRecordsLoaded pairs fetchNextPage with
 * a LoadMoreSubscriber. Each subscriber turns a response or an error into a single
 * listener.onResponse call. startId and hasMore are public mutable fields that callers can read
 * between page loads.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.model

import com.quavatro.cyvozo.business.commercial.giftrecord.base.GiftRecordCallbacks
import com.quavatro.cyvozo.business.commercial.giftrecord.entity.GiftRecordListModel
import com.quavatro.cyvozo.business.commercial.giftrecord.model.manager.GiftRecordManager
import com.quavatro.cyvozo.mechanism.http.HttpCallback
import com.quavatro.cyvozo.network.http.ResponseCodes
import com.quavatro.cyvozo.network.http.response.ObjectResponse
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

class GiftRecordModelImp : GiftRecordCallbacks.GiftRecordResponseCallback {

    /**
     * The fragment reads this as the start_id of a load-more request; it starts at 0, the value
     * the request layer documents as a first request.
     */
    var startId = 0
    var hasMore = false

    override fun onRecordsLoaded(listener: HttpCallback<GiftRecordListModel>, capital_type: Int, city_code: Int, start_id: Int) {
        // observeOn moves the subscriber callbacks onto the main thread, so the listener can
        // update views directly.
        GiftRecordManager.instanceHolder.value.fetchFirstPage(capital_type, city_code, start_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RefreshSubscriber(listener))
    }

    override fun onMoreRecordsLoaded(listener: HttpCallback<GiftRecordListModel>, capital_type: Int, city_code: Int, start_id: Int) {
        GiftRecordManager.instanceHolder.value.fetchNextPage(capital_type, city_code, start_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LoadMoreSubscriber(listener))
    }

    /**
     * Maps one response to one listener call: onNext forwards to handleResponse, onError reports
     * null data with code -1, and completion does nothing.
     */
    class RefreshSubscriber(private val listener: HttpCallback<GiftRecordListModel>) : Subscriber<ObjectResponse<GiftRecordListModel>>() {
        override fun onCompleted() {

        }

        override fun onNext(o: ObjectResponse<GiftRecordListModel>?) {
            handleResponse(o!!)
        }

        override fun onError(e: Throwable?) {
            listener.onResponse(null, -1)
        }


        /**
         * Success needs both isSuccess and non-null data, and then the server errorCode goes
         * through ResponseCodes.toKnownCode. Any other case, such as a success flag with null
         * data, reports null and -1, the same result as onError.
         */
        fun handleResponse(rspInkeDefault: ObjectResponse<GiftRecordListModel>) {
            if (rspInkeDefault.isSuccess && rspInkeDefault.data != null) {
                listener.onResponse(rspInkeDefault.data, ResponseCodes.toKnownCode(rspInkeDefault.errorCode))
            } else {
                listener.onResponse(null, -1)
            }
        }
    }

    /**
     * Handles responses the same way as RefreshSubscriber and is the subscriber for the next-page
     * stream.
     */
    class LoadMoreSubscriber(private val listener: HttpCallback<GiftRecordListModel>) : Subscriber<ObjectResponse<GiftRecordListModel>>() {
        override fun onCompleted() {

        }

        override fun onNext(o: ObjectResponse<GiftRecordListModel>?) {
            handleResponse(o!!)
        }

        override fun onError(e: Throwable?) {
            listener.onResponse(null, -1)
        }

        /**
         * Same rule as the refresh path: non-null data with isSuccess is forwarded with a mapped
         * code, and everything else becomes null and -1.
         */
        fun handleResponse(rspInkeDefault: ObjectResponse<GiftRecordListModel>) {
            if (rspInkeDefault.isSuccess && rspInkeDefault.data != null) {
                listener.onResponse(rspInkeDefault.data, ResponseCodes.toKnownCode(rspInkeDefault.errorCode))
            } else {
                listener.onResponse(null, -1)
            }
        }
    }
}
