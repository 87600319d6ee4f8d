/*
 * A vertical panel inflated from slide_menu_layout, with a header of avatar, title and subtitle, a
 * web view created in code inside its container, and a three-column grid of ShareRoomInfo items.
 * Both constructors set up the views and then the grid, and setData later swaps a list into the
 * adapter. Each bound row gets a new SlideMenuView$MyAdapter$1 click listener that captures that
 * row's item and holder.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.business.room.ui.bean.ShareRoomInfo;
import com.quavatro.cyvozo.business.room.ui.holder.SlideMenuViewHolder;
import com.quavatro.cyvozo.h5container.ui.InKeWebView;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class SlideMenuView extends LinearLayout {

    private Context context;
    private RecyclerView recyclerView;
    private ArrayList<ShareRoomInfo> menuItems;
    private MyAdapter menuAdapter;
    private FrameLayout webViewContainer;
    private InKeWebView webView;
    private RelativeLayout headView;
    private SimpleDraweeView avatarView;
    private TextView titleView;
    private TextView subTitleView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * This constructor also runs setupRecyclerView, so setData has the adapter it needs.
     */
    public SlideMenuView(Context context) {
        super(context);
        this.context = context;
        // Inflates into this layout as the root, so the children can be found with findViewById
        // right after.
        LayoutInflater.from(context).inflate(getResources().getLayout(R.layout.slide_menu_layout), this);
        initViews();
        // Must follow initViews, because setupRecyclerView uses the recyclerView field that
        // initViews looks up.
        setupRecyclerView();
    }

    public SlideMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(getResources().getLayout(R.layout.slide_menu_layout), this);
        initViews();
        setupRecyclerView();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.slide_menu_recyclerview);
        webViewContainer = (FrameLayout) findViewById(R.id.slide_menu_webview_container);
        headView = (RelativeLayout) findViewById(R.id.slide_menu_head_view);
        avatarView = (SimpleDraweeView) findViewById(R.id.slide_menu_avator);
        titleView = (TextView) findViewById(R.id.slide_menu_title);
        subTitleView = (TextView) findViewById(R.id.slide_menu_sub_title);

        // The web view is built from the constructor's context and placed into the container from
        // the layout.
        webView = new InKeWebView(context);
        webViewContainer.addView(webView);
    }

    private void setupRecyclerView() {
        // Three columns, so 7 items fill 3 rows, with only one item in the last row.
        layoutManager = new SafeGridLayoutManager(context, 3);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // menuItems is still null at construction, so the adapter reports 0 items until setData is
        // called.
        menuAdapter = new MyAdapter(context, menuItems);
        recyclerView.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();
    }

    public void setData(ArrayList<ShareRoomInfo> models) {
        menuItems = models;
        // The adapter's setItems calls notifyDataSetChanged, so the grid redraws with the new
        // list.
        menuAdapter.setItems(models);
    }

    public void setHeadViewAvator(String url) {
        // Loads a thumbnail-sized URL built from the given one, using the small image cache.
        ImageLoader.loadImage(avatarView, ImageUrlBuilder.buildThumbnailUrl(url), ImageRequest.CacheChoice.SMALL);
    }

    public void setHeadViewTitle(String title) {
        titleView.setText(title);
    }

    public void setHeadViewSubTitle(String title) {
        subTitleView.setText(title);
    }


    class MyAdapter extends RecyclerView.Adapter<SlideMenuViewHolder> {
        private List<ShareRoomInfo> items;
        private LayoutInflater inflater;

        public MyAdapter(Context context, List<ShareRoomInfo> datas) {
            inflater = LayoutInflater.from(context);
            items = datas;
        }

        public void setItems(List<ShareRoomInfo> mDatas) {
            items = mDatas;
            notifyDataSetChanged();
        }

        @Override
        public SlideMenuViewHolder onCreateViewHolder(ViewGroup group, int i) {
            SlideMenuViewHolder holder = null;
            holder = createItemViewHolder(group, i);
            return holder;
        }

        public SlideMenuViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Inflates with a null parent, so the item root's layout_* attributes are not applied
            // from the RecyclerView.
            return new SlideMenuViewHolder(inflater.inflate(R.layout.slide_menu_item, null));
        }

        @Override
        public void onBindViewHolder(final SlideMenuViewHolder holder, int i) {
            bindItemViewHolder(holder, i);
        }

        /**
         * roomType is used as an image resource id and the image is cleared when 0; enabled shows the red dot;
         * shareUrl is the label. Any Throwable is passed to
         * ThrowableExtension.printStackTrace instead of escaping the bind.
         */
        public void bindItemViewHolder(final SlideMenuViewHolder holder, final int position) {
            try {
                if (items != null) {
                    final ShareRoomInfo menuItem = items.get(position);
                    // A zero roomType clears the image, so a recycled holder does not keep the
                    // previous item's picture.
                    if (menuItem != null && menuItem.roomType != 0) {
                        holder.image.setImageResource(menuItem.roomType);
                        holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        holder.image.setTag(position);
                    } else {
                        holder.image.setImageDrawable(null);
                    }

                    if (menuItem.enabled) {
                        holder.redDot.setVisibility(VISIBLE);
                    } else {
                        holder.redDot.setVisibility(GONE);
                    }
                    holder.redDot.setTag(position);
                    // A fresh listener is set on every bind so that a recycled holder acts on its
                    // current item and not an earlier one.
                    holder.rootView.setOnClickListener(new SlideMenuView$MyAdapter$1(this, menuItem, holder));

                    holder.text.setText(menuItem.shareUrl);
                    holder.text.setTag(position);
                }
            } catch (Throwable ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }
    }
}
