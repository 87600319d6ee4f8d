/*
 * Callbacks through which the dialog receives a loaded link list and the result of a link action.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkdialog;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public interface AudioLinkListView {

    public void showLinkList(AudioLinkListModel model);
    public void showResult(BaseModel model);
}
