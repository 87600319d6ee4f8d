/*
 * Search header that reuses SearchFriendHeadView with its own layout. performSearch only clears
 * focus from the search field and starts no search. The search view calls it on each intercepted
 * touch.
 */
package com.quavatro.cyvozo.business.audio.acco.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.search.ui.view.SearchFriendHeadView;

public class AudioSearchAccoHeadView extends SearchFriendHeadView {

    public AudioSearchAccoHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_acco_search_header;
    }

    public void performSearch() {
        this.searchEditText.clearFocus();
    }

}
