/*
 * Shows a replay card: it inflates the same layout as RecOneHolder and fills the count, tag texts
 * and cover from the card's recordLiveInfo alone. bindData is cut down to bindCard, and the bound
 * stream is kept in the live field for onClick, which stores its token, notifies an optional
 * GoRoomListener and opens one of two record screens through DMGT.
 */
package com.quavatro.cyvozo.business.main.recommend.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.room.model.manager.SharedStringHolder;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.TagsBean;
import com.quavatro.cyvozo.mechanism.route.DMGT;

/**
 * 回放
 */

public class RecRecordHolder extends RecLiveHolder {

    private TextView reasonView;

    /**
     * Assigned only when the item carries recordLiveInfo; onClick does nothing while it is null.
     */
    private LiveModel live;
    private RecOneHolder.GoRoomListener goRoomListener;

    public static RecRecordHolder create(LayoutInflater inflater, ViewGroup parent, Context context, String from, String tabKey) {
        View view = inflater.inflate(R.layout.home_rec_one_holder, parent, false);
        return new RecRecordHolder(view, context, from, tabKey);
    }

    public RecRecordHolder(View itemView, Context context, String from, String tabKey) {
        super(itemView, context, from, tabKey);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        reasonView = (TextView) findView(R.id.tv_reaseon);
    }

    /**
     * Binds only through bindCard. Base binding is skipped.
     */
    @Override
    public void bindData(HomeRecCard item, int position) {
        bindCard(item);
    }

    @Override
    protected void bindCard(HomeRecCard item) {
        // Does not call super.bindCard, so only the views set here are updated from the record
        // data.
        reasonView.setVisibility(View.GONE);

        if (item == null || item.recordLiveInfo == null) {
            return;
        }
        live = item.recordLiveInfo;
        // A zero online count leaves numView untouched; a non-zero count is written as plain
        // digits and then passed to setOnlineCount with the same view.
        if (live.online_users != 0) {
            numView.setVisibility(View.VISIBLE);
            numView.setText(String.valueOf(live.online_users));
            setOnlineCount(live.online_users, numView);
        }

        TagsBean tags = live.tags;
        if (tags != null) {
            if (tags.getPosa() != null && !TextUtils.isEmpty(tags.getPosa().getText())) {
                reasonView.setVisibility(View.VISIBLE);
                reasonView.setText(tags.getPosa().getText());
            }
            if (tags.getPosb() != null && !TextUtils.isEmpty(tags.getPosb().getText())) {
                posBView.setVisibility(View.VISIBLE);
                posBView.setText(tags.getPosb().getText());
            }
            if (tags.getPosc() != null && !TextUtils.isEmpty(tags.getPosc().getText())) {
                posCView.setVisibility(View.VISIBLE);
                String text = tags.getPosc().getText();
                // posc is limited to one line when its text equals the creator's nick and to two
                // lines otherwise; the empty check repeats the one above.
                boolean singleLine = !TextUtils.isEmpty(text) && live.creator != null && text.equals(live.creator.nick);
                posCView.setMaxLines(singleLine ? 1 : 2);
                posCView.setText(tags.getPosc().getText());
            }
        }
        // The cover comes from the record stream through RecLiveHolder's loadCover, since the
        // override below only delegates.
        loadCover(live);

    }

    @Override
    protected void loadCover(LiveModel live) {
        super.loadCover(live);
    }


    @Override
    public void onClick(View v) {
        if (live == null) {
            return;
        }
        SharedStringHolder.getInstance().value = live.token;
        if (goRoomListener != null) {
            goRoomListener.onGoRoom();
        }

        // Which DMGT record route is taken depends on LiveModelChecks.isNotAudioRoom; both receive
        // the stream, 0 and the holder's source tag mFrom.
        if (LiveModelChecks.isNotAudioRoom(live)) {
            DMGT.gotoAudioRecord(getContext(), live, 0, mFrom);
        } else {
            DMGT.gotoLiveRecord(getContext(), live, 0, mFrom);
        }
    }

    /**
     * Takes the same listener type as RecOneHolder; a later call replaces the previous listener.
     */
    public void setOnGoRoomListener(RecOneHolder.GoRoomListener goroomListener) {
        this.goRoomListener = goroomListener;
    }
}
