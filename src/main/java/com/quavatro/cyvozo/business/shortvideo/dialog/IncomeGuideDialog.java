/*
 * Income guide dialog that is built fully in its constructor. It sets the layout, binds the close
 * icon to a listener that dismisses, and binds the "more" button to one that opens the guide link
 * and then dismisses.
 */
package com.quavatro.cyvozo.business.shortvideo.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

public class IncomeGuideDialog extends CommonDialog {

    public IncomeGuideDialog(Context context) {
        super(context);
        this.setContentView(R.layout.dialog_income_guide);
        ImageView close = (ImageView) findViewById(R.id.close);
        Button clickMore = (Button) findViewById(R.id.income_guide_more);
        close.setOnClickListener(new IncomeGuideDialog$1(this));
        clickMore.setOnClickListener(new IncomeGuideDialog$2(this, context));
    }
}
