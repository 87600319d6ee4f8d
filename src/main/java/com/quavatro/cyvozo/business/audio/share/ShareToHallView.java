/*
 * A bottom panel where the user writes a 5–20 character message, may pick a label, and posts it to
 * the hall through LiveNetManager.shareToHall. Labels come from HomeFeedLabelCache minus its first
 * entry. The last label sent is saved per user in shared preferences and restored 800 ms after the
 * slide-in starts. Four tip views show phrases from displayTips, which is built from saved tips or
 * three built-in ones. A label's invite_desc goes first, clicking a tip fills the input, and a
 * successful send moves the sent text to the front and saves the list as JSON. onAttached slides
 * the panel in; slideIn and a successful send slide it out and then notify the BottomViewCallback.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.business.audio.audience.ui.view.BottomView2;
import com.quavatro.cyvozo.business.audio.audience.ui.view.BottomViewCallback;
import com.quavatro.cyvozo.business.audio.share.adapter.ShareLabelAdapter;
import com.quavatro.cyvozo.business.main.home.model.HomeFeedLabelCache;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.user.account.ui.view.ToastHelper;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.json.JsonUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.stats.UmengStats;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * <p> 分享到大厅自定义view </p>
 */

public class ShareToHallView extends CustomBaseViewLinear implements View.OnClickListener, BottomView2 {
    private Button commitButton;
    private EditText contentEdit;
    private ImageView clearButton;
    /**
     * Trimmed text of the current submit; the success callback reads it for recordTip.
     */
    private String content;
    private AnimatorSet showAnimator; //进入动画
    private AnimatorSet hideAnimator; //消失动画
    /**
     * Natural height measured in initViews; it is the slide distance for both animations.
     */
    private int dialogHeight;
    private BottomViewCallback callback;
    private LiveModel liveModel;

    private RecyclerView labelRecyclerView; //标签控件
    private ShareLabelAdapter labelAdapter;
    /**
     * Cached labels without the first one. The list stays empty when the cache holds zero or one
     * label, and then the label section is hidden.
     */
    private List<HomeFeedLabelModel> labelModels;
    private HomeFeedLabelModel selectedLabel; //当前选中的标签
    /**
     * Length at which the text watcher shows its warning toast; submitShare checks the upper bound
     * of 20 on its own.
     */
    private int maxContentLength = 20;

    /**
     * -1 means no label is selected. animateIn resets it before restoring the saved label.
     */
    private int selectedLabelIndex = -1; //当前选中的标签序号

    private ScrollView scrollView;
    private TextView labelDescView;

    private TextView tipView0;
    private TextView tipView1;
    private TextView tipView2;
    private TextView tipView3;
    /**
     * The four tip views in order; the view at index i shows displayTips at index i.
     */
    private List<TextView> tipViews;
    /**
     * Front entries are shown first: a selected label's invite_desc or the most recently sent
     * text.
     */
    private LinkedList<String> displayTips; //需要展示的tips
    /**
     * Built once in initTips; selectLabel falls back to it when no tips are saved.
     */
    private LinkedList<String> defaultTips; //默认的tips

    public ShareToHallView(Context context) {
        super(context);
    }

    public ShareToHallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_to_hall;
    }

    @Override
    protected void initViews() {
        // Measuring with UNSPECIFIED specs before layout gives a natural height for
        // getMeasuredHeight, which is read further down into dialogHeight.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(w, h);
        // Consumes every touch on the panel, so taps on empty areas are not passed on to the
        // parent.
        setOnTouchListener((v, event) -> true);
        // Must run before the adapter is given labelModels, or the adapter would receive null.
        loadLabels();
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        labelRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_share);
        labelRecyclerView.addItemDecoration(new ShareLabelDecoration(DensityUtils.dip2px(getContext(), 10.0F)));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        labelRecyclerView.setLayoutManager(linearLayoutManager);
        labelAdapter = new ShareLabelAdapter(getContext());
        labelAdapter.setItems(labelModels);
        labelAdapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, BaseRecycleViewHolder baseViewHolder, int position) {
                ShareToHallView.this.onLabelSelected(position);
            }
        });
        labelRecyclerView.setAdapter(labelAdapter);
        labelDescView = (TextView) findViewById(R.id.tv_label_desc);
        dialogHeight = getMeasuredHeight();
        commitButton = (Button) findViewById(R.id.commit_btn);
        commitButton.setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Editable editable = contentEdit.getText();
                if (editable != null) {
                    String content = editable.toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        if (content.length() >= maxContentLength) {
                            ToastHelper.showPlain("最多输入20个字哟～");
                        }
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                    commitButton.setEnabled(content.length() >= 5 ? true : false);
                    // 重设textview颜色
                    for (int i = 0; i < tipViews.size(); i++) {
                        tipViews.get(i).setTextColor(0xFF333333);
                    }
                }
            }
        });
        clearButton = (ImageView) findViewById(R.id.share_to_hall_clear);
        clearButton.setOnClickListener(this);

        tipViews = new ArrayList<>();
        tipView0 = (TextView) findViewById(R.id.share_to_hall_tips0);
        tipView0.setOnClickListener(this);
        tipViews.add(tipView0);
        tipView1 = (TextView) findViewById(R.id.share_to_hall_tips1);
        tipView1.setOnClickListener(this);
        tipViews.add(tipView1);
        tipView2 = (TextView) findViewById(R.id.share_to_hall_tips2);
        tipView2.setOnClickListener(this);
        tipViews.add(tipView2);
        tipView3 = (TextView) findViewById(R.id.share_to_hall_tips3);
        tipView3.setOnClickListener(this);
        tipViews.add(tipView3);

        // displayTips must exist before refreshTipViews reads it.
        initTips();
        refreshTipViews();
    }

    /**
     * 初始化tips，默认的tips和展示的tips
     */
    private void initTips() {
        // Drops the old lists so repeated calls start fresh.
        if (displayTips != null) {
            displayTips.clear();
            displayTips = null;
        }
        if (defaultTips != null) {
            defaultTips.clear();
            defaultTips = null;
        }
        defaultTips = new LinkedList<>();
        // Saved tips take priority; the three built-in phrases are used only when preferences hold
        // none.
        if (!CollectionUtils.isEmpty(getTipsList())) {
            defaultTips.addAll(getTipsList());
        } else {
            defaultTips.add("迷人的声音在线等你翻牌");
            defaultTips.add("全麦优质，戳我开聊");
            defaultTips.add("来呀，快活呀~");
        }

        displayTips = new LinkedList<>();
        displayTips.addAll(defaultTips);
    }

    private void onLabelSelected(int position) {
        // Tapping the label that is already selected does nothing.
        if (labelAdapter == null || selectedLabelIndex == position) {
            return;
        }
        int count = labelAdapter.getItems().size();
        if (CollectionUtils.isEmpty(labelAdapter.getItems())) {
            return;
        }
        // Positions past the end of the adapter's items are ignored.
        if (position > count - 1) {
            return;
        }
        selectedLabelIndex = position;
        // Leaves exactly one label marked isSelect and applies only that label's tips.
        for (int i = 0; i < count; i++) {
            HomeFeedLabelModel label = labelAdapter.getItems().get(i);
            label.isSelect = i == position;
            if (i == position) {
                selectLabel(label);
            }
        }
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * 选择标签
     *
     * @param label
     */
    private void selectLabel(HomeFeedLabelModel label) {
        // A null label clears the selection but leaves the tips as they are.
        if (label == null) {
            selectedLabel = null;
            return;
        }
        selectedLabel = label;
        displayTips.clear();
        // Rebuilds the tips from saved tips or defaults, so an invite_desc added for an earlier
        // label is dropped.
        displayTips.addAll(CollectionUtils.isEmpty(getTipsList()) ? defaultTips : getTipsList());
        // 当前label有invite_desc
        if (!TextUtils.isEmpty(label.invite_desc)) {
            // Moves the label's invite_desc to the front without duplicating it. With tips
            // [A,B,C], desc B gives [B,A,C]. A new desc D gives [D,A,B,C], which fills all four
            // views.
            int position = -1;
            for (int i = 0, count = displayTips.size(); i < count; i++) {
                String tip = displayTips.get(i);
                if (label.invite_desc.equals(tip)) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                displayTips.remove(position);
            }
            displayTips.addFirst(label.invite_desc);
            refreshTipViews();
        } else {
            refreshTipViews();
        }
    }

    private void loadLabels() {
        labelModels = new ArrayList<>();
        ArrayList<HomeFeedLabelModel> allLabels = HomeFeedLabelCache.getInstance().getLabels();
        // With zero or one cached label, labelModels stays empty.
        if (CollectionUtils.isEmpty(allLabels) || allLabels.size() == 1) {
            return;
        }
        labelModels.addAll(allLabels);
        // The first cached label is never offered here.
        labelModels.remove(0);
    }

    private void setTipsVisibility(int visibility) {
        // Shows or hides the label description and the label list together.
        if (labelDescView != null) {
            labelDescView.setVisibility(visibility);
        }
        if (labelRecyclerView != null) {
            labelRecyclerView.setVisibility(visibility);
        }
    }

    /**
     * 更新控件选择状态
     */
    private void updateLabelSelection() {
        // Without labels the section is hidden and the tips are left untouched.
        if (CollectionUtils.isEmpty(labelModels)) {
            setTipsVisibility(View.GONE);
            return;
        }
        setTipsVisibility(View.VISIBLE);
        // The saved tag id, or -1 when none has been saved for this user.
        int selectLabelId = getSelectLabel();
        for (int i = 0, count = labelModels.size(); i < count; i++) {
            HomeFeedLabelModel labelModel = labelModels.get(i);
            if (labelModel == null) {
                continue;
            }
            // If several labels share the saved id, the last one wins. If none match,
            // selectedLabel stays null, as animateIn reset it.
            if (labelModel.tagid == selectLabelId) {
                labelModel.isSelect = true;
                selectedLabelIndex = i;
                selectedLabel = labelModel;
            } else {
                labelModel.isSelect = false;
            }
        }
        if (labelAdapter != null) {
            labelAdapter.notifyDataSetChanged();
        }
        if (labelRecyclerView != null && selectedLabelIndex != -1) {
            // Brings the restored label into view.
            labelRecyclerView.smoothScrollToPosition(selectedLabelIndex);
        }
        // Rebuilds the tips around the restored label's invite_desc.
        selectLabel(selectedLabel);
    }

    /**
     * 刷新tipviews控件
     */
    private void refreshTipViews() {
        // With no tips, all four views are hidden directly.
        if (CollectionUtils.isEmpty(displayTips) || CollectionUtils.isEmpty(tipViews)) {
            tipView0.setVisibility(View.GONE);
            tipView1.setVisibility(View.GONE);
            tipView2.setVisibility(View.GONE);
            tipView3.setVisibility(View.GONE);
            return;
        }
        int textViewsSize = tipViews.size();
        int tipsSize = displayTips.size();
        for (int i = 0; i < textViewsSize; i++) {
            // Views past the end of the list get empty text and are hidden. With three tips, view
            // 3 is gone; tips beyond the fourth are never shown.
            String tip = i < tipsSize ? displayTips.get(i) : "";
            tipViews.get(i).setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
            tipViews.get(i).setText(tip);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.commit_btn:
                // Rapid repeat taps are filtered out. With no network a toast is shown and no
                // request is sent.
                if (!ClickFilter.isFastClick(view)) {
                    if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
                        ToastUtil.show(getContext().getResources().getString(R.string
                                .network_no_avaliable_sixin));
                        return;
                    }
                    submitShare();
                }
                break;
            case R.id.share_to_hall_clear:
                // Clearing fires the text watcher, which hides the clear button and disables
                // commit.
                contentEdit.setText("");
                break;
            case R.id.share_to_hall_tips0:
            case R.id.share_to_hall_tips1:
            case R.id.share_to_hall_tips2:
            case R.id.share_to_hall_tips3:
                fillTipToInput(view.getId());
                break;
            default:
                break;
        }
    }

    /**
     * 点击一个tips，替换输入框内容，设置textview选中颜色
     *
     * @param viewId
     */
    private void fillTipToInput(int viewId) {
        // tips view和tip data都不为空，并且点击的tips有点击效果，才让点击生效
        if (CollectionUtils.isEmpty(tipViews) || viewId < 0 || CollectionUtils.isEmpty(displayTips)) {
            return;
        }
        int textViewSize = tipViews.size();
        int tipsSize = displayTips.size();
        for (int i = 0; i < textViewSize; i++) {
            TextView textView = tipViews.get(i);
            // Stops at the first view with no matching tip; later views keep their current colour.
            if (textView == null || i >= tipsSize) {
                return;
            }
            if (viewId == textView.getId()) {
                // setText fires the watcher, which resets every tip colour, so the chosen tip is
                // highlighted afterwards. The cursor is placed at the end of the inserted text.
                contentEdit.setText(displayTips.get(i));
                contentEdit.setSelection(displayTips.get(i).length());
                textView.setTextColor(0xFFFF6793);
                textView.invalidate();
            } else {
                textView.setTextColor(0xFF333333);
                textView.invalidate();
            }
        }
        if (scrollView != null) {
            // Scrolls to the bottom so the input is in view after a tip is picked.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    /**
     * 提交
     */
    private void submitShare() {
        // No request is made until setLiveModel has supplied a model.
        if (liveModel == null) {
            return;
        }
        // Stored in the field so the success callback can record exactly what was sent.
        content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        // Length checks use the trimmed text: 4 characters is rejected as too short, 21 as too
        // long.
        if (content.length() < 5) {
            ToastUtil.show("最少输入5个字哟~");
            return;
        }
        if (content.length() > 20) {
            ToastUtil.show("最多输入20个字哟~");
            return;
        }
        // A label is required only when labels are offered.
        if (!CollectionUtils.isEmpty(labelModels) && selectedLabel == null) {
            ToastUtil.show("请选择标签哟~");
            return;
        }
        HttpCallback<BeanResponse<BaseModel>> callback = new HttpCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The raw callback casts the response to BeanResponse before handling it.
                onBeanSuccess((BeanResponse) response);
            }

            public void onBeanSuccess(BeanResponse<BaseModel> result) {
                BaseModel data = result.getData();
                // A response with no data is reported as a failure with status "0".
                if (data == null) {
                    ToastUtil.show("发送失败");
                    UmengStats.reportShareToHall("" + liveModel.show_id, "0", "livemodel is null");
                    return;
                }
                ToastUtil.show("发送成功");
                animateOut();
                if (selectedLabel != null) {
                    // Saves the label for this user and rebuilds the tips around it before
                    // recordTip reorders them.
                    saveSelectLabel(selectedLabel.tagid);
                    selectLabel(selectedLabel);
                }
                recordTip(ShareToHallView.this.content);
                UmengStats.reportShareToHall("" + liveModel.show_id, "1", "");
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtil.show(message);
                UmengStats.reportShareToHall("" + liveModel.show_id, "0", code + "_" + message);
            }
        };
        // Without a label, tag id 0 and an empty tag name are sent.
        LiveNetManager.shareToHall(liveModel.id,
                content,
                selectedLabel == null ? 0 : selectedLabel.tagid,
                selectedLabel == null ? "" : selectedLabel.tag_name,
                callback).subscribe(new DefaultSubscriber("shareToHall"));
    }

    /**
     * 记录并保存最近发送的tip
     *
     * @param content
     */
    private void recordTip(String content) {
        // With no tips, nothing is recorded or saved.
        if (CollectionUtils.isEmpty(displayTips)) {
            return;
        }
        //当前tip和默认tip，相同的为最近选的tip
        int removeIndex = -1;
        // Looks for an exact match of the sent text among the current tips.
        for (int i = 0; i < displayTips.size(); i++) {
            String tip = displayTips.get(i);
            if (tip.equals(content)) {
                removeIndex = i;
                break;
            }
        }
        // 从列表去除这条tip
        if (removeIndex != -1) {
            displayTips.remove(removeIndex);
        } else {
            // A new text replaces the last tip, so the count stays the same. [A,B,C] plus "X"
            // becomes [X,A,B], while resending "B" gives [B,A,C].
            displayTips.removeLast();
        }
        displayTips.addFirst(content);
        // The whole list is saved, including any invite_desc at the front. From then on
        // getTipsList returns it instead of the defaults.
        String tipsString = SafeJsonUtils.toJson(displayTips);
        saveTips(tipsString);
    }

    private void animateOut() {
        // Built once and reused on later hides.
        if (hideAnimator == null) {
            hideAnimator = new AnimatorSet();

            // Slides down by dialogHeight while fading out over 500 ms.
            ObjectAnimator translationY = ObjectAnimator.ofFloat(this, "translationY",
                    0, dialogHeight);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1f, 0);
            hideAnimator.play(alpha).with(translationY);
            hideAnimator.setDuration(500);
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Casts the view's context to Activity to hide the keyboard as the panel
                    // leaves.
                    hideKeyboard((Activity) context, contentEdit.getWindowToken());
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The owner is told only once the slide-out has finished.
                    if (callback != null) {
                        callback.onViewAction();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        hideAnimator.start();
    }

    private void animateIn() {
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            // The reverse of the hide: it rises from dialogHeight while fading in.
            ObjectAnimator translationY = ObjectAnimator.ofFloat(this,
                    "translationY", dialogHeight, 0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0, 1f);
            showAnimator.play(alpha).with(translationY);
            showAnimator.setDuration(500);
        }
        showAnimator.start();
        if (contentEdit != null) {
            // Runs 800 ms later, after the 500 ms animation. It opens the keyboard, clears the
            // current selection and restores the saved label.
            contentEdit.postDelayed(() -> {
                showKeyboard(getContext(), contentEdit);
                selectedLabelIndex = -1;
                selectedLabel = null;
                updateLabelSelection();

            }, 800);
        }
    }

    @Override
    public void onAttached() {
        animateIn();
    }

    /**
     * 隐藏
     */
    @Override
    public void slideIn() {
        animateOut();
    }

    @Override
    public void setCallBack(BottomViewCallback callBack) {
        callback = callBack;
    }

    @Override
    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    /**
     * 显示软键盘
     *
     * @param context
     * @param et
     */
    public boolean showKeyboard(Context context, EditText et) {
        // Returns the result of showSoftInput, or false if anything throws.
        boolean isOpen = true;
        try {
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);
            et.requestFocus();
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            isOpen = imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
            isOpen = false;
        }
        return isOpen;
    }

    public void hideKeyboard(Activity activity, IBinder windowToken) {
        // Does nothing without an Activity.
        if (null != activity) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * 上次选中tag
     *
     * @return
     */
    private int getSelectLabel() {
        // Returns -1 when no label has been saved.
        int localSelectLabelId = EventCenter.sharedPref(getKey(), -1).get();
        IKLog.info("ShareToHallView-getSelectLabel-当前选中的label：" + localSelectLabelId);
        return localSelectLabelId;
    }

    /**
     * 保存选中tag
     *
     * @param labelId
     */
    public void saveSelectLabel(int labelId) {
        // Stored under a per-user key, so each account restores its own label.
        EventCenter.sharedPref(getKey(), -1).set(labelId);
        IKLog.info("ShareToHallView-storageSelectLabel-当前选中的label：" + labelId);
    }

    /**
     * 保存tips
     *
     * @param tips
     */
    public void saveTips(String tips) {
        // This key has no user id, so the saved tips are shared by every account on the device.
        EventCenter.sharedPref("sp_key_share_tips_v2", "").set(tips);
        IKLog.info("ShareToHallView-storageTips-当前tips：" + tips);
    }

    /**
     * 读取tips
     *
     * @return
     */
    public LinkedList<String> getTipsList() {
        String tipsString = EventCenter.sharedPref("sp_key_share_tips_v2", "").get();
        IKLog.info("ShareToHallView-getTipsList-当前tips：" + tipsString);
        // Returns an empty list when nothing is saved, which makes callers use the built-in tips.
        if (TextUtils.isEmpty(tipsString)) {
            return new LinkedList<>();
        }
        // TypeToken keeps the generic LinkedList<String> type so Gson can rebuild the list.
        Type type = new TypeToken<LinkedList<String>>() {
        }.getType();
        return (LinkedList<String>) JsonUtils.fromJson(tipsString, type);
    }

    private String getKey() {
        // Adds the current uid to the key so each user's label is kept separately.
        return "sp_share_select_label" + UserManager.getInstance().getUid();
    }
}
