/*
 * Saves a bitmap to the given path when subscribed, then emits that path once and completes. The
 * save runs synchronously on whatever thread the subscriber chose, so callers pick that thread
 * with subscribeOn.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui

import android.graphics.Bitmap

import com.quavatro.cyvozo.logger.IKLog
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils

import rx.Observable
import rx.Subscriber

internal class SaveBitmapOnSubscribe(
    private val fileName: String,
    private val bitmap: Bitmap
) : Observable.OnSubscribe<String> {

    companion object {
        private const val TAG = "UploadAuthActivity"
    }

    override fun call(it: Subscriber<in String>) {
        subscribeAndSave(it)
    }

    private fun subscribeAndSave(it: Subscriber<in String>) {
        IKLog.info(TAG, "saveBitmap1: $it")

        BitmapUtils.saveBitmap(fileName, bitmap)
        it.onNext(fileName)
        it.onCompleted()
    }

}
