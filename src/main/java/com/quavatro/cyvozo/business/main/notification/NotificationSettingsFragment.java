/*
 * Shows the feed interaction notification settings, with one row for comments and one for likes,
 * each labelled everyone or following. On first view creation it loads the feed settings from the
 * server and keeps the beans with ids 10001 and 10002. Tapping a row opens
 * NotificationSetSubFragment with that bean's value. A choice there updates the label and the bean
 * at once and sends the value to the server, and a successful save reapplies the same label and
 * value.
 */
package com.quavatro.cyvozo.business.main.notification;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.notification.model.FeedNotifySettingModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NotificationSettingsFragment extends CyvoZoBaseFragment implements View.OnClickListener {
    private View rootView;
    private GlobalTitleBar titleBar;
    private View commentOption;
    private View likeOption;
    private TextView commentText;
    private TextView likeText;

    /**
     * Both stay null until loadSettings returns a matching bean, and while null the row ignores
     * taps.
     */
    private FeedNotifySettingModel.SettingBean commentSetting;
    private FeedNotifySettingModel.SettingBean likeSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is cached, so views, listeners and the settings request are set up once per
        // instance. A later call reuses the view without a new request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dynamic_notifiy_setting_fragment_layout, container, false);
            initViews();
            loadSettings();
        }
        return rootView;
    }

    private void initViews() {
        titleBar = (GlobalTitleBar) rootView.findViewById(R.id.titlebar);
        titleBar.setTitle("互动通知设置");
        titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
            @Override
            public void onBackClick() {
                getFragmentManager().popBackStack();
            }
        });
        titleBar.setStyle(2);

        commentOption = rootView.findViewById(R.id.dynamic_comment);
        commentOption.setOnClickListener(this);
        likeOption = rootView.findViewById(R.id.dynamic_like);
        likeOption.setOnClickListener(this);

        commentText = (TextView) rootView.findViewById(R.id.comment);
        likeText = (TextView) rootView.findViewById(R.id.like);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dynamic_comment) {

            if (commentSetting != null) {
                // The sub screen gets the bean's current value so it opens with the matching
                // check, and uses the title in its bar and tip.
                NotificationSetSubFragment setSubFragment = NotificationSetSubFragment.newInstance("评论", commentSetting.getValue());
                setSubFragment.setChangeListener(new NotificationSetSubFragment.SettingChangeListener() {
                    @Override
                    public void onSettingChanged(int id, int value) {
                        if (value == 0) {
                            commentText.setText("所有人");
                        } else {
                            commentText.setText("关注的人");
                        }
                        commentSetting.setValue(value);
                        saveSetting("feed", commentSetting.getId(), value);
                    }
                });
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Adding rather than replacing leaves this fragment in place under the sub screen.
                // addToBackStack lets the sub screen's back button pop it and show this list
                // again.
                transaction.add(R.id.container, setSubFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } else if (v.getId() == R.id.dynamic_like) {

            if (likeSetting != null) {
                NotificationSetSubFragment setSubFragment = NotificationSetSubFragment.newInstance("赞", likeSetting.getValue());
                setSubFragment.setChangeListener(new NotificationSetSubFragment.SettingChangeListener() {
                    @Override
                    public void onSettingChanged(int id, int value) {
                        if (value == 0) {
                            likeText.setText("所有人");
                        } else {
                            likeText.setText("关注的人");
                        }
                        likeSetting.setValue(value);
                        saveSetting("feed", likeSetting.getId(), value);
                    }
                });
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.container, setSubFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }


        }
    }

    /**
     * Walks every bean: id 10001 fills the comment row and id 10002 fills the like row. Value 0
     * shows everyone and any other value shows following. Other ids are skipped, and a later bean
     * with the same id overwrites an earlier one.
     */
    private void applySettings(List<FeedNotifySettingModel.SettingBean> data) {
        for (FeedNotifySettingModel.SettingBean settingBean : data) {
            if (settingBean.getId() == 10001) {
                commentSetting = settingBean;
                if (settingBean.getValue() == 0) {
                    commentText.setText("所有人");
                } else {
                    commentText.setText("关注的人");
                }

            } else if (settingBean.getId() == 10002) {
                likeSetting = settingBean;
                if (settingBean.getValue() == 0) {
                    likeText.setText("所有人");
                } else {
                    likeText.setText("关注的人");
                }
            }
        }

    }

    /**
     * Sends the value under the given business and id on an IO thread. When the response has data,
     * the main thread applies the label and value again for the row matching the id; for example,
     * id 10002 with value 1 sets likeSetting to 1 and shows following. A response without data
     * changes nothing, so the earlier update from onSettingChanged stays.
     */
    private void saveSetting(String business, final int id, final int value) {
        FeedNotifyNetManager.setSetting(
                business
                , id
                , value)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ObjectResponse<FeedNotifySettingModel>>() {
                    @Override
                    public void call(ObjectResponse<FeedNotifySettingModel> rsp) {
                        if (rsp != null && rsp.getData() != null) {
                            if (id == 10001) {
                                if (value==0){
                                    commentText.setText("所有人");
                                }else {
                                    commentText.setText("关注的人");
                                }
                                commentSetting.setValue(value);

                            } else if (id == 10002) {
                                likeSetting.setValue(value);
                                if (value==0){
                                    likeText.setText("所有人");
                                }else {
                                    likeText.setText("关注的人");
                                }
                            }
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("NotificationSettingsFragment synchronSetting()"));
    }

    /**
     * Requests only the feed business. A response without data leaves both settings null, so
     * neither row reacts to taps.
     */
    private void loadSettings() {
        FeedNotifyNetManager.fetchSettings(new String[]{"feed"})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ObjectResponse<FeedNotifySettingModel>>() {
                    @Override
                    public void call(ObjectResponse<FeedNotifySettingModel> rsp) {
                        if (rsp != null && rsp.getData() != null) {
                            applySettings(rsp.getData().getData());
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("NotificationSettingsFragment synchronSetting()"));
    }
}
