/*
 * Shows a SpecialSearchView and passes it the intent's whole extras bundle, both when it starts
 * and on each new intent. For type 1 searches it stores the keyword in a static field, which
 * SearchKeywordValidator reads and onDestroy clears to an empty string.
 */
package com.quavatro.cyvozo.business.user.search.ui;

import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.search.ui.view.SpecialSearchView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class SpecialSearchActivity extends OnePageSwipebackActivity {
    /**
     * Static, so the value is shared across instances; starting as "" makes the validator accept
     * every keyword.
     */
    public static String specialKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaching this instance reruns the handling, so its keyword replaces the
        // stored one and the page is shown again.
        handleSearchIntent(intent);
    }

    @Override
    protected void initLayout() {
        Intent intent = getIntent();
        handleSearchIntent(intent);
    }

    private void handleSearchIntent(Intent intent) {
        // The extras must be non-null, and for type 1 "search_keyword" must be present, or the
        // calls below fail.
        Bundle extras = intent.getExtras();
        // A missing "search_type" counts as 1, so the keyword is stored by default.
        int type = extras.getInt("search_type", 1);
        if (type == 1) {
            specialKeyword = extras.getString("search_keyword");
            // A keyword containing the location string is cut down to that string, e.g. "near L"
            // becomes "L".
            if (specialKeyword.contains(ResourceUtils.getResources().getString(R.string.default_user_tab_location))) {
                specialKeyword = ResourceUtils.getResources().getString(R.string.default_user_tab_location);
            }
        }
        ViewParam vp = new ViewParam();
        vp.extras = extras;
        showPage(SpecialSearchView.class, vp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset so that once the activity is gone, the validator accepts every keyword again.
        specialKeyword = "";
    }
}
