/*
 * ListView adapter for the PK area picker, built on ArrayListAdapter, which handles item storage
 * and getView. Most overrides here only call super. The real additions are the typed getAreaItem
 * cast and SelectAreaHolder, which the base class gets through createHolder. The holder binds each
 * area's name, online count and background image.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.roompk.entity.SelectAreaEntity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.List;

public class SelectAreaAdapter extends ArrayListAdapter {
    private Context context2;

    public SelectAreaAdapter(Context context) {
        super(context);
        this.context2 = context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public SelectAreaEntity.AreaBean getAreaItem(int position) {
        // The cast throws ClassCastException if the stored items are not AreaBean instances, so
        // setItems and addItems must be given AreaBean lists.
        return (SelectAreaEntity.AreaBean) super.getItem(position);
    }

    @Override
    public Object getItem(int position) {
        // getItem goes through the typed cast, so callers get the same AreaBean that getAreaItem
        // returns.
        return getAreaItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    protected ArrayListAdapter.ItemHolder<SelectAreaEntity.AreaBean> createHolder(int position, LayoutInflater inflater) {
        // The position is ignored, because every row uses the same holder type.
        return new SelectAreaHolder(inflater);
    }

    @Override
    public void setItems(List items) {
        super.setItems(items);
    }

    @Override
    public List<SelectAreaEntity.AreaBean> getItems() {
        return super.getItems();
    }

    @Override
    public void addItems(List items) {
        super.addItems(items);
    }

    @Override
    public void removeItem(int position) {
        super.removeItem(position);
    }

    class SelectAreaHolder extends ArrayListAdapter.InflatedHolder<SelectAreaEntity.AreaBean> {
        private TextView titleView;
        private SimpleDraweeView backgroundView;
        private TextView onlineNumView;

        SelectAreaHolder(LayoutInflater inflater) {
            super(inflater);
            titleView = (TextView) findView(R.id.tv_item_title);
            backgroundView = (SimpleDraweeView) findView(R.id.iv_item_bg);
            onlineNumView = (TextView) findView(R.id.select_area_online_num);
        }

        @Override
        public void bind(SelectAreaEntity.AreaBean areaBean, int position) {
            titleView.setText(areaBean.getName());
            // A count of zero or less hides the label; a count of 12 shows "12" followed by the
            // room_pk_select_area_item_play_num string.
            if (areaBean.getNum() <= 0) {
                onlineNumView.setVisibility(View.GONE);
            } else {
                onlineNumView.setVisibility(View.VISIBLE);
                onlineNumView.setText(areaBean.getNum() + ResourceUtils.getString(R.string.room_pk_select_area_item_play_num));
            }

            // The background URL is built with the background view's layout-param width and
            // height.
            String url = ImageUrlBuilder.buildSizedUrl(areaBean.getBackground(), backgroundView.getLayoutParams().width, backgroundView.getLayoutParams().height);
            ImageLoader.loadImage(backgroundView, url, ImageRequest.CacheChoice.DEFAULT);
        }

        @Override
        public int getLayoutId() {
            return R.layout.select_area_item;
        }
    }

}
