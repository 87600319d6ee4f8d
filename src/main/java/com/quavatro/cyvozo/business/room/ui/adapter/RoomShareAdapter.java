/*
 * Backs a share grid with its own list of ShareItem entries. setItems fills that list, and
 * getCount and getModel read it. The parent's getView asks createHolder for a ShareItemHolder,
 * which binds each item: it shows the name and the local icon resource. It also shows a remote
 * icon when a template mark's platform display name equals the item name, and a red dot for
 * enabled items. A click runs the item's perform, hides its dot and records the click with
 * LiveRecordManager.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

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
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.audio.share.ShareItem;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRecordManager;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;
import com.quavatro.cyvozo.mechanism.newshare.ShareHelper;
import com.quavatro.cyvozo.mechanism.newshare.entity.MarksModel;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;

import java.util.ArrayList;
import java.util.List;

public class RoomShareAdapter extends ArrayListAdapter {

    /**
     * The list behind getCount and getModel; only setItems changes it.
     */
    private ArrayList<ShareItem> items3 = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    public RoomShareAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getCount() {
        return items3.size();
    }

    /**
     * A negative or too-large position gets a fresh placeholder instead of null: an empty name, 0
     * as the second argument and a perform that does nothing.
     */
    public ShareItem getModel(int position) {

        return position < items3.size() && position >= 0 ? items3.get(position) : new ShareItem("", 0) {
            @Override
            public void perform() {
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    protected ItemHolder<ShareItem> createHolder(int index, LayoutInflater inflater) {
        return new ShareItemHolder(inflater);
    }

    @Override
    public void setItems(List items) {
        // A null or empty list is ignored and the previous items stay. A non-empty list replaces
        // them completely. Nothing here notifies the view of the change.
        if (!CollectionUtils.isEmpty(items)) {
            this.items3.clear();
            this.items3.addAll(items);
        }
    }

    @Override
    public void addItems(List items) {
    }

    class ShareItemHolder extends InflatedViewHolder<ShareItem> implements View.OnClickListener {

        public ShareItemHolder(LayoutInflater inflater) {
            super(inflater);
            this.initViews();
        }

        private TextView titleText;
        private ImageView iconView;
        private SimpleDraweeView iconImage;
        private ImageView redDot;
        private RelativeLayout container;
        private int defaultIconRightMargin;

        private void initViews() {

            this.container = (RelativeLayout) this.findView(R.id.ll_room_share_item);

            this.titleText = (TextView) this.findView(R.id.tv_room_share_item);

            this.iconView = (ImageView) this.findView(R.id.iv_room_share_item);

            this.iconImage = (SimpleDraweeView) this.findView(R.id.iv_room_share_item_icon);
            // The layout's right margin is captured once per holder, so bind can put it back on a
            // view that held a row-end position before.
            this.defaultIconRightMargin = ((FrameLayout.LayoutParams) iconImage.getLayoutParams()).rightMargin;

            this.redDot = (ImageView) this.findView(R.id.img_red_dot);

            // The whole cell takes the click, not only the icon.
            this.container.setOnClickListener(this);


        }

        @Override
        public int getLayoutId() {
            return R.layout.room_share_dialog_item;
        }

        /**
         * The last non-null item bound; it stays null until the first such bind, and onClick acts
         * on it.
         */
        ShareItem model;

        @Override
        public void bind(ShareItem item, int index) {
            // A null item leaves the holder showing whatever it bound last.
            if (item != null) {
                this.model = item;

                this.titleText.setText(item.getName());
                this.iconView.setImageResource(item.getImageId());
                // The remote icon appears only when findIconUrl returns a non-empty URL; the same
                // lookup runs again below to load it.
                if (!TextUtils.isEmpty(findIconUrl(item.getName()))) {
                    // every fourth item sits at the row end and gets a small right margin
                    if ((index + 1) > 3 && (index + 1) % 4 == 0) {

                        // Example: index 3 is the fourth item, and 3 + 1 = 4 divides by 4, so it
                        // gets dimens_dip_3. Index 2 gives 3, which does not, so it takes the else
                        // branch.
                        Resources resources = this.iconImage.getContext().getResources();
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iconImage.getLayoutParams();
                        int marginRight = (int) resources.getDimension(R.dimen.dimens_dip_3);
                        params.rightMargin = marginRight;
                        this.iconImage.setLayoutParams(params);

                    } else {
                        // Restoring the captured margin keeps a row-end margin from staying on a
                        // view that is reused for another position.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iconImage.getLayoutParams();
                        params.rightMargin = defaultIconRightMargin;
                        this.iconImage.setLayoutParams(params);
                    }
                    this.iconImage.setVisibility(View.VISIBLE);

                    PortraitLoader.loadPicSimple(findIconUrl(item.getName()), iconImage);
                } else {
                    this.iconImage.setVisibility(View.GONE);
                }
                // The dot follows isEnabled on every bind, so a click hides it only until the next
                // bind.
                if (item.isEnabled()) {
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    redDot.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Clicks before any item is bound do nothing.
            if (model != null) {
                model.perform();
                redDot.setVisibility(View.GONE);
                // Recorded after the item's action, whichever item was tapped.
                LiveRecordManager.getInstance().markRecordClicked();
            }
        }


        /**
         * Returns the icon of the first mark whose platform display name equals the name exactly.
         * Returns "" when the template has no marks or none match. The name must not be null,
         * because equals is called on it.
         */
        private String findIconUrl(String name) {
            String iconUrl = "";
            ArrayList<MarksModel> marks = TemplateManager.getInstance().getMarks();
            if (marks == null || marks.isEmpty())
                return iconUrl;

            for (MarksModel mark : marks) {
                String s = ShareHelper.getPlatformDisplayName(mark.platform);
                if (name.equals(s)) {
                    iconUrl = mark.icon;
                    break;
                }
            }
            return iconUrl;
        }


    }
}
