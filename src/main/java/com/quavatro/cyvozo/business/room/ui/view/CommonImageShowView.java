/*
 * Full-screen pager that previews gallery images and videos for CommonShowActivity and tracks
 * which ones the user picks. setData chooses a mode from the from string. In from_choice it pages
 * the cached gallery items and lets the user toggle up to nine selections; otherwise it pages the
 * passed items and shows an n/total counter. Page changes update the counters and push the current
 * item's selection state to the activity. The finish methods return the chosen items as the
 * activity result and close it. initViews must run before setData, which needs the adapter.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.room.ui.callback.ImageCallback;
import com.quavatro.cyvozo.business.room.ui.activity.CommonShowActivity;
import com.quavatro.cyvozo.business.room.ui.adapter.CommonImageShowAdapter;
import com.quavatro.cyvozo.business.room.ui.adapter.ImageBannerBasePagerAdapter;
import com.quavatro.cyvozo.business.room.ui.bean.CommonShowParam;
import com.quavatro.cyvozo.business.user.account.ui.view.ToastHelper;
import com.quavatro.cyvozo.business.user.account.ui.view.UserInkeViewPager;
import com.quavatro.cyvozo.common.widget.gallery.GalleryMediaCache;
import com.quavatro.cyvozo.common.widget.gallery.GalleryMediaItem;

import java.util.ArrayList;
import java.util.List;

public class CommonImageShowView extends CustomBaseViewRelative implements ViewPager.OnPageChangeListener, ImageCallback, ImageBannerBasePagerAdapter.OnItemClickListener {

    private UserInkeViewPager viewPager;
    private CommonImageShowAdapter adapter;
    private TextView indexText;
    private TextView indexBottomText;
    /**
     * Raw pager position; every read reduces it modulo the item count.
     */
    private int currentPosition = 0;
    private CommonShowActivity activity;
    private String from;
    /**
     * Items chosen before this preview opened; they count toward the nine-item cap in
     * toggleSelect.
     */
    private int preselectedCount = 0;
    /**
     * Ordered selection; an item's index plus one is the order number reported to the activity.
     */
    private ArrayList<GalleryMediaItem> selectedItems = new ArrayList<GalleryMediaItem>();

    public CommonImageShowView(Context context) {
        super(context);
    }

    public CommonImageShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_image_show;
    }

    @Override
    public void initViews() {
        indexText = (TextView) findViewById(R.id.image_index);
        indexBottomText = (TextView) findViewById(R.id.image_index_bottom);
        viewPager = (UserInkeViewPager) findViewById(R.id.view_pager);


        adapter = new CommonImageShowAdapter(this.getContext(), AppContexts.getDisplayMetrics2().widthPixels, AppContexts.getDisplayMetrics2().heightPixels);
        adapter.setOnItemClickListener(this);
        adapter.setCallback(this);
        viewPager.setImageCallbak(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // Keeps two pages on each side of the current one alive, so neighbouring pages are ready
        // when swiping.
        viewPager.setOffscreenPageLimit(2);

        // From API 23 the top counter is pushed down by the status bar height, so it clears the
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.indexText.getLayoutParams();
            params.topMargin = params.topMargin + StatusBarUtils.getStatusBarHeight(AppContexts.getAppContext());
            indexText.setLayoutParams(params);
        }
    }

    public void setData(CommonShowActivity a, CommonShowParam data) {
        activity = a;

        from = data.from;
        this.indexText.setVisibility(GONE);
        this.indexBottomText.setVisibility(GONE);
        // data.from must be non-null here. In from_choice both counters stay hidden and the pager
        // shows the gallery cache rather than data.items. The passed selection is copied in before
        // the activity is told the current item's state.
        if (data.from.equals("from_choice")) {
            preselectedCount = data.selectedCount;
            List<GalleryMediaItem> showData = GalleryMediaCache.getInstance().getItems(false);
            adapter.setData(showData);
            viewPager.setCurrentItem(data.position);
            selectedItems.addAll(data.selectedItems);
            notifySelection();
        } else {
            adapter.setData(data.items);
            viewPager.setCurrentItem(data.position);
            // Counters are 1-based: position 2 of 5 items reads 3/5. Only from_create shows the
            // top counter and only from_feed shows the bottom one.
            this.indexText.setText((data.position + 1) + "/" + adapter.getItems().size());
            this.indexBottomText.setText((data.position + 1) + "/" + adapter.getItems().size());
            if (data.from.equals("from_create")) {
                this.indexText.setVisibility(VISIBLE);
            }
            if (data.from.equals("from_feed")) {
                this.indexBottomText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Takes currentPosition modulo the item count, as the index text does.
     */
    public GalleryMediaItem getItem() {
        return adapter.getItems().get(this.currentPosition % adapter.getItems().size());
    }

    /**
     * Works on a copy of the adapter list. Removing the only item ends the activity with result
     * code 100 and the current selection. Otherwise the pager moves to the page before the removed
     * one; for example, removing index 3 shows index 2.
     */
    public void removeCurrentItem() {
        List<GalleryMediaItem> items = new ArrayList<GalleryMediaItem>();
        items.addAll(adapter.getItems());
        int oldPos = this.currentPosition % adapter.getItems().size();
        if (items.size() == 1) {
            items.remove(oldPos);
            Intent intent = new Intent();
            CommonShowParam resultData = new CommonShowParam();
            resultData.selectedItems = selectedItems;
            intent.putExtra("select_data", resultData);
            this.activity.setResult(100, intent);
            this.activity.finish();
        } else {
            items.remove(oldPos);
            adapter.setData(items);
            if (oldPos != 0) {
                viewPager.setCurrentItem(oldPos - 1);
            } else {
                // The pager is already on page 0, so no page-selected callback refreshes the
                // counters; they are written here instead.
                viewPager.setCurrentItem(0);
                this.indexText.setText("1/" + adapter.getItems().size());
                this.indexBottomText.setText("1/" + adapter.getItems().size());

            }
        }

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    private void collectSelected() {
        // Only adds: each flagged item not yet in the list is appended in adapter order.
        // Deselection works because toggleSelect removes the item first.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            GalleryMediaItem imageBean = adapter.getItems().get(i);
            if (imageBean.isSelected) {
                if (!selectedItems.contains(imageBean)) {
                    selectedItems.add(imageBean);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Example: position 7 with 5 items shows 3/5.
        currentPosition = position;
        this.indexText.setText((currentPosition % adapter.getItems().size() + 1) + "/" + adapter.getItems().size());
        this.indexBottomText.setText((currentPosition % adapter.getItems().size() + 1) + "/" + adapter.getItems().size());
        notifySelection();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void toggleSelect() {
        if (getItem().isSelected) {
            selectedItems.remove(getItem());
        } else {
            // Selecting is refused at nine items, preselected ones included; for example, 4
            // preselected plus 5 selected blocks one more. Deselecting is never limited.
            if (selectedItems.size() == 9 || preselectedCount + selectedItems.size() == 9) {
                ToastHelper.showPlain("最多选择9张图片");
                return;
            }
        }

        // The flag flips only after the cap check; collectSelected then appends a newly selected
        // item to the end of the order.
        getItem().isSelected = !getItem().isSelected;
        collectSelected();
        notifySelection();

    }

    private void notifySelection() {
        // Skipped for an empty list, where getItem would divide by zero. Type 2 is reported as
        // video. indexOf gives -1 for an unselected item, so its order is 0. With A, B and C
        // selected and B current, the activity gets order 2 of 3.
        if (adapter.getItems().size() != 0) {
            boolean is_video = false;
            if (getItem().type == 2) {
                is_video = true;
            }
            if (selectedItems.size() == 0) {
                activity.updateSelectState(is_video, getItem().isSelected, 0, selectedItems.size());
            } else {
                activity.updateSelectState(is_video, getItem().isSelected, selectedItems.indexOf(getItem()) + 1, selectedItems.size());
            }
        }

    }

    public void finishWithSelection() {
        Intent intent = new Intent();
        CommonShowParam resultData = new CommonShowParam();
        // Uses result code 100. In from_create the result is every item still in the pager after
        // removals; in other modes it is only the selection.
        if (from.equals("from_create")) {
            resultData.selectedItems = adapter.getItems();
        } else {
            resultData.selectedItems = selectedItems;
        }

        intent.putExtra("select_data", resultData);
        this.activity.setResult(100, intent);
        this.activity.finish();
    }

    public void confirmSelection() {
        Intent intent = new Intent();
        CommonShowParam resultData = new CommonShowParam();
        // Uses result code 101. A video with nothing selected or preselected is returned alone,
        // unless its durationLimit flag is set; then a tip is shown and the activity stays open.
        // Images need at least one selection, or the call does nothing.
        if (getItem().type == 2) {
            if (selectedItems.size() == 0 && preselectedCount == 0) {

                GalleryMediaItem item = getItem();
                if (item != null) {
                    if (item.durationLimit) {
                        ToastHelper.showPlain(AppContexts.getString4(R.string.issue_video_duration_tips));
                        return;
                    }

                }

                ArrayList<GalleryMediaItem> temps = new ArrayList<GalleryMediaItem>();
                temps.add(getItem());
                resultData.selectedItems = temps;
            } else {
                resultData.selectedItems = selectedItems;
            }

        } else {
            if (selectedItems.size() == 0) {
                return;
            } else {
                resultData.selectedItems = selectedItems;
            }
        }

        intent.putExtra("select_data", resultData);
        this.activity.setResult(101, intent);
        this.activity.finish();
    }

    public String getUrl() {
        return null;
    }

    //ImageCallback
    @Override
    public void onShowChanged(boolean show) {
        // In from_feed any show change closes the activity. In other modes the controls follow the
        // show flag, and the top counter is shown with them except in from_choice, where it stays
        // hidden.
        if (this.from.equals("from_feed")) {
            activity.finish();
        } else {
            activity.setControlsVisible(show);
            if (show) {
                if (this.from.equals("from_choice")) {
                    this.indexText.setVisibility(GONE);
                } else {
                    this.indexText.setVisibility(VISIBLE);
                }

            } else {
                this.indexText.setVisibility(GONE);
            }
        }

    }

    @Override
    public void onAction() {
        activity.handleAction();
    }

    @Override
    public void onClose() {
        activity.finish();
    }

}
