/*
 * Dialog wrapping a CropUriDataView: the constructor wires and builds the view, then callers set a
 * type and a Uri, and setting the Uri starts loading at once.
 */
package com.quavatro.cyvozo.common.widget.dialog.crop;

import android.content.Context;
import android.net.Uri;

import com.quavatro.cyvozo.common.widget.crop.CropUriDataView;

public class CropUriDataDialog extends CropBaseDialog {
    /**
     * Field initializers run after super() returns, so getContext() already holds the
     * constructor's context here.
     */
    private CropUriDataView dataView = new CropUriDataView(getContext());

    public CropUriDataDialog(Context context) {
        super(context);
        dataView.setDialog(this);
        dataView.initViews();
        setContentView(dataView);
    }

    public void setDataType(int dataType) {
        dataView.setType(dataType);
    }

    /**
     * Loading starts here, so a type meant for this load must be set before this call.
     */
    public void setDataUri(Uri dataUri) {
        dataView.setData(dataUri);
        dataView.loadContent();
    }
}
