/*
 * Shows a section heading for recommendations and an optional button that posts an ExitSignal on
 * the default EventBus when tapped. Whether the button shows is read once, in the constructor,
 * from the follow_dismiss service flag.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.mechanism.event.ExitSignal;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import de.greenrobot.event.EventBus;

public class RecommendTitleViewHolder extends BaseRecycleViewHolder {
    private TextView recommendTitleView;
    private TextView updateRecommendsView;
    /**
     * The true default is replaced by the service flag before initViews reads it.
     */
    private boolean showUpdateButton = true;

    public RecommendTitleViewHolder(View itemView) {
        super(itemView);
        // This must run before initViews, which chooses the button's visibility from this value.
        this.showUpdateButton = ServiceInfoManager.getInstance().getBoolean("follow_dismiss");
        initViews();
    }

    private void initViews() {
        this.recommendTitleView = (TextView) findView(R.id.recommend_title);
        this.updateRecommendsView = (TextView) findView(R.id.update_recommends);
        if (this.showUpdateButton) {
            this.updateRecommendsView.setVisibility(View.VISIBLE);
        } else {
            this.updateRecommendsView.setVisibility(View.GONE);
        }
        this.updateRecommendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder only posts the signal; subscribers for ExitSignal on the default bus
                // decide what happens.
                EventBus.getDefault().post(new ExitSignal());
            }
        });
    }

    @Override
    public void bindData(Object data, int position) {
        HallItemModel hallItemModel;
        // Only a HallItemModel with a non-empty recommend_title updates the text. Anything else
        // leaves the previous text in place, which on a recycled holder is the last title it
        // showed.
        if (data != null && (data instanceof HallItemModel) && (hallItemModel = (HallItemModel) data) != null && !TextUtils.isEmpty(hallItemModel.recommend_title)) {
            this.recommendTitleView.setText(hallItemModel.recommend_title);
        }
    }
}
