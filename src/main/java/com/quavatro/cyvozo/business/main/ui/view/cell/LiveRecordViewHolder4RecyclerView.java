/*
 * Shows a recorded live entry by reusing the parent row binding, putting a relative creation time
 * into the location text view, and opening record playback on any click, with clicks debounced to
 * one per second.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.helper.DateUtils;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class LiveRecordViewHolder4RecyclerView extends LiveNoPicViewHolder4RecyclerView implements View.OnClickListener {
    private static final String TAG = LiveRecordViewHolder4RecyclerView.class.getSimpleName();
    private TextView createTimeView;

    @Override
    protected void initViews() {
        super.initViews();
        // The txt_location view is reused to show the creation time.
        this.createTimeView = (TextView) findView(R.id.txt_location);
    }

    @Override
    public void bindData(Object data, int position) {
        HallItemModel liveModel = (HallItemModel) data;
        if (liveModel != null) {
            bindModel(liveModel);
        }
    }

    @Override
    protected void bindModel(HallItemModel liveModel) {
        // The parent binding runs first and sets live, which the lines below read.
        super.bindModel(liveModel);
        if (liveModel != null && this.live != null) {
            this.roomNameView.setText(this.live.name);
            // The parsed create_time is multiplied by 1000L to match the millisecond clock. The
            // long operand keeps a value such as 3,000,000 × 1000 from overflowing int.
            this.createTimeView.setText(DateUtils.formatCountdown(CommonUtils.parseCreateTime(this.live.create_time) * 1000L, System.currentTimeMillis()));
        }
    }

    @Override
    public void onClick(View v) {
        // isFastClick filters out a second click that comes within 1000 ms.
        if (!ClickUtils.isFastClick(1000L, v)) {
            DMGT.gotoLiveRecord(this.itemView.getContext(), this.live, this.live.position, this.tabKey);
        }
    }

    protected LiveRecordViewHolder4RecyclerView() {
        // A null view makes the parent constructor skip initViews.
        super(null, null, null, 0, null);
    }
}
