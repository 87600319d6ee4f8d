/*
 * Hosts a single RecordListView page and builds its params from the launching intent: the source
 * tag goes into action and the user id into data. A new intent repeats this, so the page is shown
 * again with fresh params.
 */
package com.quavatro.cyvozo.record.list;

import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class RecordListActivity extends OnePageSwipebackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }

    @Override
    protected void initPage() {
        this.handleIntent(this.getIntent());
    }

    private void handleIntent(Intent intent) {
        ViewParam vp = new ViewParam();
        vp.action = intent.getStringExtra("RECORD_LIST_FROM");
        // A missing USER_ID extra yields 0, and RecordListView then starts no per-user load.
        vp.data = intent.getIntExtra("USER_ID", 0);
        this.showPage(RecordListView.class, vp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
