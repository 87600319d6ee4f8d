/*
 * A dialog that cannot be dismissed with the back key and asks the user to confirm fast-sending
 * one gift. showGift fills the icon, name and price and remembers the gift. The confirm button
 * saves the checkbox state to a boolean cache. Then, only if a listener is set, it sends a
 * tracking event and passes the remembered gift to the listener before dismissing. Cancel only
 * dismisses. setListener and showGift must be called before confirm for the callback to fire.
 */
package com.cyvozo.gift.shortcutgiftwall.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.cyvozo.gift.R
import com.cyvozo.gift.giftwall.delegate.model.GiftModel
import com.cyvozo.gift.shortcutgiftwall.ShortcutConstants
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory
import com.quavatro.cyvozo.mechanism.image.ImageLoader2
import com.quavatro.cyvozo.mechanism.track.Trackers
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftFastSend

/**
 * 快速赠送礼物LayoutDialog
 */
class ShortcutGiftWallViewDialog(context: Context, creatorId: Int, liveId: String) : CommonDialog(context), View.OnClickListener {

    private lateinit var btnCancel: Button
    private lateinit var btnConfirm: Button
    private lateinit var giftCheckBox: CheckBox
    private var listener: OnConfirmListener? = null

    private lateinit var giftIcon: SimpleDraweeView
    private lateinit var giftNameView: TextView
    private lateinit var giftPriceView: TextView
    private var currentGift: GiftModel? = null
    /**
     * Defaults to false. It is written with the checkbox state on every confirm, whether or not a
     * listener is set.
     */
    private val giftWallPrefs = LocalCacheFactory.createBooleanCache(ShortcutConstants.GiftWallConfig.cacheKey(), false)
    private var creatorId: Int = 0
    private var liveId: String = ""

    interface OnConfirmListener {
        fun onConfirm(g: GiftModel)
    }

    init {
        setContentView(R.layout.short_giftwall_layout)
        // The dialog closes only through the cancel or confirm buttons.
        setCancelable(false)
        this.creatorId = creatorId
        this.liveId = liveId


        btnCancel = findViewById(R.id.btn_cancel) as Button
        btnCancel.setOnClickListener(this)

        btnConfirm = findViewById(R.id.btn_confirm) as Button
        btnConfirm.setOnClickListener(this)

        giftCheckBox = findViewById(R.id.short_giftwall_gift_cb) as CheckBox
        // The checkbox starts checked on each new dialog; it is not restored from giftWallPrefs.
        giftCheckBox.isChecked = true

        giftIcon = findViewById(R.id.img_gift_icon) as SimpleDraweeView
        giftNameView = findViewById(R.id.short_giftwall_gift_name) as TextView
        giftPriceView = findViewById(R.id.short_giftwall_gift_price) as TextView
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_cancel -> {
                dismiss()
            }
            R.id.btn_confirm -> {
                // Saved before the listener check, so the choice persists even when no callback
                // runs.
                giftWallPrefs.set(giftCheckBox.isChecked)
                // Without a listener, no tracking event is sent. The callback also needs showGift
                // to have set currentGift first.
                if (listener != null) {
                    trackFastSend(giftCheckBox.isChecked)
                    currentGift?.let {
                        listener!!.onConfirm(it)
                    }
                }
                dismiss()
            }
        }
    }

    fun showGift(gift: GiftModel?) {
        gift?.let {
            currentGift = it
            // Same image choice as ShortcutContinueView.loadGiftImage: a level match wins, and
            // otherwise the level-1 entry is used.
            when (it.dyna) {
                0 -> {
                    if (!TextUtils.isEmpty(it.image)) {
                        ImageLoader2.displayBannerDp(it.image, giftIcon, 0, 50, 50)
                    }
                }
                1 -> {
                    var imageUrl: String = ""
                    // When dyna is 1, giftDynamics must be non-null, or !! throws a
                    // NullPointerException.
                    for (giftDynamic in it.giftDynamics!!) {
                        if (it.level_info.giftLevel == giftDynamic.level) {
                            imageUrl = giftDynamic.image
                        } else {
                            if (imageUrl.length == 0 && giftDynamic.level == 1) {
                                imageUrl = giftDynamic.image
                            }
                        }
                    }

                    if (imageUrl.length > 0) {
                        ImageLoader2.displayBannerDp(imageUrl, giftIcon, 0, 50, 50)
                    }
                }
            }
            giftNameView.text = it.name
            // The price is shown as gold's plain toString, with no formatting.
            giftPriceView.text = it.gold.toString()
        }
    }

    fun setListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    /**
     * status is "1" when the checkbox is checked and "0" otherwise; nothing is sent while
     * currentGift is null.
     */
    fun trackFastSend(isBinding: Boolean) {
        currentGift?.let {
            val data = TrackGiftFastSend().apply {
                live_id = liveId.toString()
                live_uid = creatorId.toString()
                gift_id = it.id.toString()
                if (isBinding) {
                    status = "1"
                } else {
                    status = "0"
                }
            }
            Trackers.sendTrackData(data)
        }
    }

}
