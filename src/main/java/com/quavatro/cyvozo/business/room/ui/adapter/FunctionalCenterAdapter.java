/*
 * Feeds a creator's function center list, where each row is either a section title or a clickable
 * function tile. createItemViewHolder turns view types 0 and 2 into title rows with different
 * layouts, and types 1 and 3 into tile rows. A tile with a local drawable keeps the shared
 * clickListener. A tile with a remote image instead gets a listener chosen by its attribute: open
 * an H5 dialog, open the background music panel, start PK, or show a red packet dialog. Most of
 * these clicks hide the tile's red dot, record that in FunctionalDotManager and post
 * RoomHaveFunEvent. All holders share the context, clickListener, redPacketDialog and count fields
 * of the adapter.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.CreatorFunctionalCenterModel;
import com.quavatro.cyvozo.business.room.model.ValueFlag;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.roomhavefun.H5DialogLauncher;
import com.quavatro.cyvozo.business.room.roomhavefun.model.RoomHaveFunEvent;
import com.quavatro.cyvozo.business.room.roompk.entity.PkModel;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.room.ui.dialog.CommonRedPacketDialog;
import com.quavatro.cyvozo.business.room.ui.fragment.CreateRoomFragment;
import com.quavatro.cyvozo.business.room.util.LiveIdentity;
import com.quavatro.cyvozo.business.room.util.RoomUtils;
import com.quavatro.cyvozo.common.helper.FunctionalDotManager;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveBackgroundMusic;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRedbagLiveEnter;

import java.net.URI;

import de.greenrobot.event.EventBus;

/**
 * Function: 功能中心/更多 的adapter
 */
public class FunctionalCenterAdapter extends InkeBaseRecyclerAdapter {

    /**
     * Used for the CreateRoomActivity checks that gate each click, and to build the red packet
     * dialog.
     */
    Context context;

    /**
     * Default listener for every tile; rows whose remote-image attribute has a case below replace
     * it during bindData.
     */
    private View.OnClickListener clickListener;
    /**
     * Shared by all tile holders, so a second red packet click anywhere in the list is ignored
     * while this dialog is showing.
     */
    private CommonRedPacketDialog redPacketDialog;
    private final static String TAG = FunctionalCenterAdapter.class.getSimpleName();
    /**
     * Number formatted into the share tip; at zero or below the tip stays hidden.
     */
    private int count;

    public FunctionalCenterAdapter(Context context, View.OnClickListener clickListener, int count) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
        this.count = count;
    }


    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Types 0 and 2 share a holder class and types 1 and 3 share another; only the layouts
        // differ. Any other type reaches the null return, so the item types reported for the data
        // must stay within 0 to 3.
        switch (viewType) {
            case 0:
                View oneView = inflater.inflate(R.layout.creator_functional_center_title_item, parent, false);
                return new LiveToolTitleHolder(oneView);
            case 1:
                View twoView = inflater.inflate(R.layout.creator_functional_center_item, parent, false);
                return new LiveToolContentHolder(twoView);
            case 2:
                View threeView = inflater.inflate(R.layout.creator_functional_center_title_item_two, parent, false);
                return new LiveToolTitleHolder(threeView);
            case 3:
                View fourView = inflater.inflate(R.layout.creator_functional_center_item, parent, false);
                return new LiveToolContentHolder(fourView);
        }

        return null;
    }

    /**
     * Binds a section header; only the item's name is used.
     */
    class LiveToolTitleHolder extends BaseRecycleViewHolder<CreatorFunctionalCenterModel.FunctionalCenterItem> {
        private TextView titleView;

        public LiveToolTitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) findViewById(R.id.creator_functional_center_title_item_tv);
        }

        @Override
        public void bindData(CreatorFunctionalCenterModel.FunctionalCenterItem data, int position) {
            if (data == null) {
                return;
            }

            // A blank name sets the title to GONE so the header takes no space. The text is
            // cleared as well, so a recycled holder cannot show an older title.
            if (!StringUtils.isBlank(data.getName())) {
                titleView.setVisibility(View.VISIBLE);
                String title = data.getName();
                titleView.setText(title);
            } else {
                titleView.setText("");
                titleView.setVisibility(View.GONE);
            }


        }

    }

    /**
     * Binds one function tile: red dot, title, an icon from a drawable resource or a remote image,
     * and the share tip.
     */
    class LiveToolContentHolder extends BaseRecycleViewHolder<CreatorFunctionalCenterModel.FunctionalCenterItem> implements View.OnClickListener {

        private TextView titleView;
        private ImageView iconView;
        private SimpleDraweeView draweeIconView;
        ImageView redDotView;
        private TextView shareTipView;

        public LiveToolContentHolder(View itemView) {
            super(itemView);
            titleView = (TextView) findViewById(R.id.creator_functional_center_item_tv);
            iconView = (ImageView) findViewById(R.id.creator_functional_center_item_iv);
            redDotView = (ImageView) findViewById(R.id.creator_functional_center_item_red_dot);
            draweeIconView = (SimpleDraweeView) findViewById(R.id.creator_functional_center_item_sdv);
            shareTipView = (TextView) findViewById(R.id.creator_functional_center_item_come_from_share);

            // bindData sets the listener again on every bind, so this is only the state before the
            // first bind.
            if (null != clickListener) {
                this.itemView.setOnClickListener(clickListener);
            }
        }

        @Override
        public void bindData(final CreatorFunctionalCenterModel.FunctionalCenterItem data, int position) {
            if (data == null) {
                return;
            }


            // The position tag lets the shared clickListener tell rows apart. An id of zero or
            // below leaves the view's current id unchanged.
            itemView.setTag(position);
            if (data.getId() > 0) {
                itemView.setId(data.getId());
            }
            //显示红点
            if (data.isHaveRedDot()) {
                redDotView.setVisibility(View.VISIBLE);
            } else {
                redDotView.setVisibility(View.GONE);
            }

            if (!StringUtils.isBlank(data.getName())) {
                String title = data.getName();
                titleView.setText(title);
            } else {
                titleView.setText("");
            }

            // Put back the default listener on each bind. A recycled holder may still carry a
            // listener from an earlier item, and setOnClickListener replaces rather than adds.
            this.itemView.setOnClickListener(clickListener);
            // A positive resource id wins over a remote image, and such tiles never get an
            // attribute-specific listener.
            if (data.getResId() > 0) {
                draweeIconView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                int icon = data.getResId();
                if (icon > 0) {
                    iconView.setImageResource(icon);
                    // The switch state becomes the icon's selected flag, which a selector drawable
                    // can map to its on and off images.
                    if (data.isSwitchState()) {
                        iconView.setSelected(true);
                    } else {
                        iconView.setSelected(false);
                    }
                }
            } else if (!StringUtils.isBlank(data.getImg())) {

                iconView.setVisibility(View.GONE);
                draweeIconView.setVisibility(View.VISIBLE);

                // The remote icon is loaded at 42 by 42 dp with no corner radius argument beyond
                // zero.
                int designOneDp = 42;
                ImageLoader2.displayBannerDp(data.getImg(), draweeIconView, 0, designOneDp, designOneDp);

                // Copied into finals so the anonymous listeners below can read them after bindData
                // returns.
                final String url = data.getUrl();
                final int id = data.getId();
                // Attribute 0 is H5, 1 is background music, 2 is PK and 4 is red packet. Attribute
                // 3 and any other value fall to default and keep clickListener.
                switch (data.getAttribute()) {
                    case 0:
                        //  h5
                        this.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Inside CreateRoomActivity the click does nothing unless the
                                // fragment exists and allows an H5 dialog; other contexts skip
                                // this check.
                                if (context instanceof CreateRoomActivity) {
                                    CreateRoomFragment createRoomFragment = ((CreateRoomActivity) context).createRoomFragment;
                                    if (createRoomFragment == null || !createRoomFragment.canOpenH5Dialog()) {
                                        return;
                                    }
                                }
                                if (!TextUtils.isEmpty(url)) {
                                    redDotView.setVisibility(View.GONE);
                                    ValueFlag valueFlag = RoomUtils.parseRoomParams(url);
                                    String query = "id=" + id;
                                    URI uri = URI.create(url);

                                    StringBuilder values = new StringBuilder();
                                    values.append(uri.getScheme())
                                            .append(":")
                                            .append(uri.getRawSchemeSpecificPart());

                                    if (!TextUtils.isEmpty(query)) {
                                        values.append(uri.getRawQuery() == null ? "?" : "&").append(query);
                                    }
                                    if (!TextUtils.isEmpty(uri.getRawFragment())) {
                                        values.append("#").append(uri.getRawFragment());
                                    }
                                    final String _url = values.toString();
                                    // The amount and enabled values parsed from the original url
                                    // are passed to the dialog with the rebuilt url.
                                    InKeH5Dialog inKeH5Dialog = H5DialogLauncher.showSimpleH5Dialog(getContext(), _url, valueFlag.amount, valueFlag.enabled);

                                    inKeH5Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(final DialogInterface dialog) {
                                            // Closing the H5 dialog turns full-screen mode off.
                                            RoomUtils.setFullScreen(false);
                                        }
                                    });
                                    //消除小红点
                                    EventBus.getDefault().post(new RoomHaveFunEvent());
                                    // The dot state is stored under the item id as a string, so it
                                    // lasts beyond this view.
                                    FunctionalDotManager.getInstance().setDotShown(String.valueOf(id), false);
                                }
                            }
                        });
                        break;
                    case 1:
                        this.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //back Music
                                EventBus.getDefault().post(new RoomHaveFunEvent());
                                FunctionalDotManager.getInstance().setDotShown(String.valueOf(id), false);
                                redDotView.setVisibility(View.GONE);

                                //打开BackMusic面板
                                if (context instanceof CreateRoomActivity) {
                                    CreateRoomFragment createRoomFragment = ((CreateRoomActivity) context).createRoomFragment;
                                    if (createRoomFragment != null) {
                                        createRoomFragment.showBackgroundMusicPanel();
                                        TrackLiveBackgroundMusic musicTrackMessage = new TrackLiveBackgroundMusic();
                                        Trackers.sendTrackData(musicTrackMessage);
                                    }
                                }
                            }
                        });
                        break;
                    case 2:
                        // PK
                        this.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // RoomHaveFunEvent is posted here and again after the check, so a
                                // click that passes the check posts it twice.
                                EventBus.getDefault().post(new RoomHaveFunEvent());
                                FunctionalDotManager.getInstance().setDotShown(String.valueOf(id), false);

                                redDotView.setVisibility(View.GONE);
                                if (context instanceof CreateRoomActivity) {
                                    CreateRoomFragment createRoomFragment = ((CreateRoomActivity) context).createRoomFragment;
                                    // The canStartPk gate applies only inside CreateRoomActivity;
                                    // in other contexts PkModel is posted without it.
                                    if (createRoomFragment == null || !createRoomFragment.canStartPk()) {
                                        return;
                                    }
                                }
                                //下面是PK的点击
                                EventBus.getDefault().post(new RoomHaveFunEvent());
                                // PK is started by subscribers to PkModel on the default EventBus,
                                // not by this adapter.
                                EventBus.getDefault().post(new PkModel());
                            }
                        });
                        break;
                    case 4:
                        this.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //红包
                                if (context instanceof CreateRoomActivity) {
                                    // A click while the previous dialog is still showing is ignored.
                                    if (redPacketDialog != null && redPacketDialog.isShowing()) {
                                        return;
                                    }
                                    // A fresh dialog replaces the field on each click that passes
                                    // the guard above.
                                    redPacketDialog = new CommonRedPacketDialog(context);

                                    if (!redPacketDialog.isShowing()) {
                                        String redPackageUrl = url + "?publisher=" +
                                                RoomManager.ins().getCurrentLive().creator.id +
                                                "&liveid=" +
                                                RoomManager.ins().getCurrentLive().id;

                                        redPacketDialog.loadWebParam(new WebKitParam(redPackageUrl));
                                        EventBus.getDefault().post(new RoomHaveFunEvent());
                                        // A failure to show the dialog is only printed; the
                                        // tracking record below is still sent.
                                        try {
                                            redPacketDialog.show();
                                        } catch (Exception e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                        TrackRedbagLiveEnter redbagLiveEnter = new TrackRedbagLiveEnter();
                                        redbagLiveEnter.live_id = RoomManager.ins().getCurrentLive().id;
                                        redbagLiveEnter.live_uid = RoomManager.ins().getCurrentLive().creator.id + "";

                                        redbagLiveEnter.role = LiveIdentity.getShareRole(RoomManager.ins().getCurrentLive());
                                        Trackers.sendTrackData(redbagLiveEnter);
                                    }
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }


            }
            // The tip appears only on the tile whose drawable is the share selector, and only when
            // count is positive. It is checked after both icon branches, so a remote-image tile
            // always hides it.
            if (data.getResId() == R.drawable.creator_functional_center_share_selector && count > 0) {
                shareTipView.setVisibility(View.VISIBLE);
                String tip = ResourceUtils.getString(R.string.come_from_share_more_ten, count);
                shareTipView.setText(tip);

            } else {
                shareTipView.setVisibility(View.GONE);
            }
        }

        /**
         * Never registered as a listener in this adapter, so clicks reach clickListener or the
         * attribute listeners instead.
         */
        @Override
        public void onClick(View v) {

        }
    }
}
