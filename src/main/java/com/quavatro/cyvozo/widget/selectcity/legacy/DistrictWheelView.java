/*
 * Two-wheel picker for a province and one of its cities, backed by a ChinaModel. setData installs
 * the province adapter, selects the first province and its first city, builds the city wheel for
 * province 0, and then tries to move both wheels to the given names. Turning the province wheel
 * rebuilds the city wheel for the new province and resets it to the first city. Turning the city
 * wheel updates currentCity and posts a SelectionEvent on the default EventBus. currentState and
 * currentCity hold the selection that getCurrentProvince and getCurrentCity report.
 */
package com.quavatro.cyvozo.widget.selectcity.legacy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.wheel.OnWheelChangedListener;
import com.quavatro.cyvozo.common.widget.wheel.WheelView;
import com.quavatro.cyvozo.common.widget.wheel.adapters.WheelTextAdapter;
import com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;
import com.quavatro.cyvozo.widget.selectcity.entity.CityModel;
import com.quavatro.cyvozo.widget.selectcity.entity.StateModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DistrictWheelView extends FrameLayout {

    private Context context;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private ChinaModel chinaModel;
    /**
     * Selected province; stays null until setData finds a non-empty province list.
     */
    private StateModel currentState = null;
    private CityModel currentCity = null;
    /**
     * Both wheel listeners skip their work while this is true.
     */
    private boolean updatingData = false;

    public DistrictWheelView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public DistrictWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public DistrictWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent and then attached with addView, so the layout becomes this
        // frame's child.
        View view = View.inflate(context, R.layout.district_layout, null);
        provinceWheel = (WheelView) view.findViewById(R.id.province);
        cityWheel = (WheelView) view.findViewById(R.id.city);
        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!updatingData) {
                    // Replaces the city adapter and selects city 0, which also moves currentState
                    // and currentCity to the new province.
                    updateCities(cityWheel, newValue);
                }
            }
        });

        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!updatingData) {
                    onCityIndexChanged(newValue);
                }
            }
        });

        addView(view);
    }

    public String getCurrentProvince() {
        // Returns an empty string, not null, before any selection exists.
        return currentState != null ? currentState.name : "";
    }

    public String getCurrentCity() {
        return currentCity != null ? currentCity.name : "";
    }

    public void setDistrict(String provinceName, String cityName) {
        // Has no effect until setData has stored a model. Matching uses equals on non-null
        // entries. If no province matches, both wheels go to item 0. If a province matches but
        // none of its cities does, only the city wheel goes to 0.
        boolean isSetProvince = false;
        boolean isSetCity = false;
        if (chinaModel != null) {
            ArrayList<StateModel> stateList = chinaModel.state;
            // The loop does not stop at a match, so when names repeat the last match decides the
            // wheel position.
            for (StateModel state : stateList) {
                if (state != null && state.name.equals(provinceName)) {
                    isSetProvince = true;
                    provinceWheel.setCurrentItem(stateList.indexOf(state));
                    // Cities are searched only within the matched province's own list.
                    ArrayList<CityModel> cityList = state.city;
                    for (CityModel city : cityList) {
                        if (city != null && city.name.equals(cityName)) {
                            cityWheel.setCurrentItem(cityList.indexOf(city));
                            isSetCity = true;
                        }
                    }
                }
            }

            if (!isSetProvince) {
                provinceWheel.setCurrentItem(0);
            }

            if (!isSetCity) {
                cityWheel.setCurrentItem(0);
            }
        }
    }

    public void setData(ChinaModel chinaModel, String provinceName, String cityName) {
        // A null model is ignored and any earlier data stays. With an empty province list, or a
        // first province with no cities, the method returns after setting only the province
        // adapter, and the name lookup never runs.
        if (chinaModel != null) {
            this.chinaModel = chinaModel;
            provinceWheel.setViewAdapter(new ProvinceAdapter(context, this.chinaModel.state));
            if (this.chinaModel != null) {
                ArrayList<StateModel> stateList = this.chinaModel.state;
                if (stateList != null && !stateList.isEmpty()) {
                    currentState = stateList.get(0);
                } else {
                    return;
                }
                ArrayList<CityModel> cityList = currentState.city;
                if (cityList != null && !cityList.isEmpty()) {
                    currentCity = cityList.get(0);
                } else {
                    return;
                }

                // Builds the city wheel for province 0 before setDistrict runs, so the city wheel
                // has items even when no name matches.
                updateCities(cityWheel, 0);
                setDistrict(provinceName, cityName);
            }
        }
    }

    private void onCityIndexChanged(int cityNewIndex) {
        // Ignores out-of-range indexes and null entries; only an actual city entry posts a
        // SelectionEvent, the event type DistrictDialog handles.
        if (currentState != null) {
            ArrayList<CityModel> cityList = currentState.city;
            if (cityList != null && cityNewIndex >= 0 && cityNewIndex < cityList.size()) {
                currentCity = cityList.get(cityNewIndex);
                if (currentCity != null) {
                    EventBus.getDefault().post(new SelectionEvent(currentState.name, currentCity.name));
                }
            }
        }
    }

    /**
     * Updates the city wheel
     */
    private void updateCities(WheelView wv, int index) {
        // Builds a fresh CityAdapter for the province at index and selects its first city.
        // currentCity changes only when that province has cities; otherwise it keeps the earlier
        // province's city.
        if (chinaModel != null) {
            ArrayList<StateModel> stateList = chinaModel.state;
            if (index <= stateList.size() && index >= 0) {
                StateModel stateModel = stateList.get(index);
                CityAdapter listAdapter = new CityAdapter(context, stateModel);
                // The size of 18 applies only to city items; the province adapter keeps its own
                // default.
                listAdapter.setTextSize(18);
                wv.setViewAdapter(listAdapter);
                wv.setCurrentItem(0);
                currentState = stateModel;
                if (currentState != null) {
                    ArrayList<CityModel> cityList = currentState.city;
                    if (cityList != null && cityList.size() > 0) {
                        currentCity = cityList.get(0);
                    }
                }
            }
        }
    }

    /**
     * Posted on each city selection change, carrying the province and city names at that moment.
     */
    public static class SelectionEvent {

        private String province = "", city;

        SelectionEvent(String p, String c) {
            this.province = p;
            this.city = c;
        }
    }

    /**
     * Shows the city names of one province; the count and the texts are read live from state.city.
     */
    private class CityAdapter extends WheelTextAdapter {

        private StateModel state;

        // Constructors
        public CityAdapter(Context context, StateModel state) {
            super(context, R.layout.wheelview_item, 0);
            this.state = state;
            setItemTextResource(R.id.item);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);

            return view;
        }

        @Override
        public int getItemsCount() {
            return state.city.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return state.city.get(index).name;
        }
    }

    /**
     * Lists province names in the order of the model's state list, the same indexes that
     * updateCities and setDistrict use.
     */
    private class ProvinceAdapter extends WheelTextAdapter {

        private ArrayList<StateModel> states;

        // Constructors
        protected ProvinceAdapter(Context context, ArrayList<StateModel> state) {
            super(context, R.layout.wheelview_item, 0);
            this.states = state;
            setItemTextResource(R.id.item);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);

            return view;
        }

        @Override
        public int getItemsCount() {
            return states.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return states.get(index).name;
        }
    }
}
