/*
 * Drives the area picker list as up to three full-width rows: a header with the located city and
 * relocate controls, a three-column grid of hot cities, and a grid of all cities, each grid backed
 * by its own child adapter. Both child adapters report taps back here through onItemSelected. That
 * method updates selection flags across the bean lists, persists the manual choice and city, sends
 * a tracking event, records whether the pick matches the located city and finishes the activity.
 * Header taps instead store the located choice and ask for permission or a fresh location. The row
 * order in items decides which list refreshSelection edits.
 */
package com.quavatro.cyvozo.business.main.roam.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.model.manager.RoamStateHolder;
import com.quavatro.cyvozo.business.main.roam.helper.RecentLocationHelper;
import com.quavatro.cyvozo.business.main.roam.helper.RoamCityHelper;
import com.quavatro.cyvozo.business.main.roam.entity.RecentBean;
import com.quavatro.cyvozo.business.main.ui.adapter.CommonSelectAdapter;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallRoamCity;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallRoamLocate;

import java.util.List;

/**
 * Description  城市选择适配器
 */

public class RecentChoiceAreaAdapter extends InkeBaseRecyclerAdapter implements CommonSelectAdapter.SelectItemListener {
    /**
     * onItemSelected casts this to CyvoZoBaseActivity to finish the screen, so the adapter must be
     * built with that activity.
     */
    private Context context;
    private RecentLocationHelper locationHelper;
    /**
     * Located city text as shown in the header, written by updateCityText; onItemSelected checks
     * whether it ends with the picked city's name.
     */
    private String selectedCity;

    public RecentChoiceAreaAdapter(Context context, RecentLocationHelper helper) {
        super(context);
        this.context = context;
        this.locationHelper = helper;
    }

    @Override
    public int getItemViewType(int position) {
        // With no items this falls back to the base type; otherwise the row model's type picks the
        // holder: 3 for the header, 1 for the hot grid, 2 for the all-city grid.
        if (items == null || items.size() == 0) {
            return super.getItemViewType(position);
        }

        return items.get(position).getType();
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View root = null;
        BaseRecycleViewHolder baseViewHolder = null;
        switch (viewType) {

            case 3:
                root = inflater.inflate(R.layout.city_choice_head, parent, false);
                baseViewHolder = new HeadViewHolder(root);
                break;
            case 1:
                root = inflater.inflate(R.layout.city_choice_area_hot_city, parent, false);
                baseViewHolder = new HotAreaViewHolder(root);
                break;
            case 2:
                root = inflater.inflate(R.layout.city_choice_area_all_city, parent, false);
                baseViewHolder = new HotCityViewHolder(root);
                break;

        }

        return baseViewHolder;
    }


    @Override
    public void onItemSelected(Object value, int postion) {


        // The value's class tells which grid was tapped: HotBean maps to row type 1 and AllBean to
        // type 2. Same-city is true when the located text ends with the picked name, e.g. a header
        // showing CityA and a pick named CityA.
        if (value instanceof RecentBean.HotBean) {
            refreshSelection(1, postion);

            // 埋点 所选城市与定位城市是否一致 记为同城
            RoamStateHolder.getInstance().setSameCity(selectedCity.endsWith(((RecentBean.HotBean) value).getName()));
        } else if (value instanceof RecentBean.AllBean) {
            refreshSelection(2, postion);
            // 埋点 所选城市与定位城市是否一致 记为同城

            RoamStateHolder.getInstance().setSameCity(selectedCity.endsWith(((RecentBean.AllBean) value).getName()));
        }

        ((CyvoZoBaseActivity) context).finish();
    }

    // 刷新城市选中状态
    private void refreshSelection(int type, int position) {

        // Assumes the header sits at index 0. With two rows, index 1 is the only grid present and
        // acts only when its type matches. With three rows, index 1 is hot and index 2 is all
        // cities. Example: tapping the fifth all-city button in a three-row list calls
        // selectAllBean(4), clears the hot selection with -1, tracks that bean's tab key and
        // redraws.
        if (getItems() == null || getItems().size() == 0) {
            return;
        }


        if (getItems().size() == 2) {
            // A tap whose type differs from the row at index 1 changes no beans and skips
            // tracking, but still reaches the redraw below.
            if (type == 1 && type == getItems().get(1).getType()) {
                RecyclerItemModel hotInKeHolderModel = getItems().get(1);
                List<RecentBean.HotBean> hotBeans = (List<RecentBean.HotBean>) hotInKeHolderModel.getData();
                if (CollectionUtils.isEmpty(hotBeans)) {
                    return;
                }

                selectHotBean(position, hotBeans);

                sendCityTrack(hotBeans.get(position).getTab_key());

            } else if (type == 2 && type == getItems().get(1).getType()) {
                RecyclerItemModel allInKeHolderModel = getItems().get(1);
                List<RecentBean.AllBean> allBeans = (List<RecentBean.AllBean>) allInKeHolderModel.getData();
                if (CollectionUtils.isEmpty(allBeans)) {
                    return;
                }

                selectAllBean(position, allBeans);

                sendCityTrack(allBeans.get(position).getTab_key());
            }
        } else {
            RecyclerItemModel hotInKeHolderModel = getItems().get(1);
            RecyclerItemModel allInKeHolderModel = getItems().get(2);

            if (type == 1) {
                List<RecentBean.HotBean> hotBeans = (List<RecentBean.HotBean>) hotInKeHolderModel.getData();

                if (CollectionUtils.isEmpty(hotBeans)) {
                    return;
                }
                selectHotBean(position, hotBeans);
                // 取消所有城市中的选中
                selectAllBean(-1, (List<RecentBean.AllBean>) allInKeHolderModel.getData());

                sendCityTrack(hotBeans.get(position).getTab_key());
            } else if (type == 2) {
                List<RecentBean.AllBean> allBeans = (List<RecentBean.AllBean>) allInKeHolderModel.getData();

                if (CollectionUtils.isEmpty(allBeans)) {
                    return;
                }
                selectAllBean(position, allBeans);
                // 取消热门城市中的选中
                selectHotBean(-1, (List<RecentBean.HotBean>) hotInKeHolderModel.getData());

                sendCityTrack(allBeans.get(position).getTab_key());
            }
        }


        // 刷新
        notifyDataSetChanged();

    }


    /**
     * Reports the picked city's tab key as a roam-city tracking event.
     */
    private void sendCityTrack(String tabkey) {
        // 埋点
        TrackHallRoamCity pron = new TrackHallRoamCity();
        pron.city_key = tabkey;

        Trackers.sendTrackData(pron);
    }

    // 选中热门城市
    private void selectHotBean(int position, List<RecentBean.HotBean> hotBeans) {
        if (hotBeans == null || hotBeans.size() == 0) {
            return;
        }

        for (int i = 0; i < hotBeans.size(); i++) {
            RecentBean.HotBean bean = hotBeans.get(i);

            if (bean != null) {
                if (position == -1) {
                    // 取消所有选中
                    bean.setSelected(false);
                } else if (position == i) {
                    bean.setSelected(true);
                    RoamCityHelper.saveLocationChoice(2);
                    saveCitySelection(bean.getTab_key(), bean.getName());

                } else {
                    bean.setSelected(false);
                }
            }
        }
    }


    // 选中所有城市
    private void selectAllBean(int position, List<RecentBean.AllBean> allBeans) {
        if (allBeans == null || allBeans.size() == 0) {
            return;
        }

        for (int i = 0; i < allBeans.size(); i++) {
            RecentBean.AllBean bean = allBeans.get(i);

            if (bean != null) {
                if (position == -1) {
                    // 取消所有选中
                    bean.setSelected(false);
                } else if (position == i) {
                    bean.setSelected(true);

                    RoamCityHelper.saveLocationChoice(2);
                    saveCitySelection(bean.getTab_key(), bean.getName());
                } else {
                    bean.setSelected(false);
                }
            }
        }
    }

    /**
     * Header row: its look is set in the constructor from the stored choice, permission and
     * GeoLocation, not in bindData, so it reflects changes only when a new holder is created or a
     * click runs updateCityText.
     */
    private class HeadViewHolder extends BaseRecycleViewHolder<List<RecentBean.HotBean>> implements View.OnClickListener {
        private TextView cityTextView;
        private LinearLayout cityLayout;
        private TextView locatingTitle;
        private ImageView refreshIcon;
        private TextView relocateTitle;
        private ImageView cityIcon;

        HeadViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT));
            cityTextView = (TextView) findView(R.id.recent_choice_area_city_tv);
            cityLayout = (LinearLayout) findView(R.id.recent_choice_area_city_llyt);
            locatingTitle = (TextView) findView(R.id.recent_roam_choice_tip_locationing_title_tv);
            refreshIcon = (ImageView) findView(R.id.recent_roam_choice_tip_location_refresh_iv);
            relocateTitle = (TextView) findView(R.id.recent_roam_choice_tip_relocation_title_tv);
            cityIcon = (ImageView) findView(R.id.recent_choice_area_city_iv);
            relocateTitle.setOnClickListener(this);
            refreshIcon.setOnClickListener(this);
            cityLayout.setOnClickListener(this);

            refreshHeader();

            updateCityText();


        }

        @Override
        public void bindData(List<RecentBean.HotBean> value, int pos) {

            if (CollectionUtils.isEmpty(value)) {
                return;
            }

        }

        /**
         * The city chip, relocate text and refresh icon share one path, and only the relocate text
         * sends the locate event. It stores choice 1 (located city). Without permission it
         * requests it and stays open; with permission it refreshes the location and closes the
         * picker. Same-city is set true in both cases.
         */
        @Override
        public void onClick(View v) {


            switch (v.getId()) {
                case R.id.recent_choice_area_city_llyt:
                case R.id.recent_roam_choice_tip_relocation_title_tv:
                case R.id.recent_roam_choice_tip_location_refresh_iv:

                    if (v.getId() == R.id.recent_roam_choice_tip_relocation_title_tv) {
                        sendLocateTrack();
                    }
                    RoamCityHelper.saveLocationChoice(1);

                    if (!PermissionHelper.hasLocationPermission()) {
                        PermissionHelper.requestLocationPermission((CyvoZoBaseActivity) getContext());
                    } else {
                        // 附近位置变更
                        locationHelper.refreshLocation(true);

                        // 关闭界面
                        ((CyvoZoBaseActivity) getContext()).finish();
                    }

                    // Re-reads the city so the label and selectedCity match GeoLocation even when
                    // the screen stays open for the permission prompt.
                    updateCityText();

                    // 同城
                    RoamStateHolder.getInstance().setSameCity(true);

                    break;
                default:
                    break;
            }
        }

        private void sendLocateTrack() {
            TrackHallRoamLocate pron = new TrackHallRoamLocate();
            Trackers.sendTrackData(pron);
        }

        // 显示定位城市
        private void updateCityText() {
            String lastCity = GeoLocation.getInstance().getCity();
            if (TextUtils.isEmpty(lastCity)) {
                cityTextView.setText("");
                selectedCity = "";
            } else {
                if (lastCity.contains("")) {
                    String temp = lastCity.substring(0, lastCity.length() - 1);
                    cityTextView.setText(temp);
                    selectedCity = temp;
                } else {
                    cityTextView.setText(lastCity);
                    selectedCity = lastCity;
                }

            }
        }


        // 刷新选择
        private void refreshHeader() {
            int type = RoamCityHelper.loadLocationChoice();


            if (type == 2) {
                cityLayout.setBackgroundResource(R.drawable.filter_condition_short_normal_bg);
                cityTextView.setTextColor(RecentChoiceAreaAdapter.this.context.getResources().getColor(R.color.inke_color_100));
                cityIcon.setImageResource(R.drawable.local_recent_location);
            } else {
                cityLayout.setBackgroundResource(R.drawable.filter_condition_short_selected_bg);
                cityTextView.setTextColor(RecentChoiceAreaAdapter.this.context.getResources().getColor(R.color.white));
                cityIcon.setImageResource(R.drawable.local_recent_select_location);
            }


            // 判断权限和是否已经定过位
            if (!PermissionHelper.hasLocationPermission()) {
                setLocateState(2);
            } else {
                if (!TextUtils.isEmpty(GeoLocation.getInstance().getCity())) {
                    setLocateState(1);
                } else {
                    setLocateState(2);
                }
            }

        }

        /**
         * State 1 shows the city chip and refresh icon; state 2 hides them and shows the locating
         * and relocate texts. Any other value leaves visibility unchanged.
         */
        private void setLocateState(int state) {
            switch (state) {
                case 1:
                    cityLayout.setVisibility(View.VISIBLE);
                    locatingTitle.setVisibility(View.GONE);
                    relocateTitle.setVisibility(View.GONE);
                    refreshIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    cityLayout.setVisibility(View.GONE);
                    locatingTitle.setVisibility(View.VISIBLE);
                    relocateTitle.setVisibility(View.VISIBLE);
                    refreshIcon.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }

        }

    }


    /**
     * Hosts the hot-city grid. The child adapter is made once per holder with this adapter as its
     * listener, and bindData hands it the beans; an empty list leaves the grid as it was.
     */
    private class HotAreaViewHolder extends BaseRecycleViewHolder<List<RecentBean.HotBean>> {

        private RecyclerView cityRecyclerView;
        private RecentChoiceHotCityAdapter hotCityAdapter;

        HotAreaViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT));
            cityRecyclerView = (RecyclerView) findView(R.id.rv_hot_city);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
            cityRecyclerView.setLayoutManager(gridLayoutManager);
            cityRecyclerView.addItemDecoration(new RecentItemDecoration());
            hotCityAdapter = new RecentChoiceHotCityAdapter(getContext());
            hotCityAdapter.setSelectItemListener(RecentChoiceAreaAdapter.this);
        }

        @Override
        public void bindData(List<RecentBean.HotBean> value, int pos) {

            if (CollectionUtils.isEmpty(value)) {
                return;
            }

            hotCityAdapter.setItems(value);
            // Setting the adapter again on each bind makes the grid redraw from the new beans.
            cityRecyclerView.setAdapter(hotCityAdapter);
        }
    }


    /**
     * Same structure as the hot grid, but for all cities; its own layout reuses the rv_hot_city
     * id.
     */
    private class HotCityViewHolder extends BaseRecycleViewHolder<List<RecentBean.AllBean>> {

        private RecyclerView cityRecyclerView;
        private RecentChoiceAllCityAdapter cityAdapter;

        HotCityViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT));
            cityRecyclerView = (RecyclerView) findView(R.id.rv_hot_city);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
            cityRecyclerView.setLayoutManager(gridLayoutManager);
            cityRecyclerView.addItemDecoration(new RecentItemDecoration());
            cityAdapter = new RecentChoiceAllCityAdapter(getContext());
            cityAdapter.setSelectItemListener(RecentChoiceAreaAdapter.this);
        }

        @Override
        public void bindData(List<RecentBean.AllBean> value, int pos) {

            if (CollectionUtils.isEmpty(value)) {
                return;
            }

            cityAdapter.setItems(value);
            cityRecyclerView.setAdapter(cityAdapter);
        }
    }


    /**
     * ItemDecoration
     */
    static class RecentItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Spaces items in the three-column grid: 20px above and below, with horizontal gaps chosen
         * by column from (position + 1) % 3. Index 0 gives 1, the left column, so right is 20.
         * Index 1 gives 2, the middle, so both sides are 20. Index 2 gives 0, the right column, so
         * left is 20. This fits only the 3-span GridLayoutManager both holders use.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = 20;
            outRect.top = 20;

            int position = parent.getChildPosition(view);
            position = position + 1;
            int calc = (position) % 3;

            if (calc == 0) {
                // 在右边
                outRect.left = 20;
                outRect.right = 0;
            } else if (calc == 1) {
                // 在左边
                outRect.left = 0;
                outRect.right = 20;
            } else if (calc == 2) {
                // 在中间
                outRect.left = 20;
                outRect.right = 20;
            }
        }
    }


    /**
     * Stores key_name in the entry RoamCityHelper.setCityText splits on "_" to recover the name,
     * e.g. tab key k1 and name CityA become k1_CityA.
     */
    private void saveCitySelection(String key, String value) {
        value = key + "_" + value;

        LocalCacheFactory.DailyRecord stringStore = LocalCacheFactory.create("roam_recent_select_city_key", (String) null);
        stringStore.set(value);
    }
}
