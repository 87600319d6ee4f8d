/*
 * Launches the short-video screens (recording, player, music picker and search, editing and
 * clipping) by building Intents whose extras are keyed by fixed strings. The player launches pass
 * the full feed list through the process-wide DataCache under "INTENT_PARAM_ALL_FEEDS" and put
 * only the position, type and sometimes a single model in the Intent. The id-based opens first
 * fetch the feed through FeedCtrl and launch from inside doOnNext, so nothing opens until the
 * response arrives. The shared-element paths first turn the tapped view into a Bitmap and store it
 * in BitmapCache under "SHORT_VIDEO_PRE". They then start the player with a scene transition on
 * Lollipop and later. The three music methods use startActivityForResult with request code 3.
 */
package com.quavatro.cyvozo.business.shortvideo.manager;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.DataCache;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.cache.BitmapCache;
import com.quavatro.cyvozo.business.shortvideo.clipping.activity.ShortVideoClippingActivity;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.IFeed;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.helper.FeedTracker;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.business.shortvideo.player.view.ShortVideoPlayerActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.ShortMusicSearchActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.ShortVideoMusicActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoEditActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoRecordActivity;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.DownloadObservables;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShortVideoNavigator {
    /**
     * 拍摄视频活动 <br>
     *
     * @param mContext              手动绑定到界面的Context <br>
     * @param videoRecordSource 拍摄来源 <br>
     */
    public static void startVideoRecord(Context mContext, String videoRecordSource) {
        // Sends a fixed "0" as the record origin, whereas the topic entry sends "4" and
        // startVideoRecordWithFlag lets the caller pick the value.
        Intent mIntent = new Intent(mContext, VideoRecordActivity.class);
        mIntent.putExtra("SHORT_VIDEO_RECORD_SOURCE", videoRecordSource);
        mIntent.putExtra("IKLOG_VIDEO_RECORD_FROM", "0");
        ActivityStarter.startActivity(mContext, mIntent);
    }


    /**
     * 直接跳转到话题发布拍摄视频活动
     */
    public static void startVideoRecordWithTopic(Context mContext, String videoRecordSource, TopicEntity mTopicEntity) {
        Intent intent = new Intent(mContext, VideoRecordActivity.class);
        intent.putExtra("SHORT_VIDEO_RECORD_SOURCE", videoRecordSource);
        intent.putExtra("IKLOG_VIDEO_RECORD_FROM", "4");
        // The topic is attached only when it is non-null and isValid() returns true; otherwise the
        // record screen opens with no VIDEO_RECORD_TOPIC_PARAM extra, so the receiver must cope
        // with the key being absent.
        if (mTopicEntity != null && mTopicEntity.isValid()) {
            intent.putExtra("VIDEO_RECORD_TOPIC_PARAM", mTopicEntity);
        }

        ActivityStarter.startActivity(mContext, intent);
    }


    /**
     * 拍摄视频活动 <br>
     *
     * @param mContext              手动绑定到界面的Context <br>
     * @param videoRecordSource 拍摄来源 <br>
     */
    public static void startVideoRecordWithFlag(Context mContext, String videoRecordSource, String videoRecordFlag, String videoRecordFrom) {
        Intent mIntent = new Intent(mContext, VideoRecordActivity.class);
        mIntent.putExtra("SHORT_VIDEO_RECORD_SOURCE", videoRecordSource);
        mIntent.putExtra("SHORT_VIDEO_RECORD_FLAG", videoRecordFlag);
        mIntent.putExtra("IKLOG_VIDEO_RECORD_FROM", videoRecordFrom);

        ActivityStarter.startActivity(mContext, mIntent);
    }


    public static void openFeedPlayer(final Context mContext, final FeedUserInfoModel model, List<FeedUserInfoModel> feeds, int index, int from_type) {
        // from_type 7 skips the view tracking. Every other value is tracked with a 1-based
        // position, so index 0 is reported as position 1.
        if (from_type != 7) {
            //feed列表浏览埋点
            FeedTracker.trackFeedViewWithEnter(model, index + 1, ShortVideoFeedUtils.getEnterTag(from_type, model, true));
        }

        Intent mIntent = new Intent(mContext, ShortVideoPlayerActivity.class);
        // The tapped model travels in the Intent while the whole list goes through DataCache, so
        // the player receives both.
        mIntent.putExtra("INTENT_PARAM_FEED_MODEL", model);

        mIntent.putExtra("INTENT_PARAM_FROM_TYPE", from_type);
        mIntent.putExtra("INTENT_PARAM_FROM_POSITION", index);

        // The list is stored in DataCache before the launch so that it is present when the player
        // reads it. The key is shared with every other player-opening method here, so a later open
        // replaces it.
        DataCache.put("INTENT_PARAM_ALL_FEEDS", feeds);

        // The line after casts mContext to Activity without a check, so this method needs an
        // Activity context, unlike the methods that test instanceof first.
        ActivityStarter.startActivity(mContext, mIntent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, 0);
    }


    /**
     * 只有id的跳转
     */
    public static void openFeedPlayerById(final Context mContext, String owner_uid, final String feed_id) {
        // Fetches one feed by owner uid and feed id. If the response or its data is null, no
        // screen opens. The DefaultSubscriber string is only a tag.
        FeedCtrl.getFeed(owner_uid, feed_id, null)
                .doOnNext(new Action1<ObjectResponse<FeedUserInfoModel>>() {
                    @Override
                    public void call(ObjectResponse<FeedUserInfoModel> response) {
                        if (response != null && response.getData() != null) {
                            FeedUserInfoModel mFeedModel = response.getData();
                            if (mFeedModel != null) {
                                // Builds owner_info from the flat uid, nickname and portrait
                                // fields when the response leaves it null, so the player always
                                // receives a model with an owner.
                                if (mFeedModel.owner_info == null) {
                                    mFeedModel.owner_info = new UserModel(mFeedModel.uid, mFeedModel.nickname, mFeedModel.portrait);
                                }

                                // There is no list position here, so the view is tracked with
                                // position -1 and the enter tag "feed_cover".
                                FeedTracker.trackFeedViewWithEnter(mFeedModel, -1, "feed_cover");

                                ArrayList<FeedUserInfoModel> mFeedList = new ArrayList<FeedUserInfoModel>();
                                mFeedList.add(mFeedModel);

                                // Wraps the single feed in a one-element list and opens it at
                                // position 0 with type 3, passing the current user. Because
                                // shareView is null, the plain slide-in launch is used.
                                openFeedPlayerWithShare(mContext, mFeedList, UserManager.getInstance().getCurrentUser(), 0, 3, null);
                            }
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("ShortUiManager_gotoSVideoPlayerActivity"));
    }

    public static void openFeedPlayerByIdFrom(final Context mContext, String owner_uid, final String feed_id, final int from_type, final String feedFrom) {
        // Unlike openFeedPlayerById, this path does not touch DataCache. It puts the single
        // fetched model and the link origin directly into the Intent.
        FeedCtrl.getFeed(owner_uid, feed_id, null)
                .doOnNext(new Action1<ObjectResponse<FeedUserInfoModel>>() {

                    @Override
                    public void call(ObjectResponse<FeedUserInfoModel> response) {
                        if (response != null && response.getData() != null) {
                            FeedUserInfoModel mFeedModel = response.getData();

                            if (mFeedModel != null) {
                                if (mFeedModel.owner_info == null) {
                                    mFeedModel.owner_info = new UserModel(mFeedModel.uid, mFeedModel.nickname, mFeedModel.portrait);
                                }

                                //按链接来源区分埋点的打开来源，默认为 url
                                if (!StringUtils.isEmpty(feedFrom) && "homeRecommend".equals(feedFrom)) {
                                    FeedTracker.trackFeedViewWithEnter(mFeedModel, 1, "1C2076736E3D02B6");
                                } else {
                                    FeedTracker.trackFeedViewWithEnter(mFeedModel, 1, "url");
                                }

                                Intent mIntent = new Intent(mContext, ShortVideoPlayerActivity.class);
                                mIntent.putExtra("INTENT_PARAM_FROM_TYPE", from_type);

                                mIntent.putExtra("INTENT_PARAM_FEED_MODEL", mFeedModel);

                                // feedFrom is stored even when it is null or empty, so the player
                                // has to handle a missing link origin.
                                mIntent.putExtra("INTENT_PARAM_FEED_LINK_FROM", feedFrom);

                                ActivityStarter.startActivity(mContext, mIntent);
                                // The slide-in animation is applied only when the context is an
                                // Activity; with any other context the screen simply starts
                                // without it.
                                if (mContext instanceof Activity) {
                                    ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, 0);
                                }
                            }
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("ShortUiManager_gotoShortVideoPlayerActivity(final Context context,\n                                                    String owner_uid, final String feed_id,\n                                                    final int from_type)"));
    }

    /**
     * 从模型里面传入即将播放的视频
     */
    public static void openFeedPlayerAt(Context mContext, ArrayList<FeedUserInfoModel> models, int position, int type) {
        // Does nothing when the list is null or the position is out of range. For example, a list
        // of size 3 with position 3 opens nothing. No single model is put in the Intent and no
        // tracking is done.
        if (models != null && position < models.size() && position >= 0) {
            Intent mIntent = new Intent(mContext, ShortVideoPlayerActivity.class);
            DataCache.put("INTENT_PARAM_ALL_FEEDS", models);
            mIntent.putExtra("INTENT_PARAM_FROM_POSITION", position);
            mIntent.putExtra("INTENT_PARAM_FROM_TYPE", type);
            ActivityStarter.startActivity(mContext, mIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, 0);
        }
    }

    /**
     * 从模型里面传入即将播放的视频 带共享UserModel
     */
    public static void openFeedPlayerWithShare(Context mContext, ArrayList<FeedUserInfoModel> models, UserModel user, int position, int type, final View shareView) {
        // A null or empty list is reported to Bugly as a caught exception that carries the type,
        // and no screen is opened.
        if (CollectionUtils.isEmpty(models)) {
            CrashReport.postCatchedException(new Exception("ShortUiManager:gotoShortVideoPlayerActivity H350 feeds is null type=" + type));
        } else {
            // Only types 1 and 3 are tracked here, with a 1-based position taken from
            // models.get(position).
            if (type == 1 || type == 3) {
                //feed列表浏览埋点
                FeedUserInfoModel currentFeed = models.get(position);
                FeedTracker.trackFeedViewWithEnter(currentFeed, position + 1, ShortVideoFeedUtils.getEnterTag(type, currentFeed, true));
            }

            // Uses the same bounds rule as openFeedPlayerAt: a negative position or one at or
            // beyond size opens nothing.
            if (models != null && position < models.size() && position >= 0) {
                final Intent mIntent = new Intent(mContext, ShortVideoPlayerActivity.class);
                DataCache.put("INTENT_PARAM_ALL_FEEDS", models);
                if (user != null) {
                    // The cast selects the Serializable overload of putExtra. The user extra is
                    // omitted when the user is null.
                    mIntent.putExtra("INTENT_PARAM_USER_MODEL", (Serializable) user);
                }

                mIntent.putExtra("INTENT_PARAM_FROM_POSITION", position);
                mIntent.putExtra("INTENT_PARAM_FROM_TYPE", type);
                // With no shared view, the launch is an ordinary slide-in. With a view, the view
                // is first turned into a Bitmap and the scene transition is used.
                if (shareView == null) {
                    ActivityStarter.startActivity(mContext, mIntent);
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, 0);
                    }
                } else {

                    // The view Bitmap is delivered on the main thread because
                    // startWithSharedElement works with the Activity. The Bitmap is cached under
                    // "SHORT_VIDEO_PRE" before the launch so the new screen can read it under that
                    // key. Unlike openFeedPlayerFromTab, no subscribeOn is set here.
                    DownloadObservables.fromView(shareView)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(new Action1<Bitmap>() {
                                @Override
                                public void call(Bitmap bitmap) {
                                    BitmapCache.put("SHORT_VIDEO_PRE", bitmap);
                                    startWithSharedElement(mIntent, mContext, shareView);
                                }
                            })
                            .subscribe(new DefaultSubscriber("ShortUiManager_gotoShortVideoPlayerActivity(final Context context, ArrayList<FeedUserInfoModel> feeds,\n" +
                                    "                                                    UserModel userModel, int dis_slt, int type\n" +
                                    "            , final View shareView)"));
                }
            }
        }
    }

    /**
     * 以下代码为共享元素跳转代码
     */
    public static void openFeedPlayerFromTab(final Context context,
                                             final FeedUserInfoModel feedUserInfoModel,
                                             final int thisPosition,
                                             final ArrayList<IFeed> feedUserParam,
                                             final View shareView) {

        // A null model opens nothing and records no tracking. thisPosition is used only for the
        // 1-based tracking position.
        if (feedUserInfoModel != null) {
            //feed列表浏览埋点
            FeedTracker.trackFeedViewWithEnter(feedUserInfoModel, thisPosition + 1, "feed_tab");

            Observable<Bitmap> viewBitmapObservable = DownloadObservables.fromView(shareView);
            // The snapshot is requested on the io scheduler and its result is handled on the main
            // thread, where the launch happens.
            viewBitmapObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {

                            // startPosition becomes the size of the whole incoming list, including
                            // entries of other feed types; it stays 0 for a null or empty list.
                            int startPosition = 0;
                            final ArrayList<FeedUserInfoModel> feedUserParamRes = new ArrayList<FeedUserInfoModel>();
                            if (feedUserParam != null && feedUserParam.size() > 0) {
                                startPosition = feedUserParam.size();

                                // Only entries with getFeedType() == 0 are cast to
                                // FeedUserInfoModel and kept. For example, 10 incoming items of
                                // which 7 have type 0 give startPosition 10 and a filtered list of
                                // 7.
                                for (IFeed feed : feedUserParam) {
                                    if (feed.getFeedType() == 0) {
                                        feedUserParamRes.add((FeedUserInfoModel) feed);
                                    }
                                }
                            }
                            // Re-indexes the tapped feed within the filtered list. For example,
                            // for [video A, other, video B] with B tapped, the filtered list is
                            // [A, B] and the index is 1. If the model is not found, indexOf gives
                            // -1; if the filtered list is empty, the index stays 0.
                            int thisPositionFix = 0;
                            if (feedUserParamRes.size() > 0) {
                                thisPositionFix = feedUserParamRes.indexOf(feedUserInfoModel);
                            }

                            // Caches the view Bitmap under the same "SHORT_VIDEO_PRE" key used by
                            // openFeedPlayerWithShare, just before the launch.
                            BitmapCache.put("SHORT_VIDEO_PRE", bitmap);
                            openFeedPlayerWithShareTransition(context, feedUserInfoModel, startPosition, thisPositionFix, feedUserParamRes, shareView);
                        }
                    })
                    .subscribe(new DefaultSubscriber("ShortUiManager_gotoShortVideoPlayerActivityFromTabRequestNet(final Context context," +
                            "                                                                     final FeedUserInfoModel feedUserInfoModel," +
                            "                                                                     final int thisPosition," +
                            "                                                                     final ArrayList<IFeed> feedUserParam," +
                            "                                                                     final View shareView)"));
        }
    }


    private static void startWithSharedElement(Intent intent, Context context, View shareView) {
        // On Lollipop and later, the view is passed as the shared element under the transition
        // name "share", so the target screen's view needs that same name for the transition to
        // match. This branch calls context.startActivity directly instead of ActivityStarter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle bundle = ActivityOptions.makeSceneTransitionAnimation((Activity) context, shareView, "share").toBundle();
            context.startActivity(intent, bundle);
        } else {
            // Before Lollipop, it falls back to the normal launch with the slide-in animation.
            // Both branches cast the context to Activity.
            ActivityStarter.startActivity(context, intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_right_in, 0);

        }
    }

    private static void openFeedPlayerWithShareTransition(final Context context,
                                                          FeedUserInfoModel feedUserInfoModel,
                                                          int startPosition,
                                                          int thisPosition,
                                                          ArrayList<FeedUserInfoModel> feedUserParam,
                                                          final View shareView) {
        // A null model opens nothing. This is the only launch that sets
        // INTENT_PARAM_START_POSITION, and it fixes the from type at 5.
        if (feedUserInfoModel != null) {
            final Intent mIntent = new Intent(context, ShortVideoPlayerActivity.class);
            mIntent.putExtra("INTENT_PARAM_FEED_MODEL", feedUserInfoModel);
            mIntent.putExtra("INTENT_PARAM_START_POSITION", startPosition);
            mIntent.putExtra("INTENT_PARAM_FROM_POSITION", thisPosition);
            mIntent.putExtra("INTENT_PARAM_FROM_TYPE", 5);

            // The filtered list goes into DataCache, so the positions stored in the Intent refer
            // to this list and not to the caller's mixed list.
            DataCache.put("INTENT_PARAM_ALL_FEEDS", feedUserParam);

            startWithSharedElement(mIntent, context, shareView);
        }
    }

    /**
     * 跳转到选择音乐页面
     */
    public static void openMusicPickerFromFragment(Fragment fragment, String path, ShortVideoMusicModel musicModel, boolean mineHaveData, String from) {
        // Uses the fragment's own context, so the fragment needs to be attached. The result is
        // delivered to the fragment's onActivityResult with request code 3.
        Intent intent = new Intent(fragment.getContext(), ShortVideoMusicActivity.class);
        intent.putExtra("FIRST_IMG", path);
        intent.putExtra("ORIGIN_MUSIC", musicModel);
        intent.putExtra("MINE_HAVE_DATA", mineHaveData);
        intent.putExtra("FROM", from);

        fragment.startActivityForResult(intent, 3);
    }


    /**
     * 跳转到选择音乐页面
     */
    public static void openMusicPicker(Activity mContext, String path, ShortVideoMusicModel musicModel, boolean mineHaveData, String from, int videoLenght) {
        // Sends the same extras as the fragment variant plus the video length under the key
        // "VIDEO_LEGTH". The result returns to this Activity with request code 3.
        Intent intent = new Intent(mContext, ShortVideoMusicActivity.class);
        intent.putExtra("FIRST_IMG", path);
        intent.putExtra("ORIGIN_MUSIC", musicModel);
        intent.putExtra("MINE_HAVE_DATA", mineHaveData);
        intent.putExtra("FROM", from);
        intent.putExtra("VIDEO_LEGTH", videoLenght);

        mContext.startActivityForResult(intent, 3);
    }

    /**
     * 跳转到搜索音乐页面
     */
    public static void openMusicSearch(Activity mContext, String path, String from, int videoLenght) {
        // The search screen receives only the first image, the origin and the length, without the
        // original music or MINE_HAVE_DATA. It also uses request code 3, so the request code alone
        // does not tell picker and search results apart.
        Intent intent = new Intent(mContext, ShortMusicSearchActivity.class);
        intent.putExtra("FIRST_IMG", path);
        intent.putExtra("FROM", from);
        intent.putExtra("VIDEO_LEGTH", videoLenght);

        mContext.startActivityForResult(intent, 3);
    }

    /**
     * 跳转到视频编辑 <br>
     *
     * @param mContext              手动绑定到界面的Context <br>
     * @param record                录制参数 <br>
     * @param shortVideoUploadParam 上传参数<br>
     */
    public static void openVideoEdit(Activity mContext, VideoRecordActivity.RecordParam record, ShortVideoUploadParam shortVideoUploadParam) {
        // Passes both the record parameters and the upload parameters as extras and starts the
        // edit screen without waiting for a result.
        Intent mIntent = new Intent(mContext, VideoEditActivity.class);
        mIntent.putExtra("SHORT_VIDEO_UPLOAD_PARAM", shortVideoUploadParam);
        mIntent.putExtra("RECORD_PARAM", record);

        ActivityStarter.startActivity(mContext, mIntent);
    }

    /**
     * 跳转到视频编辑(从文件路径，应用外部录制) <br>
     */
    public static void openVideoEditFromFile(Context mContext, String mp4Name, ShortVideoUploadParam shortVideoUploadParam) {
        Intent mIntent = new Intent(mContext, VideoEditActivity.class);
        // A file path is sent instead of RECORD_PARAM, so the edit screen finds its video through
        // VIDEO_PATH on this entry.
        mIntent.putExtra("VIDEO_PATH", mp4Name);
        mIntent.putExtra("SHORT_VIDEO_UPLOAD_PARAM", shortVideoUploadParam);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, which Android
        // requires for that case.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ActivityStarter.startActivity(mContext, mIntent);

    }

    /**
     * 打开短视频裁剪
     */
    public static void openVideoClipping(Context mContext, LiveModel liveModel, String video_record_from) {
        // The cast selects the Serializable overload of putExtra. The recording origin is stored
        // under the same "SHORT_VIDEO_RECORD_SOURCE" key that the record methods use.
        Intent mIntent = new Intent(mContext, ShortVideoClippingActivity.class);
        mIntent.putExtra("CLIPPING_LIVE_MODEL", (Serializable) liveModel);
        mIntent.putExtra("SHORT_VIDEO_RECORD_SOURCE", video_record_from);

        ActivityStarter.startActivity(mContext, mIntent);
    }
}
