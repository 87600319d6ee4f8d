/*
 * Progress listener that ignores every progress update it receives.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui

import com.quavatro.cyvozo.mechanism.http.ImageUploader

internal object NoOpProgressListener : ImageUploader.ProgressListener {
    override fun onProgress(progress: Int) {}
}
