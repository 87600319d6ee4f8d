/*
 * Drives the notification screen: refresh fetches the first page from offset 0, loadMore fetches
 * the next page from the stored offset, and switchNotify toggles one user. Responses are observed
 * on the Android main thread and handed to the attached view, which setView must supply first, or
 * results are dropped. offset counts users received so far, total is the server's count, and
 * hasMore compares the two.
 */
package com.quavatro.cyvozo.business.main.notification.presenter

import com.quavatro.cyvozo.business.main.notification.NotifyContract
import com.quavatro.cyvozo.business.main.notification.model.NotifyApi

class NotifyPresenter {

    private var view: NotifyContract.NotifyView? = null
        private set
    // 偏移量
    private var offset: Int = 0
    // 总数据量
    private var total: Int = 0

    private var pageSize = 20

    fun getView(): NotifyContract.NotifyView? {
        return view
    }

    fun setView(view: NotifyContract.NotifyView) {
        this.view = view
    }

    fun setOffset(offset: Int) {
        this.offset = offset
    }

    fun getOffset(): Int {
        return offset
    }

    fun setTotal(total: Int) {
        this.total = total
    }

    /**
     * With total 45 and pages of 20, offset goes 20 then 40, so this is true; after a last page of
     * 5 the offset is 45 and it turns false.
     */
    fun hasMore(): Boolean {
        return total > offset
    }

    /**
     * 拉取通知列表
     */

    fun refresh() {
        offset = 0
        NotifyApi.fetchNotifyList(offset, pageSize)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { rsp ->
                    if (!rsp.success) {
                        view?.onError(rsp.errorMessage ?: "请求失败")
                        return@subscribe
                    }
                    // A success flag with no body is still reported as an error.
                    val data = rsp.resultEntity ?: let {
                        view?.onError(rsp.errorMessage ?: "请求失败")
                        return@subscribe
                    }
                    view?.onDataLoaded(data.users)
                    setTotal(data.total)
                    // offset was reset to 0, so a 20-user first page moves it to 20; a missing
                    // users list counts as 0 and leaves the offset unchanged.
                    setOffset(offset + (data.users?.size ?: 0))
                }
    }

    /**
     * 加载更多
     */

    fun loadMore() {
        NotifyApi.fetchNotifyList(offset, pageSize)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { rsp ->
                    if (!rsp.success) {
                        view?.onError(rsp.errorMessage ?: "请求失败")
                        return@subscribe
                    }
                    val data = rsp.resultEntity ?: let {
                        view?.onError(rsp.errorMessage ?: "请求失败")
                        return@subscribe
                    }
                    view?.onMoreDataLoaded(data.users)
                    setTotal(data.total)
                    setOffset(offset + (data.users?.size ?: 0))

                }
    }

    /**
     * 打开关闭直播通知
     */

    fun switchNotify(uid: Int, enable: Boolean) {
        NotifyApi.switchNotify(uid, enable)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { rsp ->
                    if (!rsp.success) {
                        view?.onSwitchResult(false, rsp.errorMessage ?: "请求失败")
                        return@subscribe
                    }
                    val data = rsp.resultEntity ?: let {
                        view?.onSwitchResult(false, rsp.errorMessage ?: "请求失败")
                        return@subscribe
                    }
                    // A delivered body can still report failure through its own isSuccess and
                    // error_msg.
                    view?.onSwitchResult(data.isSuccess, data.error_msg ?: "请求失败")
                }

    }

}
