/*
 * Shows one IMChatListView page whose back control closes the activity. initLayout copies the
 * "pv_enter" and "pv_sub" string extras from the launching intent into a bundle and passes it to
 * showView in a ViewParam. showView builds the view through ViewFactory, adds it to the container
 * and sends back clicks to onClick, which finishes the activity.
 */
package com.quavatro.cyvozo.business.imchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.view.IMChatListView;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class IMChatContactsActivity extends OnePageSwipebackActivity implements View.OnClickListener {

    private static final String TAG = IMChatContactsActivity.class.getSimpleName();

    @Override
    protected void initLayout() {

        ViewParam viewParam = new ViewParam();
        Intent intent = getIntent();
        if(intent!=null) {
            Bundle bundle = new Bundle();
            bundle.putString("pv_enter", intent.getStringExtra("pv_enter"));
            bundle.putString("pv_sub", intent.getStringExtra("pv_sub"));
            // When there is no intent, extras stay unset and the list is still shown.
            viewParam.extras = bundle;
        }
        showView(IMChatListView.class, viewParam);
    }

    /**
     * Creates the view of the given class and shows it in the container.
     */
    @Override
    protected void showView(Class<?> cls, ViewParam param) {
        if (cls != null) {
            CyvoZoBaseView view = ViewFactory.createView(this, cls, param);
            // currentView is assigned before the null check, so it becomes null if ViewFactory
            // could not create the view.
            currentView = view;
            if (view != null) {
                ViewGroup container = getContainer();
                // The created view fills the container in both directions.
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The created view's layout must contain R.id.back for this wiring to work.
                view.findViewById(R.id.back).setOnClickListener(this);
                // markReady runs only once the view is attached and its back control is wired.
                view.markReady();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

}
