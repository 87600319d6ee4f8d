/*
 * Static entry points that show the short-video share dialogs and start the short-video screens.
 * The two dialog methods build a dialog for an activity, set the entry kind and prepare the share
 * view, then show it only when a model is given. They return the dialog, or null. The four screen
 * methods build an explicit intent, attach their arguments and add FLAG_ACTIVITY_NEW_TASK when the
 * context is not an Activity. They then hand the intent to ActivityStarter. The service method
 * delegates to the DmService looked up from ServiceCenter.
 */
package com.quavatro.cyvozo.business.shortvideo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.nearby.ui.ShortVideoNearbyActivity;
import com.quavatro.cyvozo.business.shortvideo.topic.ui.TopicGatherActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.TopSpecialMenListActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.TopicDetailActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.dialog.ShortVideoShareDialog;
import com.quavatro.cyvozo.business.shortvideo.ui.dialog.TopicShareDialog;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.dm.DmService;

public class ShortVideoLauncher {

    /**
     * Returns null when activity is null, when model is null, or when show() throws. With a null
     * model the dialog is still constructed and configured but never shown.
     */
    public static TopicShareDialog showTopicShareDialog(Activity activity, TopicEntity model, String enterKind) {
        if (activity == null) {
            return null;
        }
        TopicShareDialog shareVideoDialog = new TopicShareDialog(activity);
        shareVideoDialog.setEnterKind(enterKind);
        shareVideoDialog.showShareView();
        if (model != null) {
            shareVideoDialog.setTopicModel(model);
            // A failure in show() is caught and logged, so the caller gets null rather than an
            // exception.
            try {
                shareVideoDialog.show();
                return shareVideoDialog;
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        return null;
    }

    /**
     * Same flow and null rules as showTopicShareDialog, but it sets a feed model instead of a
     * topic model.
     */
    public static ShortVideoShareDialog showShortVideoShareDialog(Activity activity, FeedUserInfoModel model, String enterKind) {
        if (activity == null) {
            return null;
        }

        ShortVideoShareDialog shareVideoDialog = new ShortVideoShareDialog(activity);
        shareVideoDialog.setEnterKind(enterKind);
        shareVideoDialog.showShareView();
        if (model != null) {
            shareVideoDialog.setFeedModel(model);
            try {
                shareVideoDialog.show();
                return shareVideoDialog;
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        return null;
    }

    /**
     * The context is passed straight through with no null check here.
     */
    public static void openShortVideoService(Context context) {
        ServiceCenter.get(DmService.class).openOnlineSettings(context);
    }

    public static void openTopSpecialMenList(Context context, String topicId) {
        Intent intent = new Intent(context, TopSpecialMenListActivity.class);
        Bundle bundle = TopSpecialMenListActivity.createArguments(topicId);
        intent.putExtras(bundle);
        // An activity started from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK. setFlags replaces all flags, but the intent has none yet at this
        // point.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityStarter.startActivity(context, intent);
    }

    public static void openShortVideoNearby(Context context, String from) {
        Intent intent = new Intent(context, ShortVideoNearbyActivity.class);
        // The caller's source tag goes under the plain key "from" instead of going through an
        // argument factory.
        intent.putExtra("from", from);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityStarter.startActivity(context, intent);
    }

    public static void openTopicGather(Context context, String from) {
        Intent intent = new Intent(context, TopicGatherActivity.class);
        intent.putExtra("from", from);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityStarter.startActivity(context, intent);
    }

    public static void openTopicDetail(Context context, String topicId, String topicName, String from, boolean isTopic) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        // TopicDetailActivity.createArguments supplies the bundle keys, so none are written here.
        Bundle bundle = TopicDetailActivity.createArguments(topicId, topicName, from, isTopic);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityStarter.startActivity(context, intent);
    }
}
