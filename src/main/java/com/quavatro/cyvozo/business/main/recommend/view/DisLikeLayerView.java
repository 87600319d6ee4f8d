/*
 * Shows an overlay on a recommended card; tapping its reason button reports the card as disliked
 * with a default reason and removes the overlay. bindCard must be called first to supply the card
 * and its list position, and it gives a short vibration. If no card with a cover and data is
 * bound, the tap still removes the overlay but reports nothing. The listener hears of the dislike
 * at once, before the request is made, and is asked to change the card only when the server
 * answers with success.
 */
package com.quavatro.cyvozo.business.main.recommend.view;

import android.content.Context;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.manager.HomeHallRecNetManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;

public class DisLikeLayerView extends FrameLayout implements View.OnClickListener {

    private HomeRecCard recCard;
    private int position;
    private CardItemNeedChangeListener listener;

    private Vibrator vibrator;

    public DisLikeLayerView(@NonNull Context context) {
        super(context);
        initView();
        initVibrator();
    }

    private void initVibrator(){
        // May be null when the service is absent, which is why bindCard checks before vibrating.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.view_dislikelayer, this);
        View parent = findViewById(R.id.btn_reason);
        parent.setOnClickListener(this);
    }

    public void bindCard(int position, HomeRecCard recCard) {
        this.position = position;
        this.recCard = recCard;

        // 震动
        if(vibrator != null) {
            // Vibrates for 40 milliseconds.
            vibrator.vibrate(40);
        }
    }


    // 点击后，默认不喜欢
    @Override
    public void onClick(View v) {
        // Nothing here unsubscribes from the request, so its reply is still handled after the view
        // has been removed.
        submitDefaultReason();
        if(getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void submitDefaultReason() {
        String reason = getResources().getString(R.string.dislike_reason);
        submitDislike(reason);
    }

    private void submitDislike(String delete_reason) {
        if (recCard == null || recCard.cover == null || recCard.data == null) {
            return;
        }

        if (listener != null) {
            // Called before the network request, so the listener is told even if the request later
            // fails.
            listener.onCardDisliked(delete_reason, position, recCard);
        }

        // 可能用来区分type,房间，卡片
        boolean normalRoom = recCard.cover.style == 1 ||
                recCard.cover.style == 2;

        // Only one of uid and token is filled; the other is sent as an empty string. Styles 1 and
        // 2 send type "1" with the creator id, so style 2 with creator id 42 sends "1", "42", "".
        // Any other style sends type "2" with the card's token. uid stays empty when live_info or
        // its creator is missing.
        String uid = "";
        String token = "";
        if (normalRoom) {
            if (recCard.data.live_info != null && recCard
                    .data.live_info.creator != null) {
                uid = String.valueOf(recCard.data.live_info.creator.id);
            }
        } else {
            token = recCard.data.token;
        }

                HomeHallRecNetManager.deleteRecommendLive(normalRoom ? "1" : "2", uid, token, delete_reason)
                .subscribe(new Subscriber() {
                    // Completion and errors are ignored, so a failed request leaves the card in
                    // place and is not retried.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((ObjectResponse<BaseModel>) o);
                    }

                    public void handleResponse(ObjectResponse<BaseModel> rspInkeDefault) {
                        // A null or unsuccessful response is dropped. Only a success asks the
                        // listener to change the card at the stored position.
                        if (rspInkeDefault == null || !rspInkeDefault.isSuccess()) {
                            return;
                        }

                        if (listener != null) {
                            listener.onCardNeedChange(position, recCard);
                        }
                    }
                });
    }

    public void setOnCardItemNeedChangeListener(CardItemNeedChangeListener cardItemNeedChangeListener) {
        this.listener = cardItemNeedChangeListener;
    }

    // 卡片被标记不喜欢时的回调
    public interface CardItemNeedChangeListener {
        void onCardNeedChange(int position, HomeRecCard recCard);
        void onCardDisliked(String reason, int pos, HomeRecCard card);
    }
}
