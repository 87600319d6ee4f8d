/*
 * Shows the end-of-broadcast panel for a channel: its name, the play period and an online audience
 * count fetched from the server. show stores the callback and channel id before starting the
 * request, because requestUserCount reads channelId from the field. LiveUsersCallback writes the
 * count into the panel on success and ignores failure. The continue button hides the panel and
 * posts a CloseSignal on the default EventBus, while the go-back button hands control to the
 * stored MenuCallback.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.live.ChannelLiveResultModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.event.CloseSignal;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;

import rx.Observable;

public class ChannelLiveFinishView extends CustomBaseViewLinear implements View.OnClickListener {

    private RelativeLayout finishContainer;
    private TextView channelNameText;
    private TextView periodText;
    private TextView onlineNumText;
    private TextView continueButton;
    private TextView goBackButton;

    /**
     * Null until show runs; the go-back tap does nothing while it is null.
     */
    private ChannelPlayMenuView.MenuCallback playMenuListener = null;
    /**
     * Set by show and read by requestUserCount as the channel_id request value.
     */
    private String channelId;

    public ChannelLiveFinishView(Context context) {
        super(context);
    }

    public ChannelLiveFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.channel_live_finish;
    }

    @Override
    protected void initViews() {
        channelNameText = (TextView) findViewById(R.id.finish_channel_name);
        periodText = (TextView) findViewById(R.id.finish_channel_period);
        onlineNumText = (TextView) findViewById(R.id.finish_online_num);
        continueButton = (TextView) findViewById(R.id.finish_continue);
        continueButton.setOnClickListener(this);
        goBackButton = (TextView) findViewById(R.id.finish_go_back);
        goBackButton.setOnClickListener(this);
        finishContainer = (RelativeLayout) findViewById(R.id.finish_channel_container);
    }

    /**
     * The background is set again on every call; channelId must be stored before requestUserCount
     * runs or the request would carry the previous id.
     */
    public void show(final ChannelPlayMenuView.MenuCallback listener, String channelName, String playPeriod, String channelId) {
        finishContainer.setBackgroundResource(R.drawable.room_public_live_finish_bg);
        this.channelId = channelId;
        playMenuListener = listener;
        channelNameText.setText(channelName);
        periodText.setText(playPeriod);
        // The result reaches the view through LiveUsersCallback, not through the subscriber, which
        // only receives the observable's events.
        requestUserCount(new LiveUsersCallback()).subscribe(new DefaultSubscriber("ChannelLiveFinishView getChannelLiveUserCount"));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.finish_continue:
                // Hides this panel and broadcasts a CloseSignal on the default EventBus.
                this.setVisibility(View.GONE);

                CloseSignal closeSignal = new CloseSignal();
                EventBus.getDefault().post(closeSignal);
                break;

            case R.id.finish_go_back:
                if (playMenuListener != null) playMenuListener.goBack();
                break;
        }
    }

    private class LiveUsersCallback implements HttpCallback {

        @Override
        public void onSuccess(BaseHttpResponse rsp) {
            // The cast holds because requestUserCount always builds an ObjectResponse typed with
            // ChannelLiveResultModel.
            ObjectResponse<ChannelLiveResultModel> response = (ObjectResponse) rsp;
            updateOnlineNum(response);
        }

        public void updateOnlineNum(ObjectResponse<ChannelLiveResultModel> rsp) {
            // Without data the online count text keeps its previous value.
            if (rsp.getData() != null) {
                ChannelLiveResultModel result = rsp.getData();
                if (result != null) {
                    onlineNumText.setText(ResourceUtils.getString(R.string.channel_live_finish_online_num
                            , result.audience_num));
                }
            }
        }

        /**
         * Failures are ignored, leaving the count text as it was.
         */
        @Override
        public void onFail(int statusCode, String error) {

        }
    }

    /**
     * The uid is sent as a String here, converted from the current user's id.
     */
    public Observable<ObjectResponse<ChannelLiveResultModel>> requestUserCount(HttpCallback callback) {
        RequestChannelUsersCount param = new RequestChannelUsersCount();
        param.channel_id = this.channelId;
        param.uid = String.valueOf(UserManager.getInstance().getUid());
        // Created with the model class so the response body can be parsed into
        // ChannelLiveResultModel.
        ObjectResponse<ChannelLiveResultModel> response = new ObjectResponse<>(ChannelLiveResultModel.class);
        return HttpRequester.request(param, response, callback, (byte) 0);
    }

    /**
     * The request address comes from the PUBLIC_LIVE_END_RESULT key resolved by
     * InkeDefaultURLBuilder; the public fields below carry the request values.
     */
    @RequestAnnotations.ApiEndpoint(urlBuilder = InkeDefaultURLBuilder.class, urlKey = "PUBLIC_LIVE_END_RESULT", enabled = true)
    private static class RequestChannelUsersCount extends ParamEntity {

        public String channel_id;
        public String uid;
    }

}
