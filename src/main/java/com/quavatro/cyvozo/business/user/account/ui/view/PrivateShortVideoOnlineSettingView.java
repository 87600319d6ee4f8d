/*
 * Shows a settings page with two mutually exclusive options, open and closed, for comments on
 * online private short videos. init inflates the layout and wires the back button and both option
 * containers to this view's onClick. The views it finds must exist before a server response
 * arrives, because the response handler writes to them. Each time the page is shown, the current
 * switches are fetched from FeedCtrl.getShortVideoSwitch, and the response decides which check
 * image is visible and sets the two int fields. Tapping an option updates the same images and
 * commentOpenFlag locally.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoStatusModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.network.http.HttpSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

/**
 * 在线私密视频设置页
 */
public class PrivateShortVideoOnlineSettingView extends CyvoZoBaseView implements View.OnClickListener {
    private ImageButton backButton;
    //界面标题
    private TextView titleView;
    //开启视频评论选项容器
    private RelativeLayout commentOpenContainer;
    //开启视频评论选项图片
    private ImageView commentOpenImg;
    //关闭视频评论选项容器
    private RelativeLayout commentCloseContainer;
    //关闭视频评论选项图片
    private ImageView commentCloseImg;
    //是否开启视频评论标识
    private int commentOpenFlag = 0;
    //新评论时是否推送
    private int commentNotifySwitch = 0;

    public PrivateShortVideoOnlineSettingView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_private_shortvideo_online_setting);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        // 在线私密视频
        titleView.setText(R.string.private_online_title);
        commentOpenContainer = (RelativeLayout) findViewById(R.id.private_comment_open_container);
        commentOpenContainer.setOnClickListener(this);
        commentOpenImg = (ImageView) findViewById(R.id.private_comment_open_img);
        commentCloseContainer = (RelativeLayout) findViewById(R.id.private_comment_close_container);
        commentCloseContainer.setOnClickListener(this);
        commentCloseImg = (ImageView) findViewById(R.id.private_comment_close_img);


    }

    /**
     * The host shows the page (OnePageSwipebackActivity.showView): the switches are read then.
     */
    @Override
    public void onShow() {
        super.onShow();
        // The fetch runs on every show, not once in init, so each time the page reappears the
        // server's values overwrite any choice made earlier by tapping.
        getResult();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    /**
     * 获取服务器结果
     */
    private void getResult() {
        FeedCtrl.getShortVideoSwitch().subscribe(new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                // The subscriber is untyped, so this cast assumes the stream emits an
                // ObjectResponse; any other object throws ClassCastException here.
                handleResult((ObjectResponse) o);
            }

            @Override
            protected void onFinish() {

            }

            /**
             * 处理服务器返回结果
             */
            public void handleResult(ObjectResponse<ShortVideoStatusModel> resp){
                // A null or unsuccessful response, or one without data, leaves the images and both
                // fields as they were.
                if (resp != null && resp.isSuccess()) {
                    if (resp.getData()!=null && resp.getData().data != null) {
                        // Only the value 1 selects the open option. A value of 0 or any other
                        // value, such as 2, falls to the else branch and sets commentOpenFlag to
                        // 0.
                        if (1 == resp.getData().data.unfollowing_comment_switch) {
                            commentOpenImg.setVisibility(VISIBLE);
                            commentCloseImg.setVisibility(INVISIBLE);
                            commentOpenFlag = 1;
                            commentNotifySwitch = resp.getData().data.comment_notify_switch;
                        } else {
                            commentOpenImg.setVisibility(INVISIBLE);
                            commentCloseImg.setVisibility(VISIBLE);
                            commentOpenFlag = 0;
                            commentNotifySwitch = resp.getData().data.comment_notify_switch;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // 返回按钮点击事件
            case R.id.back:
                // If the context is not a CyvoZoBaseActivity, the cast throws, the exception is
                // only printed, and the page stays open.
                try {
                    ((CyvoZoBaseActivity) getContext()).finish();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            // 开启视频评论选项点击事件
            case R.id.private_comment_open_container:
                    // Both images are set so that exactly one option stays marked, matching the
                    // two branches of handleResult.
                    commentOpenImg.setVisibility(VISIBLE);
                    commentCloseImg.setVisibility(INVISIBLE);
                    commentOpenFlag = 1;
                break;
            // 关闭视频评论选项点击事件
            case R.id.private_comment_close_container:
                    commentOpenImg.setVisibility(INVISIBLE);
                    commentCloseImg.setVisibility(VISIBLE);
                    commentOpenFlag = 0;
                break;
            default:
                break;
        }
    }

}
