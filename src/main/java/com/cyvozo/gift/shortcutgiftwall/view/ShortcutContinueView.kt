/*
 * A composite view that shows either a circular countdown progress or the current gift's image in
 * the shortcut gift area. The constructor reads a radius and a text size from XML attributes,
 * falling back to dp defaults, and then inflates the layout. bindManager and bindGift register the
 * view with a ShortcutGiftController and show the progress, while showIcon swaps the progress out
 * for the icon. setVisibilityWithGift and loadGiftImage fill the icon from a GiftModel and end any
 * countdown before the visibility changes.
 */
package com.cyvozo.gift.shortcutgiftwall.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.cyvozo.gift.R
import com.cyvozo.gift.giftwall.delegate.model.GiftModel
import com.cyvozo.gift.shortcutgiftwall.ShortcutGiftController
import com.quavatro.cyvozo.base.utils.android.AndroidUnit
import com.quavatro.cyvozo.mechanism.image.ImageLoader2

class ShortcutContinueView : RelativeLayout {

    companion object {
        /**
         * Converted to pixels once, when the class loads, and truncated by toInt; for example, at
         * density 2.0 this gives 33 px.
         */
        private val defaultRadius: Int = AndroidUnit.DP.toPx(16.5f).toInt()
        private val defaultTextSize: Int = AndroidUnit.DP.toPx(10.0f).toInt()
    }

    private lateinit var mContentView: View
    /**
     * Not private, unlike the icon, so code outside this class can reach the progress directly.
     */
    lateinit var shortcut_continue_progress: CircleProgress
    private lateinit var shortcut_continue_icon: SimpleDraweeView
    private var radius: Float = 0f
    private var textSize: Float = 0f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShortcutContinueView)
        // getDimensionPixelOffset returns whole pixels; the value is stored as a Float because
        // setRadius is passed a Float.
        radius = typedArray.getDimensionPixelOffset(R.styleable.ShortcutContinueView_shortcut_radius, defaultRadius).toFloat()
        textSize = typedArray.getDimensionPixelOffset(R.styleable.ShortcutContinueView_shortcut_txtsize, defaultTextSize).toFloat()
        typedArray.recycle()
        // Must run after radius and textSize are read, because initView hands both to the progress
        // and its center drawer.
        initView()

    }

    private fun initView() {
        // attachToRoot is true, so the inflated children are added to this layout and the lookups
        // below search them.
        mContentView = LayoutInflater.from(context).inflate(R.layout.shortcut_continuesend_layout, this, true)
        shortcut_continue_progress = mContentView.findViewById(R.id.shortcut_continue_progress) as CircleProgress
        shortcut_continue_progress.setOnCenterDraw(ContinueSendCenterDrawer(context, R.drawable.fast_gift_btn, textSize))
        shortcut_continue_progress.setRadius(radius)
        shortcut_continue_icon = mContentView.findViewById(R.id.shortcut_continue_icon) as SimpleDraweeView
    }

    /**
     * 通过礼物墙控制器绑定连送view
     */
    fun bindManager(shortcutGiftWallManager: ShortcutGiftController) {
        shortcutGiftWallManager.bindContinueView(this)
        // Picks showAndFinish when a countdown is already running and showAndStart otherwise.
        // Either way the icon is hidden below, so the progress is the visible part.
        if (shortcut_continue_progress.isCountingDown()) {
            shortcut_continue_progress.showAndFinish()
        } else {
            shortcut_continue_progress.showAndStart()
        }
        shortcut_continue_icon.visibility = View.GONE
    }

    /**
     * 重置控件状态包括显示
     */
    fun resetState() {
        visibility = View.VISIBLE
        shortcut_continue_icon.visibility = View.GONE
        shortcut_continue_progress.showAndFinish()
    }

    fun bindGift(shortcutGiftWallManager: ShortcutGiftController, giftModel: GiftModel?) {
        visibility = View.VISIBLE
        shortcutGiftWallManager.bindContinueGiftView(this, giftModel)
        shortcut_continue_progress.show()

    }

    /**
     * 取消倒计时
     */
    fun cancelProgress() {
        shortcut_continue_progress.finishCountdown()
    }

    fun setVisibilityWithGift(visibility: Int, giftModel: GiftModel?) {
        when (visibility) {
            // Only VISIBLE loads the gift image; any other value skips loading but still ends the
            // countdown.
            View.VISIBLE ->
                loadGiftImage(giftModel)
        }
        shortcut_continue_progress.finishCountdown()
        setVisibility(visibility)
    }

    fun loadGiftImage(giftModel: GiftModel?) {
        giftModel?.let {
            val currGift = it
            // dyna 0 uses the gift's single image, dyna 1 picks from giftDynamics, and any other
            // value loads nothing.
            when (currGift.dyna) {
                0 -> {
                    if (!TextUtils.isEmpty(currGift.image)) {
                        var image: String = currGift.image
                        ImageLoader2.displayBannerDp(image, shortcut_continue_icon, 0, 50, 50)
                    }
                }
                1 -> {
                    var imageUrl: String = ""
                    // When dyna is 1, giftDynamics must be non-null, or !! throws a
                    // NullPointerException.
                    currGift.giftDynamics!!.let {
                        for (giftDynamic in it) {
                            // An entry matching the gift's level wins over the level-1 fallback.
                            // For example, with levels [1, 3] and giftLevel 3, level 1 is taken
                            // first and then overwritten by level 3. With giftLevel 5, the level-1
                            // image stays. If several entries match, the last one wins.
                            if (currGift.level_info.giftLevel == giftDynamic.level) {
                                imageUrl = giftDynamic.image
                            } else {
                                if (imageUrl.length == 0 && giftDynamic.level == 1) {
                                    imageUrl = giftDynamic.image
                                }
                            }
                        }
                    }

                    // With no usable URL the icon keeps whatever image it had before.
                    if (imageUrl.length > 0) {
                        ImageLoader2.displayBannerDp(imageUrl, shortcut_continue_icon, 0, 50, 50)
                    }
                }
            }
        }
    }

    /**
     * 显示出礼物图标
     */
    fun showIcon(){
        shortcut_continue_icon.visibility = View.VISIBLE
        shortcut_continue_progress.visibility = View.GONE
    }
}
