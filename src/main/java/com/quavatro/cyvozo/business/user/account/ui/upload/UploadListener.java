/*
 * Callback reporting, through one boolean, whether an upload succeeded.
 */
package com.quavatro.cyvozo.business.user.account.ui.upload;

public interface UploadListener {
    public void onUploadFinished(boolean success);
}
