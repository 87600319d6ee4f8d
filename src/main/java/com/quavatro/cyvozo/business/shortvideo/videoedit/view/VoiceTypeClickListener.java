/*
 * Reports a tapped voice type together with its item view.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view;

import android.view.View;

interface VoiceTypeClickListener {
    void onVoiceTypeClick(View view, VideoVoiceRecordView.VoiceType voiceType);
}
