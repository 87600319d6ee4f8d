/*
 * Presents an emoji wall for a live room and feeds emojis that arrive in messages into an
 * on-screen renderer. The constructor builds an EmojiDispatcher, puts a five-column, two-row wall
 * view inside the supplied control, hides it and calls start. start links the message handler to
 * this presenter and attaches the dispatcher; stop undoes both and releases the request service.
 * setLiveModel must be called before loadEmojiList, onEmojiReceived or onSendFailed, which all
 * read the model's id.
 */
package com.quavatro.cyvozo;

import android.view.View;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.common.functional.IterableOps;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.emoji.EmojiRequestService;
import com.quavatro.cyvozo.render.EmojiDispatcher;
import com.quavatro.cyvozo.render.EmojiEntity;
import com.quavatro.cyvozo.render.EmojiMessageHandler;
import com.quavatro.cyvozo.render.EmojiRenderContract;
import com.quavatro.cyvozo.req.EmojiListModel;
import com.quavatro.cyvozo.req.EmojiResourceModel;
import com.quavatro.cyvozo.wall.EmojiSender;
import com.quavatro.cyvozo.wall.EmojiWallControl;
import com.quavatro.cyvozo.wall.EmojiWallView;
import com.quavatro.cyvozo.wall.WallControlMarker;

import rx.functions.Action1;

public class EmojiWallPresenter implements EmojiMessageHandler.EmojiListener {

    private EmojiWallControl wallControl;
    private EmojiMessageHandler renderer;
    private LiveModel liveModel;
    private EmojiDispatcher strategy;

    private EmojiWallView wallView;

    public EmojiWallPresenter(EmojiRenderContract.RenderView mRenderView, Supplier<EmojiRenderContract.RectProvider> mStrategy, WallControlMarker emojiWall) {
        this.strategy = new EmojiDispatcher(mStrategy, mRenderView);
        // The marker must be an EmojiWallControl, or the cast throws ClassCastException before any
        // view is built.
        this.wallControl = (EmojiWallControl) emojiWall;
        wallView = new EmojiWallView.Builder(wallControl.getContext())
                .setCallback(new Action1<EmojiResourceModel>() {
                    @Override
                    public void call(EmojiResourceModel o) {
                        onEmojiSelected(o);
                    }

                    public void onEmojiSelected(EmojiResourceModel o) {
                        // Picking an emoji hides the wall before sending, so the panel closes
                        // whether or not the send succeeds.
                        wallControl.setVisibility(View.GONE);
                        EmojiSender.getInstance().sendEmoji(o);
                    }
                })
                .setColumns(5)
                .setRows(2)
                .build();
        wallControl.addView(wallView);
        wallControl.setVisibility(View.GONE);
        start();
    }

    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    public void start() {
        // The handler is created once and kept across stop and start, so a restart reuses it and
        // only sets the listener again.
        if (null == renderer) {
            renderer = new EmojiMessageHandler();
        }
        renderer.setListener(this);
        strategy.attach();
    }

    public void stop() {
        // stop needs start to have run, since renderer is otherwise null; the constructor's start
        // call makes this hold for any built presenter.
        renderer.clearListener();
        strategy.clear();
        EmojiRequestService.getInstance().release();
    }

    public void loadEmojiList() {
        EmojiRequestService.getInstance().fetchEmojis(liveModel.id)
                .subscribe(new Action1<EmojiListModel>() {
                    @Override
                    public void call(EmojiListModel emojiListModel) {
                        showEmojiList(emojiListModel);
                    }

                    public void showEmojiList(EmojiListModel emojiListModel) {
                        wallControl.setVisibility(View.VISIBLE);
                        wallView.setData(emojiListModel.data);
                    }
                }, IterableOps.logError());
    }

    @Override
    public void onEmojiReceived(EmojiEntity emojiEntity) {
        // Each received emoji is tagged with the current room id before it is queued for display.
        emojiEntity.liveId = liveModel.id;
        if (null != strategy) {
            strategy.enqueue(emojiEntity);
        }
    }

    @Override
    public void onSendFailed() {
        // Unlike loadEmojiList, this refresh only replaces the wall's data and leaves its
        // visibility unchanged.
        EmojiRequestService.getInstance().refreshEmojis(liveModel.id).subscribe(new Action1<EmojiListModel>() {
            @Override
            public void call(EmojiListModel emojiListModel) {
                showEmojiList(emojiListModel);
            }

            public void showEmojiList(EmojiListModel emojiListModel) {
                wallView.setData(emojiListModel.data);
            }
        }, IterableOps.logError());
    }
}
