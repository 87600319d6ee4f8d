/*
 * Builds a bottom-anchored, nearly full-screen dialog where the user picks, adds and deletes like
 * tags for one LikedModel and sends the chosen ones to the server. The constructor inflates the
 * layout and fills likeContainer with one MyLikeItemView per tag. The model's saved tags come
 * first, already selected, followed by default tags not already saved, unselected. Taps toggle
 * selection under a five-item cap, the add button opens an input bar whose confirm button puts a
 * typed tag at the top, and long presses on non-default tags offer deletion. Leaving through the
 * title-bar back action, the back key or the back view calls submitLikes, which rewrites the model
 * from the selected views and posts it, calling UpdateListener.onComplete on success.
 */
package com.quavatro.cyvozo.business.user.account.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.user.account.ui.view.MyLikeItemView;
import com.quavatro.cyvozo.business.user.mineliked.MineLikedNetManager;
import com.quavatro.cyvozo.business.user.mineliked.model.LikeItemModel;
import com.quavatro.cyvozo.business.user.mineliked.model.LikedModel;
import com.quavatro.cyvozo.common.helper.KeyboardUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLikeDialog extends CommonDialog implements View.OnClickListener {
    /**
     * Plain default tag strings; they decide which tags get long-press deletion and which are sent
     * with content_type 1.
     */
    List<String> defaultItems;
    private Context context;
    private LinearLayout likeContainer;
    private RelativeLayout addButton;
    private LikedModel likedModel;
    private RelativeLayout inputBar;
    private EditText inputEdit;
    private Button confirmButton;
    /**
     * Notified only after the server accepts a submission; it may be null, which submitLikes
     * checks.
     */
    public UpdateListener listener;

    /**
     * Models of tags typed in through the input bar, newest first; a long-press deletion removes
     * the first entry whose content matches the deleted view's title.
     */
    List<LikeItemModel> likeItems = new ArrayList<LikeItemModel>();
    private GlobalTitleBar titleBar;

    /**
     * Callback fired once updateLikedTags reports success.
     */
    public interface UpdateListener {
        public void onComplete();
    }

    /**
     * Views are built inside the constructor, so model must be non-null: initViews reads its title
     * at once and submitLikes later rewrites its contents. The context is later cast to Activity
     * to hide the keyboard, so it must be one.
     */
    public MyLikeDialog(Context context, List<String> models, LikedModel model, UpdateListener listener) {
        super(context, R.style.LikeDialog);
        this.context = context;
        this.likedModel = model;
        this.defaultItems = models;
        this.listener = listener;
        initViews(defaultItems, model);
    }

    private void initViews(List<String> defaultItemModels, LikedModel model) {
        setContentView(R.layout.my_like_dialog_layout);
        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        // The title is the localized prefix followed directly by the model's own title.
        titleBar.setTitle(ResourceUtils.getResources().getString(R.string.mine_mylike) + model.getTitle());
        titleBar.setStyle(0);
        // The title-bar back action saves before closing, as the back key and the back view do.
        titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
            @Override
            public void onBackClick() {
                submitLikes();
                dismiss();
            }
        });

        likeContainer = (LinearLayout) findViewById(R.id.my_like_container);

        addButton = (RelativeLayout) findViewById(R.id.my_like_add);
        addButton.setOnClickListener(this);

        inputBar = (RelativeLayout) findViewById(R.id.bottom_input);
        inputEdit = (EditText) findViewById(R.id.my_edit);
        confirmButton = (Button) findViewById(R.id.my_confirm);
        confirmButton.setOnClickListener(this);

        // Items are added only after all views are found, because populateItems and the listeners
        // it binds use likeContainer.
        populateItems(defaultItemModels, model);


    }

    /**
     * Flips one item's selection; the caller checks the cap afterward, so a sixth selection is
     * briefly set and then undone.
     */
    private void toggleItem(MyLikeItemView myLikeItemView) {
        if (myLikeItemView.isSelected()) {
            myLikeItemView.setSelected(false);
        } else {
            myLikeItemView.setSelected(true);
        }
    }

    /**
     * Counts selected direct children; every child added to likeContainer here is a
     * MyLikeItemView.
     */
    private int countSelected(LinearLayout itemContainer) {
        int count = 0;
        int size = itemContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            if (itemContainer.getChildAt(i).isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Walks children from the end toward the front and returns the first selected view the loop
     * meets, or null; confirm uses it to free a selection slot.
     */
    private View findLastSelected(LinearLayout itemContainer) {
        int size = itemContainer.getChildCount();
        for (int i = size - 1; i > 0; i--) {
            if (itemContainer.getChildAt(i).isSelected()) {
                return itemContainer.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * True when any model's content equals itemModel. A null list or a thrown error gives false,
     * and the error is logged. TextUtils.equals counts two nulls as equal.
     */
    private boolean containsLikeItem(String itemModel, List<LikeItemModel> defaultItemModels) {
        if (null == defaultItemModels) {
            return false;
        }
        try {
            int size = defaultItemModels.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(defaultItemModels.get(i).getContent(), itemModel)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.errorThrowable(e, "");
        }
        return false;
    }

    /**
     * Same check as containsLikeItem, but against plain strings.
     */
    private boolean containsDefault(String itemModel, List<String> defaultItemModels) {
        if (null == defaultItemModels) {
            return false;
        }
        try {
            int size = defaultItemModels.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(defaultItemModels.get(i), itemModel)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.errorThrowable(e, "");
        }
        return false;
    }

    /**
     * Order matters: saved tags go first so they sit above defaults, and a default equal to a
     * saved tag is skipped. For saved [A, B] and defaults [B, C] the list becomes A and B
     * selected, then C unselected, and only A gets long-press because B is a default.
     */
    private void populateItems(List<String> defaultItemModels, LikedModel model) {
        if (null != model) {
            int size = model.getContents().size();
            List<LikeItemModel> likedModels = model.getContents();
            for (int i = 0; i < size; i++) {

                MyLikeItemView myLikeItemView = new MyLikeItemView(getContext(), likedModels.get(i).getContent(), true);
                myLikeItemView.setSelected(true);
                likeContainer.addView(myLikeItemView);
                bindClick(myLikeItemView);
                //只有和默认列表没共同元素时添加长按事件
                if (!containsDefault(likedModels.get(i).getContent(), defaultItemModels)) {
                    bindLongClick(myLikeItemView);
                }
            }
        }


        //功能性, 添加公共元素
        if (null != defaultItemModels) {
            int defaultSize = defaultItemModels.size();
            //防止空指针
            List<LikeItemModel> likedModels = null;
            if (null != model) {
                likedModels = model.getContents();
            }
            for (int i = 0; i < defaultSize; i++) {
                if (!containsLikeItem(defaultItemModels.get(i), likedModels)) {
                    MyLikeItemView myLikeItemView = new MyLikeItemView(getContext(), defaultItemModels.get(i), true);
                    myLikeItemView.setSelected(false);
                    likeContainer.addView(myLikeItemView);
                    bindClick(myLikeItemView);
                }
            }
        }
        // The last child is fixed once both loops finish, so its divider is hidden here once.
        refreshLastItem();
    }

    /**
     * Hides the divider of whichever view is currently last; callers run it after each add or
     * remove because that position can change.
     */
    private void refreshLastItem() {
        int containerSize = likeContainer.getChildCount();
        if (containerSize > 0) {
            MyLikeItemView myLikeItemView = (MyLikeItemView) likeContainer.getChildAt(containerSize - 1);
            myLikeItemView.hideDivider();
        }
    }

    /**
     * Null views are ignored.
     */
    private void bindClick(final MyLikeItemView myLikeItemView) {
        if (null == myLikeItemView) {
            return;
        }

        myLikeItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItem(myLikeItemView);
                int size = likeContainer.getChildCount();
                // With five or fewer children the cap cannot be exceeded, so counting is skipped.
                // Otherwise a tap that brings the selected count to six is reverted with a toast:
                // five selected out of seven plus one more tap gives six, which is undone back to
                // five.
                if (size > 5) {
                    int selectCount = countSelected(likeContainer);
                    if (selectCount > 5) {
                        myLikeItemView.setSelected(false);
                        ToastUtils.show(ResourceUtils.getResources().getString(R.string.mine_like_tips_select_too_much));
                    }
                }
            }
        });

    }

    /**
     * Only saved tags that are not defaults and tags typed in through confirm get this listener,
     * so default tags cannot be deleted here.
     */
    private void bindLongClick(final MyLikeItemView myLikeItemView) {
        if (null == myLikeItemView) {
            return;
        }

        myLikeItemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed by returning true so no tap toggle follows; deletion
                // waits for the alert's left button.
                TipDialogs.showAlertTipDefault(context, "确定删除?", "删除这个条目", "确定", "取消", new InkeAlertDialog.OnBtnClickListener() {
                    @Override
                    public void onLeftClick(InkeAlertDialog dialog) {
                        String title = myLikeItemView.getTitle();
                        // Only the first matching entry is removed, so duplicate titles leave the
                        // others in likeItems.
                        for (int i = 0; i < likeItems.size(); i++) {
                            if (TextUtils.equals(title, likeItems.get(i).getContent())) {
                                likeItems.remove(i);
                                break;
                            }
                        }
                        // Removing the view is what drops the tag from the next submission, which
                        // reads likeContainer rather than likeItems.
                        likeContainer.removeView(myLikeItemView);
                        refreshLastItem();
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(InkeAlertDialog dialog) {
                        dialog.dismiss();
                    }
                });


                return true;
            }
        });
    }

    @Override
    protected void initDialogAttrs(Context context) {
        // The window takes full width and the screen height minus the status bar, anchored to the
        // bottom. setAttributes is called again so the changed values take effect, and tapping
        // outside cancels the dialog.
        this.setCanceledOnTouchOutside(true);
        this.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
        this.getWindow().getAttributes().height = DensityUtils.getScreenHeight(ResourceUtils.getAppContext()) - ScreenUtils.getStatusBarHeight(ResourceUtils.getAppContext());
        this.getWindow().setGravity(Gravity.BOTTOM);

        this.getWindow().setAttributes(this.getWindow().getAttributes());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                submitLikes();
                dismiss();
                break;
            case R.id.my_confirm:
                // Blank or whitespace-only input is rejected with a toast, but accepted input is
                // stored untrimmed, so " tea " keeps its spaces.
                String input = inputEdit.getText().toString();
                if (TextUtils.isEmpty(input.trim())) {
                    ToastUtils.show("内容不能为空！");
                    return;
                }

                LikeItemModel likeItemModel = new LikeItemModel();
                likeItemModel.setContent(input);
                MyLikeItemView myLikeItemView = new MyLikeItemView(getContext(), likeItemModel.getContent(), true);
                // Keeps the count at five: if five or more are already selected, the selected view
                // nearest the end loses its selection before the new one goes in.
                if (countSelected(likeContainer) >= 5) {
                    MyLikeItemView lastSelectView = (MyLikeItemView) findLastSelected(likeContainer);
                    if (null != lastSelectView) {
                        lastSelectView.setSelected(false);
                    }
                }

                // Inserted at index 0 so typed tags appear above saved and default ones; likeItems
                // gets the model at the same position.
                likeContainer.addView(myLikeItemView, 0);
                refreshLastItem();

                bindClick(myLikeItemView);
                bindLongClick(myLikeItemView);
                likeItems.add(0, likeItemModel);

                // The context is cast to Activity here, so a non-Activity context would throw
                // ClassCastException.
                KeyboardUtils.hideKeyboard((Activity) context, v.getWindowToken());
                inputBar.setVisibility(View.GONE);
                break;

            case R.id.my_like_add:
                // A second press while the bar is open does nothing, so text being typed is not
                // cleared.
                if (null != inputBar && inputBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                inputBar.setVisibility(View.VISIBLE);
                inputEdit.setFocusable(true);
                inputEdit.setFocusableInTouchMode(true);
                inputEdit.requestFocus();
                // The text is cleared on each opening so an earlier entry does not carry over.
                inputEdit.setText("");
                KeyboardUtils.showKeyboard(context, inputEdit);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the model from the views on screen. Each selected view, top to bottom, becomes a
     * LikeItemModel and a JSON object holding content and content_type, with type 1 when its title
     * is in defaultItems. With no children the model gets an empty list and "[]" is sent. The
     * request goes out on every call, whether or not anything changed.
     */
    private void submitLikes() {
        int size = likeContainer.getChildCount();
        JSONArray array = new JSONArray();
        if (size <= 0) {
            this.likedModel.setContents(new ArrayList<LikeItemModel>());
        } else {
            List<LikeItemModel> likeItemModels = new ArrayList<LikeItemModel>();
            for (int i = 0; i < size; i++) {
                MyLikeItemView myLikeItemView = (MyLikeItemView) likeContainer.getChildAt(i);
                if (myLikeItemView.isSelected()) {
                    LikeItemModel itemModel = new LikeItemModel();
                    itemModel.setContent(myLikeItemView.getTitle());
                    if (null != defaultItems && defaultItems.contains(myLikeItemView.getTitle())) {
                        itemModel.setContent_type(1);
                    }
                    likeItemModels.add(itemModel);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("content", itemModel.getContent());
                        jsonObject.put("content_type", itemModel.getContent_type());
                        array.put(jsonObject);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
            this.likedModel.setContents(likeItemModels);
        }
        // The request carries the model's title and the array string. The model is changed locally
        // before the server answers, so after a failure the local contents stay updated and only a
        // toast reports it.
        MineLikedNetManager.updateLikedTags(new HttpCallback<ObjectResponse<BaseModel>>() {
            @Override
            public void onSuccess(ObjectResponse<BaseModel> response) {
                if (null != listener) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
            }
        }, this.likedModel.getTitle(), array.toString())
                .subscribe(new DefaultSubscriber("MyLikeDialog updateMyLikeInfo()"));
    }

    @Override
    public void onBackPressed() {
        // super runs first and the save second, so the request is made after the dialog closes;
        // the views can still be read at that point.
        super.onBackPressed();
        submitLikes();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
