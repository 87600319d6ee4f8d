/*
 * Binds mic-link list rows and turns taps on them into link actions for the host. Each row's view
 * holder shows the user's portrait, name, gender and level, and sets the action button and mute
 * icon from the user's status. An "online" user gets a cut label and a mute toggle; any other
 * status gets an accept label, in one colour for "default" and another for the rest. Each tap on a
 * row goes to RoomVisitorAspect inside a LinkListClickClosure, whose run calls the static
 * handleClick. handleClick opens the user card, toggles mute, accepts a request or confirms a mic
 * cut. The live model and the accept listener must be set before taps arrive, because handleClick
 * reads them from the outer adapter without null checks.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkdialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.link.AudioHostLink;
import com.quavatro.cyvozo.business.audio.link.AudioLinkSender;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.util.LiveIdentity;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioLianmaiAccept;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioLianmaiEnd;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 列表
 */

public class AudioLinkListAdapter extends BaseRecyclerAdapter {

    private Context context;

    /**
     * The context is stored because openUserInfo casts it to an Activity to build the user info
     * dialog.
     */
    public AudioLinkListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // createItemViewHolder only returns LinkListViewHolder instances, so this cast holds for
        // this adapter's own rows.
        bindItem((BaseRecycleViewHolder) viewHolder, i);
    }

    private LiveModel liveModel;
    private RoomUserInfoBaseDialog.OnUserActionListener privateChatListener;

    private LinkListDialogMarker audioNumChangeCallBack;

    private AudioLinkListAdapter.OnItemClickListener onItemClickListener;

    public void setPrivateChatListener(RoomUserInfoBaseDialog.OnUserActionListener privateChatListener) {
        this.privateChatListener = privateChatListener;
    }

    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    public void setAudioNumChangeCallBack(LinkListDialogMarker audioNumChangeCallBack) {
        this.audioNumChangeCallBack = audioNumChangeCallBack;
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        // Rows are inflated without being attached to the parent, because the RecyclerView
        // attaches them itself.
        View v = inflater.inflate(R.layout.audio_item_link_list, viewGroup, false);
        return new LinkListViewHolder(v);
    }

    class LinkListViewHolder extends BaseRecycleViewHolder<AudioLinkUserModel> implements View.OnClickListener {
        /**
         * The static join point for onClick is built once when the class loads and is reused in
         * the join point of each click.
         */
        private static JoinPoint.StaticPart onClickStaticPart;
        /**
         * Mirrors the bound user's mute value, so a mute tap can ask for the opposite state.
         */
        private boolean muted = false;
        private SimpleDraweeView iconView;
        private TextView nameView;
        private ImageView levelView;
        private ImageView genderView;
        /**
         * Holds the user bound last; handleClick reads it, and it stays null until bindData
         * receives a non-null user.
         */
        AudioLinkUserModel userModel;
        private Button actionButton;
        private ImageView muteView;

        static {
            initStaticParts();
        }

        // 织入 onClick 切面所需的静态连接点
        private static void initStaticParts() {
            Factory factory = new Factory("AudioLinkListAdapter.java", LinkListViewHolder.class);
            onClickStaticPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                    "com.quavatro.cyvozo.business.audio.link.linklist.linkdialog.AudioLinkListAdapter$LinkListViewHolder",
                    "android.view.View", "v", "", "void"), 145);
        }

        public LinkListViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) findView(R.id.img_link_user_icon);
            nameView = (TextView) findView(R.id.tv_user_name);
            levelView = (ImageView) findView(R.id.img_level);
            genderView = (ImageView) findView(R.id.img_gender);
            actionButton = (Button) findView(R.id.action);
            muteView = (ImageView) findView(R.id.mute);
        }

        @Override
        public void bindData(AudioLinkUserModel jsonObject, int position) {
            // A null user returns early, leaving the row's views and listeners as they were last
            // bound.
            if (jsonObject == null) {
                return;
            }
            this.userModel = jsonObject;
            ImageLoader2.displayHead(jsonObject.getPortrait(), iconView, R.drawable.default_head);
            nameView.setText(jsonObject.nick);
            CommonUtils.setGenderIcon(genderView, jsonObject.gender);
            // Only a level above zero makes the level icon visible, and the icon is then set
            // through hideLevelIcon.
            if (jsonObject.level > 0) {
                levelView.setVisibility(View.VISIBLE);
                CommonUtils.hideLevelIcon(levelView, jsonObject.level, jsonObject.gender);
            }
            actionButton.setTag(position);
            actionButton.setOnClickListener(this);
            iconView.setOnClickListener(this);
            muteView.setOnClickListener(this);
            if (userModel.status.equals("default")) {
                actionButton.setTextColor(getContext().getResources().getColor(R.color.inke_color_127));
                actionButton.setText(R.string.audio_link_list_accept);
                muteView.setVisibility(View.GONE);
            } else if (userModel.status.equals("online")) {
                actionButton.setTextColor(getContext().getResources().getColor(R.color.audio_linklist_cut));
                actionButton.setText(R.string.audio_link_list_cut);
                muteView.setVisibility(View.VISIBLE);
                // A mute value of 1 shows the muted icon and sets muted, so the next tap sends 0.
                // Any other value shows the mic icon, so the next tap sends 1.
                if (jsonObject.mute == 1) {
                    muteView.setImageResource(R.drawable.audio_link_list_mute_icon);
                    muted = true;
                } else {
                    muteView.setImageResource(R.drawable.audio_link_list_mic_icon);
                    muted = false;
                }


            } else {
                actionButton.setTextColor(getContext().getResources().getColor(R.color.audio_linklist_accept));
                actionButton.setText(R.string.audio_link_list_accept);
                muteView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // The closure's state array holds the holder, the view and the join point in that
            // order, which matches the indexes LinkListClickClosure.run reads. handleClick is
            // reached only when that closure runs.
            RoomVisitorAspect.aspectOf().aroundOnClick(new LinkListClickClosure(new Object[]{this, view, Factory.makeJP(onClickStaticPart, this, this, view)}).linkClosureAndJoinPoint(69648));
        }

        /**
         * Dispatches on the tapped view's id. The method is static, so it reaches adapter state
         * through outer(), which is why the holder is passed in.
         */
        static final void handleClick(final LinkListViewHolder linkListViewHolder, View view, JoinPoint joinPoint) {
            int id = view.getId();
            if (id == R.id.img_link_user_icon) {
                linkListViewHolder.outer().openUserInfo(linkListViewHolder.userModel);
            } else if (id == R.id.mute) {
                // Sends the opposite of the current mute state along with the live id and the user
                // id: muted false sends 1, muted true sends 0.
                AudioLinkSender.getInstance().sendMute(linkListViewHolder.outer().liveModel.id, linkListViewHolder.userModel.id, !linkListViewHolder.muted ? 1 : 0);
            } else if (id == R.id.action) {
                // refreshRequestStates marks requests "default" once the link limit is reached, so
                // tapping accept on such a row only shows a limit toast. Audiopal rooms get a
                // fixed eight-person message and other rooms get the resource tip.
                if (linkListViewHolder.userModel != null && linkListViewHolder.userModel.status.equals("default")) {
                    if (linkListViewHolder.outer().liveModel.sub_live_type != null && linkListViewHolder.outer().liveModel.sub_live_type.equals("audiopal")) {
                        ToastUtils.show("最多 8 人同时连麦");
                    } else {
                        ToastUtils.show(ResourceUtils.getString(R.string.audio_link_max_count_tip));
                    }
                } else if (linkListViewHolder.userModel != null && "request".equals(linkListViewHolder.userModel.status)) {
                    // Non-audiopal rooms stop at four linked users, including rooms whose
                    // sub_live_type is null. Audiopal rooms skip this check here.
                    if (linkListViewHolder.outer().liveModel.sub_live_type != null) {
                        if (!linkListViewHolder.outer().liveModel.sub_live_type.equals("audiopal")) {
                            if (AudioHostLink.getInstance().getLinkCount() == 4) {
                                ToastUtils.show(ResourceUtils.getString(R.string.audio_link_max_count_tip));
                                return;
                            }
                        }
                    } else if (AudioHostLink.getInstance().getLinkCount() == 4) {
                        ToastUtils.show(ResourceUtils.getString(R.string.audio_link_max_count_tip));
                        return;
                    }
                    // The array holds just this user's id, because sendGrabMic takes an array of
                    // ids.
                    int[] a = new int[1];
                    a[0] = linkListViewHolder.userModel.id;
                    // A nonzero class_id hands the accept to onItemClickListener together with the
                    // friend_rand_id. A zero class_id sends grab-mic directly, with the creator
                    // id, the live id, the current link version and an empty final argument.
                    if (linkListViewHolder.userModel.class_id != 0) {
                        linkListViewHolder.outer().onItemClickListener.onAccept(linkListViewHolder.userModel.id, linkListViewHolder.userModel.class_id, linkListViewHolder.userModel.friend_rand_id);
                    } else {
                        AudioLinkSender.getInstance().sendGrabMic(a, linkListViewHolder.outer().liveModel.creator.id, linkListViewHolder.outer().liveModel.id, AudioHostLink.getInstance().getVersion(), "");
                    }
                    // The accept tracking event is sent after either accept path has gone out.
                    TrackRadioLianmaiAccept trackRadioLianmaiAccept = new TrackRadioLianmaiAccept();
                    trackRadioLianmaiAccept.lianmai_uid = String.valueOf(linkListViewHolder.userModel.id);
                    trackRadioLianmaiAccept.live_id = AudioHostLink.getInstance().getLiveId();
                    Trackers.sendTrackData(trackRadioLianmaiAccept);
                } else {
                    // Any other status, such as "online", asks for confirmation before cutting.
                    // Only the right button sends the cut, using the slot AudioHostLink finds for
                    // this user id.
                    if (linkListViewHolder.userModel != null) {
                        TipDialogs.createTwoButtonDialogNoTitle(linkListViewHolder.getContext(), String.format(ResourceUtils.getString(R.string.audio_host_cut_mic_tip), linkListViewHolder.userModel.nick), ResourceUtils.getString(R.string.inke_cancle), ResourceUtils.getString(R.string.audio_link_cut), new InkeDialogTwoButton.ButtonListener() {
                            @Override
                            public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightBtnClicked(InkeDialogTwoButton dialog) {

                                dialog.dismiss();
                                AudioLinkSender.getInstance().sendCutMic(AudioHostLink.getInstance().findSlotByUserId2(linkListViewHolder.userModel.id), linkListViewHolder.userModel.id, AudioHostLink.getInstance().getVersion());

                            }
                        });
                        // The end tracking event is sent as soon as the confirmation dialog is
                        // created, whichever button the user later presses.
                        TrackRadioLianmaiEnd end = new TrackRadioLianmaiEnd();
                        end.lianmai_uid = String.valueOf(linkListViewHolder.userModel.id);
                        end.live_id = AudioHostLink.getInstance().getLiveId();
                        end.role = LiveIdentity.getShareRole(AudioHostLink.getInstance().getLiveModel());

                        Trackers.sendTrackData(end);
                    }
                }
            }
        }

        /**
         * Gives the static handleClick access to the enclosing adapter's fields and to
         * openUserInfo.
         */
        private AudioLinkListAdapter outer() {
            return AudioLinkListAdapter.this;
        }
    }

    public void bindItem(final BaseRecycleViewHolder baseRecycleviewHolder, int i) {
        // The cast assumes every item set on this adapter is an AudioLinkUserModel; bindData
        // ignores a null item.
        AudioLinkUserModel item = (AudioLinkUserModel) getItem(i);
        baseRecycleviewHolder.bindData(item, i);
    }

    private void openUserInfo(UserModel user) {
        try {
            // live_type stays empty when no live model has been set.
            String live_type = "";
            if (liveModel != null) {
                live_type = liveModel.live_type;
            }
            // Any exception while building or showing the dialog is caught and only printed. This
            // includes a context that is not an Activity.
            RoomUserInfoBaseDialog marker = new MyRoomUserInfoDialog((Activity) context);
            marker.setData2(user, true, null, live_type);
            marker.setPrivateChatListener(privateChatListener);
            marker.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void setOnItemClickListener(AudioLinkListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The dialog implements this to answer a request that has a nonzero class_id. It receives the
     * user id, the class id and the friend_rand_id.
     */
    public interface OnItemClickListener {
        public void onAccept(int id, int class_id, String friend_rand_id);
    }

}
