/*
 * Builds the row holders for a user's record list, choosing the row layout and holder class by
 * view type and handing each holder the adapter's user id.
 */
package com.quavatro.cyvozo.business.user.account.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.ui.view.cell.HomeRecordVideoHolder;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.AudioRecordItemHolder;

public class UserRecordAdapter extends InkeBaseRecyclerAdapter {
    private static final String TAG = UserRecordAdapter.class.getSimpleName();
    /**
     * Read when each holder is created, so a change only reaches holders built after it.
     */
    private String userId;

    private boolean isSelf;

    protected UserRecordAdapter() {
        super(null);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder baseViewHolder = null;
        View root = null;
        // Type 10 gives a video row that also gets isSelf, and type 17 gives an audio row that
        // gets only userId; any other type leaves the holder null and returns it.
        switch (viewType) {
            case 10:
                root = inflater.inflate(R.layout.home_record_video_item, parent, false);
                baseViewHolder = new HomeRecordVideoHolder(root, userId, isSelf);
                break;
            case 17: {
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_audio_record_item, parent, false);
                baseViewHolder = new AudioRecordItemHolder(root, userId);
            }
            break;
        }

        return baseViewHolder;
    }
}
