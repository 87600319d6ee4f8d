/*
 * Variant of the search cell that changes only the list-type string, to "selection"; its
 * isRecordable override returns true, as the base does.
 */
package com.quavatro.cyvozo.business.room.acco.ui.cell;

import android.content.Context;

public class AccoRecommendCell extends AccoSearchCell {

    public AccoRecommendCell(Context context) {
        super(context);
    }

    @Override
    protected String getLogListType() {
        return "selection";
    }

    @Override
    protected boolean isRecordable() {
        return true;
    }
}
