/*
 * Shows a set of HallHotCityModel items in a four-column vertical staggered grid and passes taps
 * on them to one outside listener. initViews sets up the grid spacing and builds the adapter, and
 * setData gives the adapter its items. setData relies on initViews having already created the
 * adapter. A selection is forwarded only when the tapped object is a HallHotCityModel and a
 * listener has been set.
 */
package com.quavatro.cyvozo.business.main.city.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.main.model.HallHotCityModel;
import com.quavatro.cyvozo.business.main.ui.adapter.ChoiceHotCityAdapter;
import com.quavatro.cyvozo.business.main.ui.adapter.CommonSelectAdapter;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

import java.util.ArrayList;

/**
 * 热门城市
 */
public class HotCityView extends CustomBaseViewLinear {

    private CommonSelectAdapter.SelectItemListener selectItemListener;
    private RecyclerView recyclerView;
    private ChoiceHotCityAdapter adapter;
    public HotCityView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.city_choice_area_hot_city;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_hot_city);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        // Both offsets are converted from dp to pixels once, so the spacing looks the same on
        // every screen density.
        int bottom = DensityUtils.dp2px(getContext(),9);
        int right = DensityUtils.dp2px(getContext(),12);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets 12dp on its left and right and 9dp below. Two neighbouring items
                // therefore end up 24dp apart across and 9dp apart down.
                outRect.set(right,0,right,bottom);
            }
        });
        adapter = new ChoiceHotCityAdapter(getContext());
        adapter.setSelectItemListener(new CommonSelectAdapter.SelectItemListener() {
            @Override
            public void onItemSelected(Object object, int postion) {
                // Objects of any other type are dropped here, so the outside listener only ever
                // receives hot-city models.
                if(object instanceof HallHotCityModel){
                    // When no listener has been set, the selection is ignored.
                    if (selectItemListener != null) {
                        selectItemListener.onItemSelected(object,postion);
                    }
                }
            }
        });
    }

    /**
     * The listener is read each time an item is selected, so setting it before or after setData
     * both work.
     */
    public void setSelectItemListener(CommonSelectAdapter.SelectItemListener selectItemListener) {
        this.selectItemListener = selectItemListener;
    }

    public void setData(ArrayList<HallHotCityModel> hot_city) {
         adapter.setItems(hot_city);
        // The adapter is attached here and not in initViews, so the grid stays empty until data
        // arrives; every call attaches the adapter again.
        recyclerView.setAdapter(adapter);
    }
}
