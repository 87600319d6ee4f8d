/*
 * Progress listener whose onProgress discards every reported progress value.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui

import com.quavatro.cyvozo.mechanism.http.ImageUploader

internal object SilentProgressListener : ImageUploader.ProgressListener {
    override fun onProgress(progress: Int) {}
}
