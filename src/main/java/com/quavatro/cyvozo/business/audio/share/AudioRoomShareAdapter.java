/*
 * Shows the share targets of an audio room in a list and runs the chosen target's action. The
 * adapter keeps its own list of RoomShareItem, and each row is a ShareItemViewHolder that shows
 * the name and image, a platform badge taken from the share template marks, and a red dot. A row
 * click goes through RoomVisitorAspect's around advice to ShareItemClickClosure. That closure
 * calls dispatchClick, which runs the item's action, hides its red dot and records the click in
 * LiveRoomStateManager.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRoomStateManager;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomShareItem;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.MarksModel;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AudioRoomShareAdapter extends ArrayListAdapter<RoomShareItem> {
    /**
     * Backing list for the adapter. getCount, getItemModel, setItems and getItems all use it
     * rather than the superclass storage, and getItems hands out this same list object.
     */
    private ArrayList<RoomShareItem> items2 = new ArrayList<>();

    @Override
    public RoomShareItem getItem(int position) {
        return getItemModel(position);
    }


    public AudioRoomShareAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getCount() {
        return items2.size();
    }

    /**
     * Returns the item at position. A position outside 0..size-1 gets a placeholder with an empty
     * name, image id 0 and a click that does nothing, so callers never get null; e.g. position 5
     * in a 5-item list gives the placeholder.
     */
    public RoomShareItem getItemModel(int position) {
        RoomShareItem model;
        if (position < items2.size() && position >= 0) {
            model = items2.get(position);
        } else {
            model = new RoomShareItem("", 0) {
                @Override
                public void onClick() {

                }
            };
        }
        return model;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertview = super.getView(position, convertView, parent);
        return convertview;
    }

    @Override
    protected ItemHolder<RoomShareItem> createHolder(int position, LayoutInflater inflater) {
        return new ShareItemViewHolder(inflater);
    }


    static class ShareItemViewHolder extends InflatedHolder<RoomShareItem> implements View.OnClickListener {

        /**
         * Item last bound; it stays null until bind receives a non-null model, and dispatchClick
         * ignores clicks until then.
         */
        RoomShareItem model;

        private RelativeLayout itemLayout;
        private TextView titleView;
        private ImageView iconView;
        private SimpleDraweeView platformIcon;
        private ImageView redDot;
        /**
         * Right margin of the badge as laid out, read once before bind changes it so the value can
         * be restored.
         */
        private int defaultIconRightMargin;

        public ShareItemViewHolder(LayoutInflater inflater) {
            super(inflater);
            bindViews();
        }

        @Override
        public int getLayoutId() {
            return R.layout.room_share_dialog_item;

        }

        private void bindViews() {
            itemLayout = (RelativeLayout) findView(R.id.ll_room_share_item);
            titleView = (TextView) findView(R.id.tv_room_share_item);
            iconView = (ImageView) findView(R.id.iv_room_share_item);
            platformIcon = (SimpleDraweeView) findView(R.id.iv_room_share_item_icon);
            defaultIconRightMargin = ((FrameLayout.LayoutParams) platformIcon.getLayoutParams()).rightMargin;
            redDot = (ImageView) findView(R.id.img_red_dot);

            itemLayout.setOnClickListener(this);

        }

        @Override
        public void bind(RoomShareItem model, int position) {
            // A null model leaves every view as it was.
            if (model != null) {
                this.model = model;
                titleView.setText(model.getName());
                iconView.setImageResource(model.getImageId());
                // A badge is shown only when the template marks list an icon for a platform whose
                // name equals this item's name.
                if (!TextUtils.isEmpty(getIconUrl(model.getName()))) {
                    // 设置角标边距
                    if (position + 1 > 3 && (position + 1) % 4 == 0) {
                        // Reached for every fourth position: position 7 gives 8 % 4 == 0 and takes
                        // the dimens_dip_3 margin, while position 5 gives 6 and takes the default
                        // in the else branch.
                        Resources res = platformIcon.getContext().getResources();
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) platformIcon.getLayoutParams();
                        lp.rightMargin = (int) res.getDimension(R.dimen.dimens_dip_3);
                        platformIcon.setLayoutParams(lp);
                    } else {
                        // Restoring the captured margin keeps a holder bound earlier at a fourth
                        // position from carrying the smaller margin to another position.
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) platformIcon.getLayoutParams();
                        lp.rightMargin = defaultIconRightMargin;
                        platformIcon.setLayoutParams(lp);
                    }
                    platformIcon.setVisibility(View.VISIBLE);

                    ImageLoader2.displayImage(getIconUrl(model.getName()), platformIcon);
                } else {
                    platformIcon.setVisibility(View.GONE);
                }


                if (model.hasRedDot()) {
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    redDot.setVisibility(View.GONE);
                }
            }
        }

        // Clicks are routed through the visitor aspect's around advice.
        private static JoinPoint.StaticPart clickJoinPoint;

        static {
            initJoinPoints();
        }

        /**
         * Builds the static description of onClick's execution once, when the class loads.
         */
        private static void initJoinPoints() {
            Factory factory = new Factory("AudioRoomShareAdapter.java", ShareItemViewHolder.class);
            clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.share.AudioRoomShareAdapter$ShareItemViewHolder", "android.view.View", "v", "", "void"), 150);
        }

        @Override
        public void onClick(View v) {
            // The state array order, holder then view then join point, has to match the casts in
            // ShareItemClickClosure.run; the click work runs only if the advice invokes that
            // closure.
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
            aspect.aroundOnClick(new ShareItemClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));

        }

        /**
         * Runs the bound item's action, hides its red dot and marks the record clicked in
         * LiveRoomStateManager; the joinPoint argument is not read.
         */
        static final void dispatchClick(ShareItemViewHolder holder, View v, JoinPoint joinPoint) {
            if (holder.model != null) {
                holder.model.onClick();
                holder.redDot.setVisibility(View.GONE);
                LiveRoomStateManager.getInstance().markRecordClicked();
            }
        }

        /**
         * Scans the template marks for the first entry whose platform maps, via ShareUtils, to the
         * given name and returns its icon; an absent or empty marks list, or no match, yields an
         * empty string.
         */
        private String getIconUrl(String platFormName) {
            String url = "";
            ArrayList<MarksModel> marks = TemplateManager.getInstance().getMarks();
            if (marks == null || marks.isEmpty()) {
                return url;
            }
            for (MarksModel item : marks) {
                if (platFormName.equals(ShareUtils.getPlatformName(item.platform))) {
                    url = item.icon;
                    break;
                }
            }
            return url;
        }

    }

    @Override
    public void setItems(List<RoomShareItem> items) {
        // An empty incoming list keeps the current items, so this cannot clear the adapter;
        // otherwise the current items are replaced with the incoming elements.
        if (!CollectionUtils.isEmpty(items)) {
            items2.clear();
            items2.addAll(items);
        }
    }

    @Override
    public void addItems(List<RoomShareItem> items) {
    }

    @Override
    public List<RoomShareItem> getItems() {
        return items2;
    }

}
