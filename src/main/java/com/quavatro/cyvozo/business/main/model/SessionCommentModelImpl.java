/*
 * Decides, from values kept in PreferenceManager, when to verify the login session with the server
 * and when to request a comment tip. checkSession calls AccountCtrl only when the stored expiry is
 * 0 or below or has already passed, and forwards the outcome to CheckSessionListener.
 * showCommentTip compares the stored first-visit and last-tip dates with today and calls
 * CommentTipListener.onTipNeeded when the day counts qualify.
 */
package com.quavatro.cyvozo.business.main.model;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.login.model.AccountCtrl;
import com.quavatro.cyvozo.business.user.entity.UserCheckSessionResultModel;
import com.quavatro.cyvozo.mechanism.helper.DateUtils;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

public class SessionCommentModelImpl implements SessionCommentModel {

    public interface CheckSessionListener {
        void onCheckFail(int code, String msg, Throwable throwable);

        void onCheckSuccess(UserCheckSessionResultModel model);
    }

    public interface CommentTipListener {
        void onTipNeeded();
    }

    @Override // com.quavatro.cyvozo.business.main.model.SessionCommentModel
    public void checkSession(CheckSessionListener checkSessionDataListener) {
        // A value of 0 or below, including the -1 default, forces a check. The two conditions
        // below never both hold, so at most one request goes out per call. For example, an expiry
        // one hour ahead sends nothing, while one a minute past sends a request.
        long nextExpireTime = PreferenceManager.getInstance().getLong("login_expire_time", -1L);
        long currentTimeMillis = System.currentTimeMillis();
        if (nextExpireTime <= 0) {
            requestCheckSession(checkSessionDataListener);
        }
        if (nextExpireTime > 0 && currentTimeMillis > nextExpireTime) {
            requestCheckSession(checkSessionDataListener);
        }
    }

    private void requestCheckSession(final CheckSessionListener checkSessionDataListener) {
        // The listener may be null, in which case both outcomes do nothing. A failure passes a new
        // Throwable with no message, alongside the server's code and message.
        HttpCallback<ObjectResponse<UserCheckSessionResultModel>> checkResultListener = new HttpCallback<ObjectResponse<UserCheckSessionResultModel>>() {
            @Override
            public void onSuccess(ObjectResponse<UserCheckSessionResultModel> objectResponse) {
                // Data is forwarded without a null check, so onCheckSuccess may receive null.
                UserCheckSessionResultModel userCheckSessionResultModel = objectResponse.getData();
                if (checkSessionDataListener != null) {
                    checkSessionDataListener.onCheckSuccess(userCheckSessionResultModel);
                }
            }

            @Override
            public void onFail(int err, String msg) {
                if (checkSessionDataListener != null) {
                    checkSessionDataListener.onCheckFail(err, msg, new Throwable());
                }
            }
        };
        AccountCtrl.checkSession(checkResultListener, UserManager.getInstance().getSession()).subscribe();
    }

    @Override // com.quavatro.cyvozo.business.main.model.SessionCommentModel
    public void showCommentTip(CommentTipListener listener) {
        boolean hasCommented = PreferenceManager.getInstance().getBoolean("has_commented", false);
        // Once has_commented is true no tip is offered; nothing in this class sets it.
        if (!hasCommented) {
            // The first read of an empty first_in_time stores today and returns, so no tip is
            // requested on the first day.
            String last_in_time = PreferenceManager.getInstance().getString("first_in_time", "");
            if (TextUtils.isEmpty(last_in_time)) {
                String today = DateUtils.getToday();
                PreferenceManager.getInstance().putString("first_in_time", today);
                PreferenceManager.getInstance().commit();
                return;
            }
            String currentDate = DateUtils.getToday();
            int days = DateUtils.daysBetween(last_in_time, currentDate);
            String last_comment_time = PreferenceManager.getInstance().getString("last_comment_tip_time", "");
            // With first visit on day D and no tip date stored, D+1 tips, D+2 through D+14 do not,
            // and from D+15 on every call tips. Once a tip date is stored, only the gap since that
            // date counts, 15 days or more. This method never writes last_comment_tip_time, so
            // repeated calls on a qualifying day each fire onTipNeeded.
            if (days == 1 && TextUtils.isEmpty(last_comment_time)) {
                listener.onTipNeeded();
            } else if (!TextUtils.isEmpty(last_comment_time)) {
                if (DateUtils.daysBetween(last_comment_time, currentDate) >= 15) {
                    listener.onTipNeeded();
                }
            } else if (DateUtils.daysBetween(last_in_time, currentDate) >= 15) {
                listener.onTipNeeded();
            }
        }
    }
}
