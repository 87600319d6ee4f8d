/*
 * Shows TopSpecialMenListView in a one-page swipe-back activity, fed by a Param that carries a
 * topic id. initLayout reads the Param from the intent extra "param", wraps it in a ViewParam and
 * shows the view, or finishes with a toast when the extra is missing. createArguments builds a
 * Bundle under the same key.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.shortvideo.topspecialmen.ui.TopSpecialMenListView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

import java.io.Serializable;

public class TopSpecialMenListActivity extends OnePageSwipebackActivity {
    private Param param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        ViewParam viewParam = findViewParam();
        if (viewParam == null) {
            finish();
            ToastUtils.show("话题参数无效");
        } else {
            showView(TopSpecialMenListView.class, viewParam);
        }
    }

    @Nullable
    private ViewParam findViewParam() {
        ViewParam viewParam = null;
        Intent intent = getIntent();
        if (intent != null) {
            param = (Param) intent.getSerializableExtra("param");

            if (param != null) {
                viewParam = new ViewParam();
                viewParam.data = param;
            }

        }
        return viewParam;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public static class Param implements Serializable {
        public String topicId;
    }

    /**
     * The key "param" must match what findViewParam reads, so this Bundle has to become the
     * launching intent's extras.
     */
    public static Bundle createArguments(String topicId) {
        Bundle bundle = new Bundle();
        Param param = new Param();
        param.topicId = topicId;
        bundle.putSerializable("param", param);
        return bundle;
    }
}
