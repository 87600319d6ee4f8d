/*
 * Feeds the share sheet's grid with RoomShareItem cells through ArrayListAdapter's holder
 * mechanism, backed by its own items list. setItems replaces that list, while getCount and
 * getShareItem read from it. Each cell's holder shows an item's name and icon and forwards taps on
 * the cell container to that item's onClick.
 */
package com.quavatro.cyvozo.business.user.account.ui.share;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomShareItem;

import java.util.ArrayList;
import java.util.List;

public class ShareItemAdapter extends ArrayListAdapter {
    private static final String TAG = ShareItemAdapter.class.getSimpleName();
    private ArrayList<RoomShareItem> items = new ArrayList<RoomShareItem>();

    @Override
    public Object getItem(int i) {
        return getShareItem(i);
    }

    public ShareItemAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    // Out-of-range positions get an empty placeholder item
    public RoomShareItem getShareItem(int position) {
        // Example: with six items, positions 0 to 5 return the stored item. Position 6 or -1
        // returns a placeholder with an empty name, image id 0 and an onClick that does nothing.
        return position < items.size() && position >= 0
                ? items.get(position) : new RoomShareItem("", 0) {

            @Override
            public void onClick() {

            }
        };
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    protected ItemHolder<RoomShareItem> createHolder(int position,
                                                     LayoutInflater inflater) {
        return new ShareItemHolder(inflater);
    }

    @Override
    public void setItems(List list) {
        // An empty list leaves the current items in place instead of clearing them.
        if (!CollectionUtils.isEmpty(list)) {
            items.clear();
            items.addAll(list);
        }
    }

    @Override
    public void addItems(List list) {

    }

    class ShareItemHolder extends InflatedHolder<RoomShareItem> implements View.OnClickListener {
        private RelativeLayout container;
        private TextView titleView;
        private ImageView iconView;
        /**
         * Set by bindData; it keeps the previously bound item when bindData receives null.
         */
        RoomShareItem item;

        public ShareItemHolder(LayoutInflater inflater) {
            super(inflater);
            bindViews();
        }

        private void bindViews() {
            container = (RelativeLayout) findView(R.id.ll_room_share_item);
            titleView = (TextView) findView(R.id.tv_room_share_item);
            iconView = (ImageView) findView(R.id.iv_room_share_item);
            // The whole cell container is the tap target, not just the icon or the text.
            container.setOnClickListener(this);
        }

        @Override
        public int getLayoutId() {
            return R.layout.room_share_dialog_item;
        }

        @Override
        public void bindData(RoomShareItem model, int position) {
            if (model != null) {
                item = model;
                titleView.setText(model.getName());
                iconView.setImageResource(model.getImageId());
            }
        }

        @Override
        public void onClick(View v) {
            if (item != null) {
                item.onClick();
            }
        }
    }

    @Override
    public List<RoomShareItem> getItems() {
        // Returns the adapter's own list, so changes made through it alter what getCount and
        // getShareItem return.
        return items;
    }
}
