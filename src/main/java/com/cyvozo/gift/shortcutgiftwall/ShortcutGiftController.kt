/*
 * Loads one shortcut gift for a live room when a server switch allows it, and sends gifts from a
 * confirm dialog and two press-and-hold continue views. start() fetches the gift list, keeps only
 * a successful non-empty response and stores its first gift in shortcutGift. It then posts that
 * gift as a ShortcutGiftEvent and pushes it to the dialog if one exists. Every send goes through
 * sendGift, which records sentGift and comboCode for sendContinueGiftEnd and hands a GiftSendParam
 * to the callback. destroy() undoes start(): it cancels the request, dismisses the dialog and
 * unregisters from EventBus.
 */
package com.cyvozo.gift.shortcutgiftwall

import android.content.Context
import android.os.Handler
import android.view.View
import com.cyvozo.gift.bizcontrol.VasSonicResourceManager
import com.cyvozo.gift.giftwall.config.GiftWallTypes
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel
import com.cyvozo.gift.giftwall.delegate.model.GiftModel
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftNetApi
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam
import com.cyvozo.gift.giftwall.event.RoomGiftWallUpdate
import com.cyvozo.gift.shortcutgiftwall.view.ContinueSendListener
import com.cyvozo.gift.shortcutgiftwall.view.ShortcutContinueView
import com.cyvozo.gift.shortcutgiftwall.view.ShortcutGiftWallViewDialog
import com.quavatro.cyvozo.base.utils.log.Logger
import com.quavatro.cyvozo.network.http.response.ObjectResponse
import de.greenrobot.event.EventBus
import rx.Observable
import rx.Subscription

class ShortcutGiftController(
        private val context: Context,
        private val creatorId: Int,
        private val liveId: String,
        private val liveType: String,
        private val callback: ShortcutGiftWallCallback) {

    /**
     * Built lazily by showDialog and then reused.
     */
    private var dialog: ShortcutGiftWallViewDialog? = null

    /**
     * Held so destroy can unsubscribe a request still in flight.
     */
    private var giftSubscription: Subscription? = null


    // 最近一次发送的礼物
    private var sentGift: GiftModel? = null
    // 快捷礼物
    var shortcutGift: GiftModel? = null
    // 其他礼物
    private var continueGift: GiftModel? = null
    // 服务端快捷礼物开关
    private var serverShowShortcut: Int = 0

    /**
     * Shared by every send in one combo. Any send with a seq other than 2 sets it to the current
     * millis, and sendContinueGiftEnd reads it. A seq 2 send and the later end call therefore
     * carry the code of the send that opened the run.
     */
    private var comboCode: String = ""


    fun start() {
        // Loads first, then registers; the isRegistered check keeps a repeated start() from
        // registering twice.
        loadGiftData2()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun onResume() {
    }

    fun onPause() {
    }

    fun destroy() {
        giftSubscription?.unsubscribe()
        giftSubscription = null
        firstContinueView?.cancelProgress()
        continueGiftView?.cancelProgress()
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun loadGiftData2() {
        // With no entry, or a show_id other than 1, nothing is requested and shortcutGift stays
        // null. The continue views' sends then do nothing.
        if (VasSonicResourceManager.getInstance().shortCutGiftWallEntry != null) {
            // 服务端开关，取值为1时加载快捷礼物
            serverShowShortcut = VasSonicResourceManager.getInstance().shortCutGiftWallEntry.show_id
            Logger.debug("loadGiftData() mServerOpenShortcut = %s", serverShowShortcut)
            if (serverShowShortcut == 1) {
                // Runs only for a configured bz_type with a successful response holding at least
                // one gift, because FirstGiftMapper relies on the filter placed before it.
                giftSubscription = requestShortcutGifts(creatorId, liveId, liveType)
                        .filter(ValidGiftListFilter)
                        .map(FirstGiftMapper)
                        .subscribe{ giftModel: GiftModel ->
                            Logger.debug("loadGiftData() giftModel=%s", giftModel)
                            shortcutGift = giftModel
                            EventBus.getDefault().post(ShortcutGiftEvent(1, giftModel))

                            // The dialog may not exist yet; createDialog shows shortcutGift
                            // itself, so the gift reaches the dialog in either order.
                            refreshDialogGift()
                        }
            }
        }
    }

    private fun refreshDialogGift() {
        dialog?.showGift(shortcutGift)
    }

    fun showDialog() {
        if (dialog == null) {
            createDialog()
        }
        if (dialog?.isShowing == false) {
            dialog?.show()
        }
    }

    private fun createDialog() {
        dialog = ShortcutGiftWallViewDialog(context, creatorId, liveId)
        dialog?.setListener(object : ShortcutGiftWallViewDialog.OnConfirmListener {
            override fun onConfirm(giftModel: GiftModel) {
                // Type 1 is sent as a combo start (seq 1, new comboCode) and its end is reported
                // 1500 ms later. Every other type is a single send with seq 0.
                when (giftModel.type) {
                    0, 2, 5 ->
                        sendGift(giftModel, 0)

                    1 -> {
                        sendGift(giftModel, 1)
                        // 延迟结束连送
                        Handler().postDelayed({ sendContinueGiftEnd() }, 1500)
                    }
                    else ->
                        sendGift(giftModel, 0)
                }
            }
        })
        if (shortcutGift != null) {
            dialog?.showGift(shortcutGift)
        }
    }

    private var firstContinueView: ShortcutContinueView? = null
    /**
     * Start sends shortcutGift as seq 1, which opens a new comboCode. Stop sends seq 2 under that
     * same code, and timeout ends the combo and restores the icon. For example, a start at millis
     * 1000 followed by a stop gives two sends with comboCode "1000", and the end request carries
     * "1000" too.
     */
    fun bindContinueView(shortcutContinueView: ShortcutContinueView) {
        firstContinueView = shortcutContinueView
        shortcutContinueView.shortcut_continue_progress.setContinueSendListener(
                object : ContinueSendListener {

                    override fun onContinueStart() {
                        Logger.debug("onClickSendFirstGift() ")
                        sendGift(shortcutGift, 1)
                    }

                    override fun onContinueStop() {
                        Logger.debug("onClickSendContinueGift() ")
                        sendGift(shortcutGift, 2)
                    }

                    override fun onContinueTimeout() {
                        Logger.debug("onFastCountDownOver() ")
                        sendContinueGiftEnd()
                        shortcutContinueView.showIcon()
                    }
                })
    }

    fun resetContinueView() {
        firstContinueView?.cancelProgress()
        firstContinueView?.showIcon()
    }

    /**
     * Reports only once something has been sent, using the last sent gift's id and comboCode,
     * whichever view or dialog sent it.
     */
    private fun sendContinueGiftEnd() {
        Logger.debug("continueGiftEnd() ")
        val param = ReqContinueGiftEndParam()
        if (callback != null && sentGift != null) {
            param.gift_id = sentGift!!.id
            param.combo_code = comboCode
            callback.sendContinueGiftEnd(param)
        }
    }

    private var continueGiftView: ShortcutContinueView? = null

    /**
     * Only stop sends, always as seq 2, so it reuses whatever comboCode the previous non-2 send
     * set. Timeout hides the view instead of ending a combo.
     */
    fun bindContinueGiftView(shortcutContinueView: ShortcutContinueView, continueGift: GiftModel?) {
        this.continueGift = continueGift
        continueGiftView = shortcutContinueView
        continueGiftView?.shortcut_continue_progress?.setContinueSendListener(object : ContinueSendListener {
            override fun onContinueStart() {
            }

            override fun onContinueStop() {
                Logger.debug("onClickSendGift() ")
                if (this@ShortcutGiftController.continueGift != null) {
                    sendGift(this@ShortcutGiftController.continueGift, 2)
                }
            }

            override fun onContinueTimeout() {
                shortcutContinueView.visibility = View.GONE
            }
        })
    }

    fun sendGift(model: GiftModel?, seq: Int) {
        // A null model, such as shortcutGift before it loads, is ignored.
        if (model != null) {
            sentGift = model
            if (seq != 2) {
                comboCode = System.currentTimeMillis().toString()
            }
            Logger.debug("发送:sendGift: %s， mCombo_code=%s", model, comboCode)
            // gt comes from bag_item. If bag_item is null or num is below 0, gt is 0, and tp 1
            // with num 0 also gives 0. tp 1 with num above 0 gives 3, and any other tp with num 0
            // or more gives 4. For example, tp 1 with num 5 gives 3, while tp 2 with num 0 gives
            // 4.
            var gt = 0
            if (model!!.bag_item != null && model!!.bag_item.num >= 0) {
                if (model.bag_item.tp == 1 && model.bag_item.num == 0) {
                    gt = 0
                } else if (model.bag_item.tp == 1) {
                    gt = 3
                } else {
                    gt = 4
                }
            }
            val bz_type = GiftWallTypes.getTypeCode("gift_wall_room")
            callback.sendGift2(GiftSendParam(model.id, model.name, model.type, 1, 1, seq, gt, comboCode, bz_type))
        }
    }

    private fun requestShortcutGifts(creatorId: Int,
                                     liveId: String,
                                     liveType: String): Observable<ObjectResponse<GiftListModel>> {
        // The loop does not stop at a match, so the last bz_types entry whose live_type equals
        // liveType wins. With no match, no entry or no conf, bz_type stays 0, and an observable
        // that never emits is returned instead of a request.
        var bz_type = 0
        val entry = VasSonicResourceManager.getInstance().shortCutGiftWallEntry
        if (entry != null) {
            val configModel = entry.conf
            if (configModel != null && configModel.bz_types != null) {
                for (item in configModel.bz_types) {
                    Logger.debug("server.live_type=%s, liveType=%s", item.live_type, liveType)
                    if (item.live_type == liveType) {
                        bz_type = item.bz_type
                    }
                }
            }
        }
        return if (bz_type == 0) Observable.create(EmptyGiftListSubscribe) else GiftNetApi.fetchLiveRoomGifts(bz_type, creatorId, liveId)
    }

    /**
     * EventBus delivers onEventMainThread on the main thread. Only tp 62 for the held gift's id is
     * handled; level_info's level and experience are copied into shortcutGift in place before the image
     * reloads.
     */
    fun onEventMainThread(event: RoomGiftWallUpdate) {
        Logger.debug("RoomGiftWallUpdate event=%s", event)
        when (event.tp) {
            62 -> if (shortcutGift != null) {
                if (event.shortcutGiftModel != null && event.shortcutGiftModel.id == shortcutGift!!.id) {
                    shortcutGift!!.level_info.giftLevel = event.shortcutGiftModel.level_info.giftLevel
                    shortcutGift!!.level_info.fullLevelExp = event.shortcutGiftModel.level_info.fullLevelExp
                    shortcutGift!!.level_info.curLevelExp = event.shortcutGiftModel.level_info.curLevelExp
                    firstContinueView?.loadGiftImage(shortcutGift)
                }
            }
        }
    }
}
