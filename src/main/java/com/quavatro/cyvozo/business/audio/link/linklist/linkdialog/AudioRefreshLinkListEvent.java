/*
 * Empty EventBus event that makes an attached link-list dialog reload its list.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkdialog;

import java.io.Serializable;

public class AudioRefreshLinkListEvent implements Serializable {
    public AudioRefreshLinkListEvent() {
    }
}
