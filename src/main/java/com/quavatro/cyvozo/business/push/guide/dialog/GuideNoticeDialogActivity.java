/*
 * Hosts the guide notice dialog in a transparent activity: start launches it from any context,
 * onCreate builds and shows the dialog, and dismissing the dialog finishes the activity.
 */
package com.quavatro.cyvozo.business.push.guide.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;

public class GuideNoticeDialogActivity extends CyvoZoBaseActivity{

    public static void start(Context context) {
        Intent intent = new Intent(context,GuideNoticeDialogActivity.class);
        // A non-Activity context has no task to join, so the new-task flag is needed for the
        // launch.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityStarter.startActivity(context, intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmerseLayout();
        setContentView(R.layout.login_dialog_activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Dialog mGuideNoticeDialog = new GuideNoticeDialog(this);
        // Ties the activity's lifetime to the dialog so no empty transparent screen is left
        // behind.
        mGuideNoticeDialog.setOnDismissListener(dialog -> finish());
        mGuideNoticeDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key except Back, which goes to the default handling.
        if(keyCode!=KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
