/*
 * Shows, as a list header, the total gold received by one linked guest. bind stores the room and
 * link models, then starts a request through MultiLinkNetManager.enterMultiRoomRtc. The response
 * is filtered down to successful, non-empty results, reduced to its first rtc_in entry, and
 * written into the text view on the main thread. Every request is held in a CompositeSubscription
 * that unsubscribe cancels. The constructor hides the view.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkNetManager;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiInDetail;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiInResult;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiRankInRequestItem;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * 连麦场景下的贡献榜header
 *
 */
public class MultiGiftContributorListHeader extends CustomBaseViewLinear {
    private LiveModel liveModel;
    private LiveLinkModel linkModel;
    private TextView totalCoinView;
    /**
     * Collects every request subscription so unsubscribe can cancel them together; under RxJava 1,
     * anything added after that is unsubscribed at once.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public MultiGiftContributorListHeader(Context context) {
        super(context);
        updateVisibility(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multi_gift_contributor_header;
    }

    @Override
    protected void initViews() {
        totalCoinView = (TextView) findViewById(R.id.txt_total_coin);

    }
    /**
     * Each call starts a new request and leaves earlier ones running, so repeated binds can update
     * the text more than once.
     */
    public void bind(LiveModel liveModel ,LiveLinkModel linkModel){
        this.linkModel = linkModel;
        this.liveModel = liveModel;
        getMultiIn();
    }

    /**
     * 取连麦中的rtc_in数据 刷榜的中总金额
     */
    private void getMultiIn(){

        // Without a room, a link or a linked user, no request is made and the text keeps its
        // previous value.
        if (liveModel != null && linkModel != null && linkModel.user != null){
            // The endpoint takes a list of items; here it holds exactly one, built from the room
            // id, link id and linked user id.
            List<RoomMultiRankInRequestItem> rtc_in = new ArrayList<>();
            RoomMultiRankInRequestItem item = new RoomMultiRankInRequestItem();
            item.setLiveid(liveModel.id);
            item.setLink_id(linkModel.link_id);
            item.setLink_uid(linkModel.user.id);
            rtc_in.add(item);
            // The null second argument means the result is handled only by the operators chained
            // below.
            Subscription subscribe = MultiLinkNetManager.enterMultiRoomRtc(rtc_in, null)
                    .filter(new Func1<ObjectResponse<RoomMultiInResult>, Boolean>() {
                        @Override
                        public Boolean call(ObjectResponse<RoomMultiInResult> rsp) {
                            // Drops failed responses and those with no rtc_in entries, so the map
                            // step can read index 0 without a check.
                            return rsp != null && rsp.success && rsp.getData() != null && rsp.
                                    getData().getRtc_in() != null &&
                                    rsp.getData().getRtc_in().size() > 0;
                        }
                    })
                    .map(new Func1<ObjectResponse<RoomMultiInResult>, MultiInDetail>() {
                        @Override
                        public MultiInDetail call(ObjectResponse<RoomMultiInResult> rsp) {
                            // Only the first entry is needed because the request asked about a
                            // single link.
                            return rsp.getData().getRtc_in().get(0);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<MultiInDetail>() {
                        @Override
                        public void call(MultiInDetail multiInDetail) {
                            // Fills the total-contribution string resource with the amount
                            // returned by getIn_gold.
                            if (multiInDetail != null)
                                totalCoinView.setText(ResourceUtils.getString(R.string
                                        .room_contributors_contribution_all, multiInDetail.getIn_gold()));
                        }
                    })
                    .subscribe();
            subscriptions.add(subscribe);
        }
    }
    /**
     * Cancels all header requests; the list view calls this when it leaves the window.
     */
    public void unsubscribe(){
        if (subscriptions != null)subscriptions.unsubscribe();
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden header takes up no space in the list.
     */
    private void updateVisibility(boolean show) {
        if (show) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

}
