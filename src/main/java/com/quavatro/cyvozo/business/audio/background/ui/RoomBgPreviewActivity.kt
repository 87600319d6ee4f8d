/*
 * Shows a preview of a room background whose image URL, name and id come from intent extras, and
 * reports the user's choice back to the launching screen. The title bar's back action returns
 * RESULT_CANCELED; confirm sends a tracking event carrying the id and returns RESULT_OK. Matching
 * slide transitions are applied on opening and on every finish.
 */
package com.quavatro.cyvozo.business.audio.background.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar
import com.quavatro.cyvozo.mechanism.track.Trackers
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveBackgroundOptClick

class RoomBgPreviewActivity : CyvoZoBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audio_room_background_preview)

        val bgUrl = intent.getStringExtra("key_bg_preview_bg_url")
        val bgName = intent.getStringExtra("key_bg_preview_name")
        // A missing id extra falls back to 0, so the tracking event would then report "0".
        val bgId = intent.getIntExtra("key_bg_preview_id", 0)

        val title = findViewById<GlobalTitleBar>(R.id.titlebar)
        val background = findViewById<SimpleDraweeView>(R.id.room_bg_preview_back)
        val bgNameTv = findViewById<TextView>(R.id.room_bg_preview_name)
        val confirmBtn = findViewById<Button>(R.id.room_bg_preview_confirm)

        title.setTitle("房间预览")
        title.setOnClick(object : GlobalTitleBar.BackClickListener {
            override fun onBackClick() {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        })

        background.setImageURI(bgUrl)
        bgNameTv.text = bgName
        confirmBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val trackLiveBackgroundOptClick = TrackLiveBackgroundOptClick()
                trackLiveBackgroundOptClick.background_id = bgId.toString()
                Trackers.getTracker().track(trackLiveBackgroundOptClick)

                // Returning the launching intent hands the same three extras back, so the caller
                // can read the chosen background from the result.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim)
    }

    override fun finish() {
        super.finish()
        // Running the exit slide here covers both the back and the confirm paths, since each ends
        // in finish().
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out)
    }
}
