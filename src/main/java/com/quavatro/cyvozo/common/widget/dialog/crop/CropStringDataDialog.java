/*
 * Dialog whose whole content is a CropStringDataView; the view gets a reference back to this
 * dialog and builds its children before becoming the content.
 */
package com.quavatro.cyvozo.common.widget.dialog.crop;

import android.content.Context;

import com.quavatro.cyvozo.common.widget.crop.CropStringDataView;

public class CropStringDataDialog extends CropBaseDialog {

    private CropStringDataView dataView = new CropStringDataView(getContext());

    public CropStringDataDialog(Context context) {
        super(context);
        dataView.setDialog(this);
        dataView.initViews();
        setContentView(dataView);
    }

}
