package com.quavatro.cyvozo.business.audio.club.service

import android.content.Intent
import android.os.Bundle

import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity
import com.quavatro.cyvozo.business.main.ui.MainActivity
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager

/**
 * Target of the notification tap. It only forwards to another screen.
 */
class DispatcherActivity : CyvoZoBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Go to the main screen while the room is shown as a floating view, otherwise back to the room
        if (FloatingViewManager.getInstance().isVisible) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, AudioRoomActivity::class.java))
        }

        // Finished at once so it never stays on the back stack.
        finish()
    }
}
