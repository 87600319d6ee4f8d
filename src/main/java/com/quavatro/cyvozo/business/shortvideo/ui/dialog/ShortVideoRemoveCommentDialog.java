/*
 * Shows an action menu for one short-video comment and carries out the chosen action: report the
 * comment, delete it, or blacklist its author. The constructor stores the feed owner info and the
 * comment taken from the result model, then hides menu rows according to the integer type. onClick
 * first notifies an optional OnItemClickListener and then routes by view id to the report, delete
 * or blacklist path. Each path sends an HTTP request and reports the outcome with a toast. A
 * successful delete or blacklist also posts an EventBus event, and a delete is only sent after a
 * second confirmation dialog.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.DelectCommentResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.FeedCommentModel;
import com.quavatro.cyvozo.business.shortvideo.event.BlackListEvent;
import com.quavatro.cyvozo.business.shortvideo.event.DelectCommentSuccessEvent;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.request.HttpRequestService;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.HttpSubscriber;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;

public class ShortVideoRemoveCommentDialog extends CustomBaseViewLinear implements
        View.OnClickListener {
    private static final String TAG = ShortVideoRemoveCommentDialog.class.getSimpleName();
    private TextView reportText;
    private TextView deleteText;
    private TextView blackListText;
    private TextView reportCopyText;
    private Button cancelButton;
    private TextView deleteCopyText;

    private DelectCommentResultModel resultModel;
    private FeedUserInfoModel userInfo;
    private FeedCommentModel commentModel;
    /**
     * Besides visibility, this also gates actions: reports are sent only for 0 or 3, and deletes
     * only for values other than 0.
     */
    private int type; // decides which menu items are visible and allowed
    private LinearLayout layoutContainer;
    private OnItemClickListener onItemClickListener;

    public ShortVideoRemoveCommentDialog(Context context, int type, FeedUserInfoModel userInfo, DelectCommentResultModel resultModel) {
        super(context);
        this.type = type;
        this.userInfo = userInfo;
        this.resultModel = resultModel;
        // commentModel is read from resultModel here, so resultModel must not be null; the same
        // object later supplies the list position posted after a delete.
        this.commentModel = resultModel.feedCommentModel;
        // Must run after initViews has assigned the view fields, because it calls setVisibility on
        // them.
        updateViewVisibility(type);
    }

    /**
     * Type 0 hides the container and the delete copy, leaving the report copy; 1 and 2 hide the
     * container and the report copy, leaving the delete copy; 3 keeps the container and hides both
     * copies; any other value hides nothing.
     */
    private void updateViewVisibility(int type) {
        switch (type) {
            case 0:
                layoutContainer.setVisibility(GONE);
                deleteCopyText.setVisibility(GONE);
                break;
            case 1:
                layoutContainer.setVisibility(GONE);
                reportCopyText.setVisibility(GONE);
                break;
            case 2:
                layoutContainer.setVisibility(GONE);
                reportCopyText.setVisibility(GONE);
                break;
            case 3:
                reportCopyText.setVisibility(GONE);
                deleteCopyText.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void initViews() {
        layoutContainer = (LinearLayout) findViewById(R.id.ll_shortvideo_dialog);
        reportText = (TextView) findViewById(R.id.txt_report);
        deleteText = (TextView) findViewById(R.id.txt_delete);
        blackListText = (TextView) findViewById(R.id.txt_black);
        reportCopyText = (TextView) findViewById(R.id.txt_report_copy);
        deleteCopyText = (TextView) findViewById(R.id.txt_delete_copy);
        // The primary rows and their copies all share this one listener, so onClick tells them
        // apart by view id.
        reportText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        blackListText.setOnClickListener(this);
        reportCopyText.setOnClickListener(this);
        deleteCopyText.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.comment_delete;
    }

    @Override
    public void onClick(View v) {
        // Fires on every click, including cancel, before any action runs; the cancel button has no
        // case in the switch below, so it does nothing more.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick();
        }

        // Each primary row and its copy lead to the same action.
        switch (v.getId()) {
            case R.id.txt_report:
            case R.id.txt_report_copy:
                reportComment();
                break;
            case R.id.txt_delete:
            case R.id.txt_delete_copy:
                deleteComment();
                break;
            case R.id.txt_black:
                addToBlackList();
                break;
        }
    }

    /**
     * Any failure shows a fixed failure toast. A success counts only when the response and its
     * data are non-null and dm_error is 0; any other dm_error is ignored without a message.
     */
    private HttpCallback blackListCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse baseHttpResponse) {
            handleResponse((ObjectResponse<BaseModel>) baseHttpResponse);
        }

        @Override
        public void onFail(int i, String s) {
            ToastUtils.show(ResourceUtils.getString(R.string.black_list_failure));
        }

        public void handleResponse(ObjectResponse<BaseModel> response) {
            if (response == null)
                return;

            BaseModel model = response.getData();
            if (model == null)
                return;

            if (model.dm_error == 0) {
                // The BlackListEvent with isSuccessful set to true, and then the success toast,
                // are both issued from a task on the Io executor.
                RxExecutors.Io.execute(new Runnable() {
                    @Override
                    public void run() {
                        BlackListEvent event = new BlackListEvent();
                        event.isSuccessful = true;
                        EventBus.getDefault().post(event);
                        ToastUtils.show(ResourceUtils.getString(R.string.black_list_success));
                    }
                });
            }
        }
    };

    private void addToBlackList() {
        // Sends the comment author's uid with a fixed tag string; the answer arrives in
        // blackListCallback.
        ServiceCenter.get(HttpRequestService.class)
                .sendRequestWithTag(getContext(), commentModel.uid, blackListCallback, "6482");
    }

    private void reportComment() {
        // For types other than 0 and 3, a report click does nothing beyond notifying the listener.
        if (type == 0 || type == 3) {
            sendReportRequest();
        }
    }

    private void sendReportRequest() {
        // Sends the feed id and the owner uid together with the comment author's uid, the cid and
        // the comment content.
        FeedCtrl
                .reportComment(userInfo.feedId, userInfo.uid, commentModel.uid, commentModel.cid, commentModel.content)
                .subscribe(new HttpSubscriber() {
                    @Override
                    public void onNext(Object baseHttpResponse) {
                        handleResponse((ObjectResponse<BaseModel>) baseHttpResponse);
                    }

                    @Override
                    protected void onFinish() {

                    }

                    public void handleResponse(ObjectResponse<BaseModel> response) {
                        // Success needs both the outer response and its BaseModel to report
                        // success. When only the data fails, a non-empty error_msg is appended
                        // after a colon, e.g. "<failure text>:<error_msg>". Every other case shows
                        // the plain failure text.
                        if (response != null && response.isSuccess()) {
                            BaseModel baseModel = response.getData();
                            if (baseModel != null && baseModel.isSuccess()) {
                                ToastUtils.show(ResourceUtils.getString(R.string.userhome_report_success));
                            } else {
                                String stTipMsg = ResourceUtils.getString(R.string.userhome_report_failed);
                                if (baseModel != null && !StringUtils.isEmpty(baseModel.error_msg)) {
                                    stTipMsg = stTipMsg + ":" + baseModel.error_msg;
                                }
                                ToastUtils.show(stTipMsg);
                            }
                        } else {
                            if (response != null) {
                                ToastUtils.show(ResourceUtils.getString(R.string.userhome_report_failed));
                            } else {
                                ToastUtils.show(ResourceUtils.getString(R.string.userhome_report_failed));
                            }
                        }
                    }
                });
    }

    private void deleteComment() {
        // Type 0 cannot delete; every other type asks for confirmation first.
        if (type != 0) {
            showDeleteVerifyDialog();
        }
    }

    private void showDeleteVerifyDialog() {
        ShortVideoVerifyRemoveCommentDialog dialog = new ShortVideoVerifyRemoveCommentDialog(getContext());
        dialog.setOnBtnClickListener(new ShortVideoVerifyRemoveCommentDialog.OnBtnClickListener() {
            // This callback only closes the confirmation; the delete request is sent from
            // onCancelClick, which the dialog wires to its btn_dialog_cancle button.
            @Override
            public void onOkClick(ShortVideoVerifyRemoveCommentDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(ShortVideoVerifyRemoveCommentDialog dialog) {
                // Deletes by feed id, owner uid and comment id; the comment content is not sent.
                FeedCtrl.deleteComment(userInfo.feedId, userInfo.uid, commentModel.cid)
                        .subscribe(new HttpSubscriber() {
                            @Override
                            public void onNext(Object baseHttpResponse) {
                                handleResponse((ObjectResponse<BaseModel>) baseHttpResponse);
                            }

                            @Override
                            protected void onFinish() {

                            }

                            public void handleResponse(ObjectResponse<BaseModel> response) {
                                // On success, posts DelectCommentSuccessEvent carrying
                                // resultModel.position so a listener can find the affected row.
                                // Failure texts follow the same rules as the report response.
                                if (response != null && response.isSuccess()) {
                                    BaseModel baseModel = response.getData();
                                    if (baseModel != null && baseModel.isSuccess()) {
                                        ToastUtils.show(ResourceUtils.getString(R.string.comment_delect_success));
                                        DelectCommentSuccessEvent event = new DelectCommentSuccessEvent();
                                        event.positon = resultModel.position;
                                        EventBus.getDefault().post(event);
                                    } else {
                                        String stTipMsg = ResourceUtils.getString(R.string.comment_delect_failure);
                                        if (baseModel != null && !StringUtils.isEmpty(baseModel.error_msg)) {
                                            stTipMsg = stTipMsg + ":" + baseModel.error_msg;
                                        }
                                        ToastUtils.show(stTipMsg);
                                    }
                                } else {
                                    if (response != null) {
                                        ToastUtils.show(ResourceUtils.getString(R.string.comment_delect_failure));
                                    } else {
                                        ToastUtils.show(ResourceUtils.getString(R.string.comment_delect_failure));
                                    }
                                }
                            }
                        });
                // Dismisses right after subscribing, without waiting for the reply; the outcome
                // surfaces only through toasts and the event.
                dialog.dismiss();
            }
        });
        dialog.show();
        // Set after show so the confirmation can close only through its buttons, not with the back
        // key or a touch outside.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public interface OnItemClickListener {
        void onItemClick();
    }
}
