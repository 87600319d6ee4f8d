/*
 * Shows one IMGreetListView page whose back control closes the activity. initLayout copies two
 * string extras, keyed by IMGreetListView's PV_ENTER and PV_SUB, from the launching intent into a
 * ViewParam bundle. showView creates the view through ViewFactory, adds it to the container and
 * sends back clicks to onClick, which finishes the activity.
 */
package com.quavatro.cyvozo.business.imchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.view.IMGreetListView;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class IMGreetActivity extends OnePageSwipebackActivity implements View.OnClickListener{

    IMGreetListView listView;
    private static final String TAG = IMGreetActivity.class.getSimpleName();

    @Override
    protected void initLayout() {
        ViewParam viewParam = new ViewParam();
        Intent intent = getIntent();
        if(intent!=null) {
            Bundle bundle = new Bundle();
            // The same key is used to read the intent and write the bundle, so the list view
            // receives the values under the names it defines.
            bundle.putString(listView.PV_ENTER, intent.getStringExtra(listView.PV_ENTER));
            bundle.putString(listView.PV_SUB,intent.getStringExtra(listView.PV_SUB));
            viewParam.extras = bundle;
        }
        showView(IMGreetListView.class,viewParam);
    }

    /**
     * Creates the view of the given class and shows it in the container.
     */
    @Override
    protected void showView(Class<?> cls, ViewParam param) {
        if (cls != null) {
            CyvoZoBaseView view = ViewFactory.createView(this, cls, param);
            // currentView is set even when creation fails, leaving it null in that case.
            currentView = view;
            if (view != null) {
                ViewGroup container = getContainer();
                // The list view fills the container.
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The greet list layout must contain R.id.back; clicks on it finish the activity
                // through onClick.
                view.findViewById(R.id.back).setOnClickListener(this);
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
