/*
 * Drives a timed game panel for an in-room session: server events arrive through the
 * LinkSpeakGameView callbacks, are passed to a shared game model, and become a timed sequence of
 * full-panel states (start, performer portrait, guess or perform view, result, round end, role
 * swap, game end). The guess and perform child views read the same model instance, which initView
 * creates and hands to both. Each step is queued on a static main-thread Handler, and every new
 * phase first clears all pending callbacks on it, so a later event cancels the rest of an earlier
 * sequence. A separate countdown subscription feeds remaining time to both child views, and at
 * game end the current user may be shown an H5 prize dialog whose JS bridge can send gifts over
 * the room socket.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.LinkSpeakGameContract;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.entity.SpeakChangeWordEntity;
import com.quavatro.cyvozo.business.room.link.entity.SpeakGameEndEntity;
import com.quavatro.cyvozo.business.room.link.presenter.LinkSpeakGamePresenter;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.roompk.CountdownHelper;
import com.quavatro.cyvozo.common.webkit.CommonH5Handler;
import com.quavatro.cyvozo.common.webkit.WebUrlCreator;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.api.InKeJsException;
import com.quavatro.cyvozo.h5container.api.InKeService;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;

import org.json.JSONObject;

import rx.Subscription;

/**
 * 连麦猜嘴型控制器
 */

public class LinkSpeakControllerView extends FrameLayout implements LinkContract.LinkSpeakGameView {

    private static final String TAG = LinkSpeakControllerView.class.getSimpleName();
    private LinkSpeakGuessView guessView; //猜的界面
    private LinkSpeakShowView showView;  //演的界面
    private LinearLayout startView; //开始界面
    private LinearLayout userView; // 显示边演边猜的人界面
    private SimpleDraweeView userPortrait;// 猜和演的人头像
    private TextView userViewText; // 猜和演的人描述
    private RelativeLayout resultView; // 显示猜的结果界面
    private ImageView passImage;
    private ImageView rightImage;
    private TextView resultWord;  // 显示结果的词
    private TextView resultText;  // 显示结果的描述
    private LinearLayout roundEndView; // 一场结束的界面
    private TextView roundEndTitle; //结束的描述
    private TextView roundEndResult; //结束结果
    private RelativeLayout changeView; // 轮换视图
    private SimpleDraweeView changeHostPortrait; // 房主头像
    private SimpleDraweeView changeUserPortrait; // 用户头像
    private RelativeLayout gameEndView; //游戏结束视图
    /**
     * Created in initView and shared with both child views, so they read back the state the
     * controller pushes into it.
     */
    private LinkSpeakGameContract.SpeakGameCallback speakModel;// 猜嘴型的接口
    /**
     * Kept so a new countdown or detaching can unsubscribe the running one, leaving at most one
     * active per view.
     */
    private Subscription countdownSubscription; //时间更新
    private FrameLayout container; //所有子view集合
    private LayoutTransition layoutTransition;//切换子view动画
    /**
     * Set only through setPresenter; onSpeakGameStart, onChangeWord and onSpeakGameRefresh return
     * early while it is null.
     */
    private LinkContract.LinkMainPresenter presenter; //主的model
    /**
     * Static, so all instances share one queue; removeCallbacksAndMessages(null), called at each
     * phase change and on detach, drops the pending steps of every instance, not just this one.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());//主线程
    /**
     * Dismissed before a new one is created at game end.
     */
    private InKeH5Dialog prizeDialog; //奖励对话框

    public LinkSpeakControllerView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LinkSpeakControllerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LinkSpeakControllerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout into this view (attachToRoot is true, so inflate returns this view
     * itself) and fixes its size to the LinkStateManager width by 114dp. It then looks up every
     * panel and wires one shared game model into both child views. It ends on the start panel; the
     * layout transition is installed after that first switch, so the initial state appears without
     * a fade.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.link_speak_control_layout, LinkSpeakControllerView.this, true);
        int widthP = LinkStateManager.getInstance().getSpeakWidth();
        int heightP = DensityUtils.dip2px(getContext(), 114.0F);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(widthP, heightP);
        view.setLayoutParams(layoutParams);
        container = (FrameLayout) findViewById(R.id.container);
        guessView = (LinkSpeakGuessView) view.findViewById(R.id.guess_view);
        showView = (LinkSpeakShowView) view.findViewById(R.id.show_view);
        // The same instance goes to guessView and showView, so what the controller passes through
        // onGameStart, onWordChanged and the rest is what the child views read.
        speakModel = new LinkSpeakGamePresenter();
        guessView.setPresenter(speakModel);
        showView.setPresenter(speakModel);
        startView = (LinearLayout) findViewById(R.id.start_view);
        userView = (LinearLayout) findViewById(R.id.user_view);
        userPortrait = (SimpleDraweeView) findViewById(R.id.user_portrait);
        userViewText = (TextView) findViewById(R.id.user_view_text);
        resultView = (RelativeLayout) findViewById(R.id.result_view);
        passImage = (ImageView) findViewById(R.id.speak_pass);
        rightImage = (ImageView) findViewById(R.id.speak_right);
        resultWord = (TextView) findViewById(R.id.result_word);
        resultText = (TextView) findViewById(R.id.result_text);
        roundEndView = (LinearLayout) findViewById(R.id.round_end);
        roundEndTitle = (TextView) findViewById(R.id.round_end_title);
        roundEndResult = (TextView) findViewById(R.id.round_end_result);
        changeView = (RelativeLayout) findViewById(R.id.change_view);
        changeHostPortrait = (SimpleDraweeView) findViewById(R.id.change_host_portrait);
        changeUserPortrait = (SimpleDraweeView) findViewById(R.id.change_user_portrait);
        gameEndView = (RelativeLayout) findViewById(R.id.game_end_view);
        showStartView();
        initLayoutTransition();
        initAnimators();
    }

    private void initLayoutTransition() {

        // Animates visibility changes of the container's children, which every show method
        // triggers through hideAllViews.
        layoutTransition = new LayoutTransition();
        container.setLayoutTransition(layoutTransition);
    }

    /**
     * Replaces the default appear and disappear animations with plain alpha fades of the same
     * default durations; the target is null because LayoutTransition sets each animated child as
     * the target.
     */
    private void initAnimators() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(null, "alpha", 0, 1).setDuration(layoutTransition.getDuration(LayoutTransition.APPEARING));
        layoutTransition.setAnimator(LayoutTransition.APPEARING, animator1);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(null, "alpha", 1, 0).setDuration(layoutTransition.getDuration(LayoutTransition.DISAPPEARING));
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, animator2);
    }

    /**
     * Runs only when the game model, the presenter, the live model and the first linked user all
     * exist; otherwise the event is ignored entirely, including the countdown. The model is
     * notified, the start panel shows for 2 s, the performer's portrait for 3 s, and then
     * scheduleRoundDisplay picks the guess or perform view.
     */
    @Override
    public void onSpeakGameStart(LinkSpeakGameEntity gameEntity) {
        if (null != speakModel) {
            if (null != presenter && null != presenter.getLiveModel()) {
                speakModel.onLiveChanged(presenter.getLiveModel());// 通知主播信息改变
                LiveLinkModel linkModel = presenter.getLinkUser(0);// 得到第一个用户的信息
                if (null != linkModel) {
                    startCountdown(gameEntity);// 开始计时
                    // A uid equal to presenter.getSlotCount() maps to the live model's creator and
                    // any other non-zero uid maps to the first linked user. A uid of 0 skips the
                    // fill, so the role stays null and later steps that need it are skipped.
                    if (gameEntity.guessRole == null && gameEntity.guess_uid != 0) {
                        if (gameEntity.guess_uid == presenter.getSlotCount()) {
                            gameEntity.guessRole = presenter.getLiveModel().creator; //第一个人是猜的角色是主播
                        } else {
                            gameEntity.guessRole = linkModel.user; //第一个人猜的角色是连麦用户
                        }
                    }
                    if (gameEntity.displayRole == null && gameEntity.display_uid != 0) {
                        if (gameEntity.display_uid == presenter.getSlotCount()) {
                            gameEntity.displayRole = presenter.getLiveModel().creator;
                        } else {
                            gameEntity.displayRole = linkModel.user; // 第一个人是演的角色是连麦用户
                        }
                    }
                    // The linked user and then the game entity reach the model before any panel
                    // reads it, because the delayed steps below read roles and readiness back from
                    // the model.
                    speakModel.onSpeakerChanged(linkModel); // 通知连麦用户信息改变
                    speakModel.onGameStart(gameEntity); // 通知游戏开始
                    showStartView(); // 显示游戏开始界面
                    // Clears any step still pending from an earlier phase so its delayed panel
                    // switch cannot override the start panel.
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the display role or its portrait is missing, the sequence stops
                            // here and the start panel stays until another event arrives.
                            if (null != speakModel && null != speakModel.getGame() && null != speakModel.getGame().displayRole && null != speakModel.getGame().displayRole.getPortrait()) {
                                // isReady() picks the caption: true gives link_host_show, false
                                // gives link_user_show.
                                String s = speakModel.isReady() ?
                                        getResources().getString(R.string.link_host_show) :
                                        getResources().getString(R.string.link_user_show);// 显示演的人是主播还是连麦用户
                                showUserPortrait(speakModel.getGame().displayRole.getPortrait(), s); // 显示演的人是主播还是连麦用户
                                scheduleRoundDisplay(); // 准备一个新的开始的猜或者演
                            }
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * After 3 s, picks the play panel from two flags. When presenter.isSpeaking() is true, a ready
     * model shows the perform view and a not-ready one shows the guess view. Otherwise the perform
     * view shows only when the model is not ready and isAnswering() is true, and every other
     * audience case gets the guess view. Each branch refreshes the chosen child from the shared
     * model before making it visible.
     */
    private void scheduleRoundDisplay() {
        // Clearing first means only the latest scheduled round display runs.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (speakModel != null && presenter != null) {
                    if (presenter.isSpeaking()) { // 当前用户是否是演
                        if (!speakModel.isReady()) {// 演的是连麦用户
                            guessView.showGuessState(); // 显示猜的界面
                            showGuessView();
                        } else { // 演的是主播
                            showView.refreshGuessState();
                            showShowView(); // 显示演的界面
                        }
                    } else { // 观众
                        Logger.infoRecord(true, TAG, new Object[]{"willShowGuessShowView:观众"});
                        if (!speakModel.isReady() && speakModel.isAnswering()) { // 观众看到的是连麦人的演
                            Logger.infoRecord(true, TAG, new Object[]{"willShowGuessShowView:观众端，辅麦演，显示表演"});
                            showView.refreshGuessState();
                            showShowView();
                        } else { // 观众看到的是猜
                            guessView.showGuessState();
                            showGuessView();
                        }
                    }
                }
            }
        }, 3000);
    }

    /**
     * Handles a word change that carries a guess result. Two mutually exclusive branches, split on
     * presenter.isSpeaking(), show the result panel for 3 s and then the guess view. Outside them
     * (speaking with a ready model, or not speaking while not ready and answering) no panel
     * changes. In all cases the model is updated and both child views refresh their word text.
     */
    @Override
    public void onChangeWord(SpeakChangeWordEntity changeWordEntity) {
        if (null != presenter && null != speakModel && null != changeWordEntity) {
            // The condition reduces to not speaking and (isReady() or not isAnswering()). Example:
            // isReady false with isAnswering true fails it, so that audience case keeps its
            // current panel.
            if (!presenter.isSpeaking() && (speakModel.isReady() || (!speakModel.isReady() && !speakModel.isAnswering()))) {
                String tempDes;
                // isReady() true selects link_user_guess_right and false selects
                // link_host_guess_right; a wrong guess always uses link_user_guess_wrong.
                if (speakModel.isReady()) { // 观众上显示连麦用户猜
                    tempDes = getResources().getString(R.string.link_user_guess_right);
                } else { // 观众上显示主播演
                    tempDes = getResources().getString(R.string.link_host_guess_right);
                }
                String s = changeWordEntity.isGuessRight ? tempDes :
                        getResources().getString(R.string.link_user_guess_wrong); // 猜的结果
                // getWord() is read before onWordChanged below, so the shown word is the one in
                // play when the event arrived. With no word the result panel is skipped, but the
                // delayed switch to the guess view still happens.
                if (speakModel.getWord() != null) {
                    showResult(changeWordEntity.isGuessRight,
                            speakModel.getWord().getContent(),
                            s); // 显示猜对或者猜错了
                }
                speakModel.onWordChanged(changeWordEntity); // 通知词已更新
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuessView(); // 显示猜的界面
                    }
                }, 3000);
            }

            // Only the host result strings are used here, for right and wrong guesses alike.
            if (presenter.isSpeaking() && !speakModel.isReady()) { // 连麦用户正在演
                String s = changeWordEntity.isGuessRight ? getResources().getString(R.string.link_host_guess_right) :
                        getResources().getString(R.string.link_host_guess_wrong); // 猜的结果
                if (speakModel.getWord() != null) {
                    showResult(changeWordEntity.isGuessRight,
                            speakModel.getWord().getContent(),
                            s);// 显示猜对或者猜错了
                }
                speakModel.onWordChanged(changeWordEntity);// 通知词已更新
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuessView(); // 显示猜的界面
                    }
                }, 3000);
            }
            // Called for every non-null event, including after either branch above has already
            // passed the same entity to the model.
            speakModel.onWordChanged(changeWordEntity);
            // Both children refresh even when hidden, so whichever panel is shown next already has
            // the new word.
            if (guessView != null) {
                guessView.showGuessResult(); // 显示词和提示
            }
            if (showView != null) {
                showView.updateGuessResult(); // 更新猜嘴型的词界面
            }
        }
    }

    /**
     * Ends one round and starts the next. The model gets the new entity through onGameEnd, the
     * round-end panel shows for 3 s and the role-swap panel for 4 s. The performer's portrait then
     * shows for 3 s before scheduleRoundDisplay picks the play view. The countdown restarts from
     * the new entity right away, so time runs during these panels.
     */
    @Override
    public void onSpeakGameRefresh(LinkSpeakGameEntity speakGameEntity) {
        if (speakModel != null && presenter != null) {
            speakModel.onGameEnd(speakGameEntity); // 通知一轮猜嘴型结束
            if (speakModel != null) {
                // The summary is formatted with getWordId() read after onGameEnd has taken the new
                // entity.
                showRoundEnd(String.format(getResources().getString(R.string.link_round_host_result), speakModel.getWordId()),
                        getResources().getString(R.string.link_round_one_end)); // 显示一轮结束详情
            }
            mainHandler.removeCallbacksAndMessages(null);
            // The countdown uses its own subscription, so clearing the handler just before it does
            // not stop it.
            startCountdown(speakGameEntity); // 开始计时
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showChangeView(); // 显示猜和演交换的界面
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The caption here is always link_user_show, whatever isReady()
                            // returns. A missing display role skips the portrait, but onScore(0)
                            // and the next round still run.
                            if (speakModel.getGame() != null && speakModel.getGame().displayRole != null) {
                                showUserPortrait(speakModel.getGame().displayRole.getPortrait(),
                                        getResources().getString(R.string.link_user_show)); // 显示连麦用户在演
                            }
                            // Reports a score of 0 to the model before the next round begins.
                            speakModel.onScore(0);
                            scheduleRoundDisplay(); // 准备一个新的开始的猜或者演
                        }
                    }, 4000);
                }
            }, 3000);
        }
    }

    /**
     * A null entity is ignored. Otherwise the final round summary shows for 3 s and the game-end
     * panel for 2 s, then the main presenter is destroyed and a prize dialog may be offered.
     */
    @Override
    public void onSpeakGameEnd(SpeakGameEndEntity gameEndEntity) {
        if (gameEndEntity != null) { // 游戏结束
            if (speakModel != null) {
                // Unlike the refresh path, this summary does not depend on the presenter being
                // set.
                showRoundEnd(String.format(getResources().getString(R.string.link_round_user_result), speakModel.getWordId()),
                        getResources().getString(R.string.link_round_two_end)); // 显示上一轮结束
            }
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGameEnd(); // 显示游戏结束界面
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter != null) {
                                presenter.onDestroy(); // 主动调用销毁
                            }
                            // Any earlier prize dialog is closed first, so at most one is left
                            // open from this view.
                            if (prizeDialog != null) {
                                prizeDialog.dismiss(); // 关闭奖励对话框
                            }
                            // Only the user whose uid equals show_user, and only with a non-empty
                            // prise_url, gets a dialog; everyone else is left on the game-end
                            // panel.
                            if (gameEndEntity.show_user == UserManager.getInstance().getUid() && !TextUtils.isEmpty(gameEndEntity.prise_url)) {
                                prizeDialog = showPrizeDialog(getContext(), gameEndEntity.prise_url); // 创建奖励对话框
                                if (prizeDialog != null) {
                                    prizeDialog.show(); // 显示奖励对话框
                                }
                            }
                        }
                    }, 2000);

                }
            }, 3000);

        }
    }

    /**
     * Stops the pending panel sequence and the countdown so no callback touches this view after it
     * leaves the window; because the handler is static, other instances' pending steps are dropped
     * too.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
    }

    @Override
    public void setPresenter(LinkContract.LinkMainPresenter linkPresenter) {
        this.presenter = linkPresenter;
    }

    /**
     * 设置猜嘴型的model
     *
     * @param presenter
     */
    public void setPresenter(LinkSpeakGameContract.SpeakGameCallback presenter) {
        // Replaces only this view's model; guessView and showView keep the instance set in
        // initView.
        this.speakModel = presenter;
    }


    /**
     * Reports the model's isReady() flag, or false when there is no model.
     */
    @Override
    public boolean isRunning() {
        return speakModel != null ? speakModel.isReady() : false;
    }

    /**
     * Sets every visible direct child of the container to GONE, letting the layout transition fade
     * it out; children already hidden are left untouched. Each show method calls this first, so
     * only the requested panel stays shown.
     */
    public void hideAllViews() {
        int childCount = container.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childView = container.getChildAt(i);
                if (childView.getVisibility() == VISIBLE) {
                    childView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * 显示猜的界面
     */
    public void showGuessView() {
        hideAllViews();
        guessView.setVisibility(VISIBLE);
    }

    /**
     * 显示演的界面
     */
    public void showShowView() {
        hideAllViews();
        showView.setVisibility(VISIBLE);
    }

    /**
     * 显示游戏开始界面
     */
    public void showStartView() {
        hideAllViews();
        startView.setVisibility(VISIBLE);
    }

    /**
     * 显示连麦用户在演的界面
     *
     * @param user_icon
     * @param user_text
     */
    public void showUserPortrait(String user_icon, String user_text) {
        hideAllViews();
        userView.setVisibility(VISIBLE);
        // With an empty icon the previous image stays, while the caption is always replaced.
        if (!TextUtils.isEmpty(user_icon)) {
            // Requests a 100 by 100 sized variant of the portrait URL, loaded through the small
            // image cache.
            String portrait = ImageUrlBuilder.buildSizedUrl(user_icon, 100, 100);
            ImageLoader.displayImage(userPortrait, portrait, ImageRequest.CacheChoice.SMALL);
        }
        userViewText.setText(user_text);
    }

    /**
     * 显示结果界面
     *
     * @param right
     * @param resultWord
     * @param resultDes
     */
    public void showResult(boolean right, String resultWord, String resultDes) {
        // Brackets wrap the word, so apple becomes [apple]; a null word becomes [null] through
        // string concatenation.
        String word = "[" + resultWord + "]";
        hideAllViews();
        resultView.setVisibility(VISIBLE);
        this.resultWord.setText(word);
        resultText.setText(resultDes);
        // Exactly one of the two marks is visible: the right mark for a correct guess, the pass
        // mark otherwise.
        if (right) {
            rightImage.setVisibility(VISIBLE);
            passImage.setVisibility(GONE);
        } else {
            rightImage.setVisibility(GONE);
            passImage.setVisibility(VISIBLE);
        }
    }

    /**
     * 显示一轮结束界面
     *
     * @param resultStirng
     * @param tipString
     */
    public void showRoundEnd(String resultStirng, String tipString) {
        hideAllViews();
        roundEndView.setVisibility(VISIBLE);
        roundEndResult.setText(resultStirng);
        roundEndTitle.setText(tipString);
    }

    /**
     * 显示游戏结束界面
     */
    public void showGameEnd() {
        hideAllViews();
        gameEndView.setVisibility(VISIBLE);
    }

    /**
     * 显示猜和演交换的界面
     */
    public void showChangeView() {
        // Shows the role-swap panel. The guess role's portrait loads into changeHostPortrait and
        // the display role's into changeUserPortrait, then the two slide toward each other. With
        // either role missing, the panel appears without new images or animation.
        hideAllViews();
        changeView.setVisibility(VISIBLE);
        if (speakModel != null && speakModel.getGame() != null) {
            if (speakModel.getGame().displayRole != null && speakModel.getGame().guessRole != null) {
                if (!TextUtils.isEmpty(speakModel.getGame().guessRole.getPortrait())) {
                    String portrait = ImageUrlBuilder.buildSizedUrl(speakModel.getGame().guessRole.getPortrait(), 100, 100);
                    ImageLoader.displayImage(changeHostPortrait, portrait, ImageRequest.CacheChoice.SMALL);
                }
                if (!TextUtils.isEmpty(speakModel.getGame().displayRole.getPortrait())) {
                    String portrait = ImageUrlBuilder.buildSizedUrl(speakModel.getGame().displayRole.getPortrait(), 100, 100);
                    ImageLoader.displayImage(changeUserPortrait, portrait, ImageRequest.CacheChoice.SMALL);
                }
                // The travel distance is the panel width minus 72dp. Example: a width of 600px on
                // a 2x screen gives 600 - 144 = 456, so the first portrait moves +456 and the
                // second -456.
                int widthP = LinkStateManager.getInstance().getSpeakWidth();
                int tmpDis = DensityUtils.dip2px(ResourceUtils.getAppContext(), 72.0F);
                float translationX = widthP - tmpDis;
                animateTranslation(changeHostPortrait, translationX);
                animateTranslation(changeUserPortrait, -translationX);
            }
        }
    }

    /**
     * Moves the view from offset 0 to translationX over 1 s, then back to half of it over 0.5 s,
     * so 456 ends at 228. Each call restarts from 0 because the start value is explicit.
     */
    public void animateTranslation(View view, float translationX) {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator objectAnimatorA = ObjectAnimator.ofFloat(view, TRANSLATION_X, 0, translationX)
                .setDuration(1000);
        ObjectAnimator objectAnimatorB = ObjectAnimator
                .ofFloat(view, TRANSLATION_X, translationX, (1.0f * translationX) / 2)
                .setDuration(500);
        animSet.playSequentially(objectAnimatorA, objectAnimatorB);
        animSet.start();
    }

    /**
     * Holds the dialog from the last showPrizeDialog call so the gift handler can dismiss it after
     * sending.
     */
    InKeH5Dialog giftDialog = null;

    /**
     * Returns null without a presenter. Otherwise it builds a centered H5 dialog at 84% of screen
     * width and 45% of screen height (1080x1920 gives 907x864), registers the page, load and gift
     * JS handlers, and opens it with showInKeH5Dialog. The opened dialog is stored in giftDialog
     * and returned.
     */
    public InKeH5Dialog showPrizeDialog(Context context, String url) {
        InKeH5Dialog prizeDialog = null;
        if (presenter == null) {
            return prizeDialog;
        }
        InKeH5DialogParams params = new InKeH5DialogParams();
        // liveid comes from getLinkId() and publisher from getSlotCount(); both are appended after
        // a literal '?' before WebUrlCreator.buildAtomParamsUrl processes the result.
        String atomParamsUrl = WebUrlCreator.buildAtomParamsUrl(url + "?liveid=" + presenter.getLinkId() + "&publisher=" + presenter.getSlotCount());
        params.setUrl(atomParamsUrl);
        params.setCanceledOnTouchOutside(true);
        params.setHeight((int) (ResourceUtils.getDisplayMetrics().heightPixels * 0.45));
        params.setWidth((int) (ResourceUtils.getDisplayMetrics().widthPixels * 0.84));
        params.setGravity(Gravity.CENTER);
        params.setShowFullCloseBtn(true);
        InKeH5Service service = InKeService.getInstance().getInKeH5Service();
        CommonH5Handler.registerOpenPageHandler(context);
        CommonH5Handler.registerJsLoadFinished();
        // If registering the gift handler throws, the error is printed and the dialog still opens
        // without that handler.
        try {
            service.registerH5Handler("JSSendGift", new InKeH5Service.InKeJsNativeRespCallback() {
                @Override
                public void response(Object message, InKeH5Service.InKeJsResponseCallback cb) {
                    try {
                        // A missing key or a message that is not a JSONObject throws here and is
                        // only logged by the catch below.
                        String gId = ((JSONObject) message).getString("gId");
                        String combo = ((JSONObject) message).getString("combo");
                        String sendType = ((JSONObject) message).getString("type");

                        // Messages with any other type are ignored.
                        if (TextUtils.equals(sendType, "speak_game")) {
                            int giftId = 0;
                            int seq = 0;
                            // An empty gId or combo leaves 0. Non-numeric text throws
                            // NumberFormatException, which is caught and logged, and no gift is
                            // sent.
                            if (!StringUtils.isEmpty(gId)) {
                                giftId = Integer.parseInt(gId);
                            }
                            if (!StringUtils.isEmpty(combo)) {
                                seq = Integer.parseInt(combo);
                            }
                            // The gift id and the send callback are set before
                            // RoomSocketSender.sendGift runs, not after.
                            LinkStateManager.getInstance().setGiftId(giftId);
                            RoomManager.ins().registerSendGiftCallback(LinkStateManager.getInstance().giftSendCallback);
                            // combo becomes the sequence argument, and the current time in
                            // milliseconds is passed as a string.
                            GiftSendParam param = new GiftSendParam(giftId,
                                    "",
                                    0,
                                    1,
                                    1,
                                    seq,
                                    4, System.currentTimeMillis() + "", 0
                            );
                            RoomSocketSender.sendGift(param);
                            // Closes the most recent dialog opened by this view once the gift is
                            // sent.
                            if (giftDialog != null) {
                                giftDialog.dismiss();
                            }

                        }
                    } catch (Throwable throwable) {
                        Logger.errorThrowable(throwable, "", new Object[0]);
                    }
                }
            });
        } catch (InKeJsException e) {
            ThrowableExtension.printStackTrace(e);
        }
        giftDialog = service.showInKeH5Dialog(context, params);
        return giftDialog;
    }

    /**
     * Ignores a null entity. It cancels any running countdown, sets both progress bars to the full
     * timeout and counts down only the remaining time. Example: timeout 60 and consume_time 15
     * start the countdown at 45 on a bar whose max is 60. Every tick formats link_speak_time with
     * the value and updates both children, visible or not.
     */
    private void startCountdown(LinkSpeakGameEntity gameEntity) {
        if (gameEntity != null) {
            if (this.countdownSubscription != null) {
                countdownSubscription.unsubscribe();
            }
            // The long difference is cast to int for CountdownHelper, so values outside int range
            // would wrap.
            long realTime = (gameEntity.timeout - gameEntity.consume_time);
            if (guessView != null) {
                guessView.setMaxProgress(gameEntity.timeout);
            }
            if (showView != null) {
                showView.setMaxProgress(gameEntity.timeout);
            }
            this.countdownSubscription = CountdownHelper.startCountdown((int) realTime, new CountdownHelper.CountdownCallback() {
                @Override
                public void onCountDown(Integer time) {
                    String timeFormat = String.format(getContext().getString(R.string.link_speak_time), time);
                    if (guessView != null) {
                        guessView.updateTime(timeFormat, time);
                    }
                    if (showView != null) {
                        showView.updateTime(timeFormat, time);
                    }
                }
            });
        }
    }


}
