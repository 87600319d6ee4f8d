/*
 * RecyclerView adapter for an area selection screen that builds four kinds of rows from view type
 * codes: 1 is a title, 2 a nested grid of hot cities, 3 a three-way sex filter and 4 a single area
 * radio button. Every row reports picks through the one shared itemSelectListener, which therefore
 * receives different value types: a HallHotCityModel from the hot city grid, an Integer 0, 1 or 2
 * from the sex row, or a HallAreaModel from an area row. The listener must tell these apart by
 * type. The adapter writes no preference and never sets isChoice.
 */
package com.quavatro.cyvozo.main.hall.areachoice;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.main.model.HallAreaModel;
import com.quavatro.cyvozo.business.main.model.HallAreaResultModel;
import com.quavatro.cyvozo.business.main.model.HallHotCityModel;
import com.quavatro.cyvozo.business.main.ui.adapter.ChoiceHotCityAdapter;
import com.quavatro.cyvozo.business.main.ui.adapter.CommonSelectAdapter;
import com.quavatro.cyvozo.business.user.visitor.annotation.VisitorCheck;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

public class ChoiceAreaAdapter extends InkeBaseRecyclerAdapter {


    /**
     * FT is only a type hint: the field below uses the raw type, so one listener receives each of
     * the value kinds the rows report.
     */
    public interface SelectItemListener<FT> {
        void onItemSelected(FT item, int postion);
    }

    /**
     * Holders read this at click time rather than capturing it at construction, so setting or
     * replacing it after rows exist still takes effect; while it is null, clicks are ignored.
     */
    protected SelectItemListener itemSelectListener;


    public void setSelectItemListener(SelectItemListener selectItemListener) {
        this.itemSelectListener = selectItemListener;
    }

    public ChoiceAreaAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder baseViewHolder = null;
        View root;
        // Any viewType other than 1 to 4 leaves the holder null; which positions get which code is
        // not decided here.
        switch (viewType) {
            case 1: // title
                root = inflater.inflate(R.layout.choice_area_title_item, parent, false);
                baseViewHolder = new TitleViewHolder(root);
                break;
            case 2: // hot cities
                root = inflater.inflate(R.layout.city_choice_area_hot_city, parent, false);
                baseViewHolder = new HotCityViewHolder(root);
                break;
            case 3: // sex
                root = inflater.inflate(R.layout.choice_area_sex_item, parent, false);
                baseViewHolder = new SexViewHolder(root);
                break;
            case 4: // area
                root = inflater.inflate(R.layout.layout_hall_area, parent, false);
                baseViewHolder = new AreaViewHolder(root);
                break;
        }
        return baseViewHolder;
    }

    private class TitleViewHolder extends BaseRecycleViewHolder<String> {
        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }

        @Override
        public void bind(String model, int i) {
            // A title StringUtils judges empty hides the text view instead of leaving a blank
            // line.
            if(StringUtils.isEmpty(model)){
                titleView.setVisibility(View.GONE);
            }else{
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(model);
            }
        }
    }

    private class HotCityViewHolder extends BaseRecycleViewHolder<HallAreaResultModel> {
        private ChoiceHotCityAdapter hotCityAdapter;
        private RecyclerView hotCityList;

        public HotCityViewHolder(View itemView) {
            super(itemView);
            hotCityList = (RecyclerView) findView(R.id.rv_hot_city);
            // Four columns. Each cell gets right px on both sides and bottom px below, so
            // neighbouring cells sit two 12 dp margins apart: at a density of 2 that is about 24
            // px per side, 48 px between cells and 18 px under each row.
            final StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
            hotCityList.setLayoutManager(manager);
            final int bottom = DensityUtils.dp2px(getContext(), 9);
            final int right = DensityUtils.dp2px(getContext(), 12);
            hotCityList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(right, 0, right, bottom);
                }
            });
            hotCityAdapter = new ChoiceHotCityAdapter(getContext());
            // Forwards only HallHotCityModel picks to the outer listener, passing the position
            // reported by the nested adapter rather than this row's position.
            hotCityAdapter.setSelectItemListener(new CommonSelectAdapter.SelectItemListener() {
                @Override
                public void onItemSelected(Object obj, int postion) {
                    if (obj instanceof HallHotCityModel && itemSelectListener != null) {
                        itemSelectListener.onItemSelected(obj, postion);
                    }
                }
            });
        }

        @Override
        public void bind(HallAreaResultModel data, int position) {
            // The adapter is attached only when at least one hot city exists; with null or empty
            // data, the nested list keeps whatever it showed before.
            if (data != null && data.hot_city != null && data.hot_city.size() >= 1) {
                hotCityAdapter.setItems(data.hot_city);
                hotCityList.setAdapter(hotCityAdapter);
            }
        }
    }


    class SexViewHolder extends BaseRecycleViewHolder<String> implements View.OnClickListener{
        /**
         * Holds only the last clicked code; bind does not copy the stored preference into it.
         */
        private int selectedSex = 0;
        private RadioButton maleButton;
        private RadioButton femaleButton;
        private RadioButton allButton;

        public SexViewHolder(View itemView) {
            super(itemView);
            if (itemView != null){
                maleButton = (RadioButton) findView(R.id.layout_choice_male);
                maleButton.setOnClickListener(this);
                femaleButton = (RadioButton) findView(R.id.layout_choice_female);
                femaleButton.setOnClickListener(this);
                allButton = (RadioButton) findView(R.id.layout_choice_all);
                allButton.setOnClickListener(this);
            }
        }

        @Override
        public void bind(String model, int i) {
            // Checked state comes from the CHOICE_SEX_ZIP preference, default 0: 0 checks all, 1
            // female and 2 male. Any other value leaves the buttons as they were.
            int mChoicedSex = PreferenceManager.getInstance().getInt("CHOICE_SEX_ZIP", 0);
            switch (mChoicedSex){
                case 0:
                    allButton.setChecked(true);
                    femaleButton.setChecked(false);
                    maleButton.setChecked(false);
                    break;
                case 1:
                    allButton.setChecked(false);
                    femaleButton.setChecked(true);
                    maleButton.setChecked(false);
                    break;
                case 2:
                    allButton.setChecked(false);
                    femaleButton.setChecked(false);
                    maleButton.setChecked(true);
                    break;
            }
        }

        @VisitorCheck
        @Override
        public void onClick(View v) {
            // Maps the clicked button to the same codes bind reads, then reports that code with
            // this row's adapter position.
            switch (v.getId()){
                case R.id.layout_choice_all:
                    selectedSex = 0;
                    notifySelectionChanged();
                    break;
                case R.id.layout_choice_female:
                    selectedSex = 1;
                    notifySelectionChanged();
                    break;
                case R.id.layout_choice_male:
                    selectedSex = 2;
                    notifySelectionChanged();
                    break;
            }
        }

        private void notifySelectionChanged() {
            if (itemSelectListener != null) {
                itemSelectListener.onItemSelected(selectedSex, getAdapterPosition());
            }
        }
    }

    class AreaViewHolder extends BaseRecycleViewHolder<HallAreaModel> implements View.OnClickListener {

        private RadioButton areaRadio;
        private HallAreaModel areaModel;

        AreaViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                bindViews();
            }
        }

        private void bindViews() {
            areaRadio = (RadioButton) findView(R.id.txt_area);
            areaRadio.setOnClickListener(this);
        }

        @Override
        public void bind(HallAreaModel data, int position) {
            if (data != null) {
                areaModel = data;
                // A zip of "0" always shows the all-country label whatever the name is; otherwise
                // a null or empty name shows as blank text.
                if ("0".equals(areaModel.zip)) {
                    areaRadio.setText(ResourceUtils.getString(R.string.allcountry));
                } else {
                    areaRadio.setText(TextUtils.isEmpty(areaModel.name) ? "" : areaModel.name);
                }
                // Sets the check explicitly both ways, because holders are recycled and would
                // otherwise keep a previous row's check.
                if (areaModel.isChoice) {
                    areaRadio.setChecked(true);
                } else {
                    areaRadio.setChecked(false);
                }
            }
        }

        @VisitorCheck
        @Override
        public void onClick(View v) {
            // areaModel stays null until the first bind with non-null data, so earlier clicks are
            // dropped; a later bind with null data keeps the previous model.
            if (getOuterAdapter().itemSelectListener != null && areaModel != null) {
                getOuterAdapter().itemSelectListener.onItemSelected(areaModel, getAdapterPosition());
            }
        }

        private ChoiceAreaAdapter getOuterAdapter() {
            return ChoiceAreaAdapter.this;
        }
    }
}
