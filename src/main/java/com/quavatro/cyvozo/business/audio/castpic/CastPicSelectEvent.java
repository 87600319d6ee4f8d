/*
 * Bus message a thumbnail cell posts when tapped; the picker uses the photo to mark the selection
 * and the cell to reset its check later.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PhotoItem;

public class CastPicSelectEvent {
    public PhotoItem photoInfo;
    public CastPicThumbnailCell cell;

    public CastPicSelectEvent(PhotoItem pi, CastPicThumbnailCell cell) {
        this.photoInfo = pi;
        this.cell = cell;
    }
}
