/*
 * Compound view with two linked wheels, fed from a ChinaModel: one for provinces and one for the
 * cities of the chosen province. Until setData is called the wheels have no data and the getters
 * return empty strings. setData installs the province adapter, preselects the first state and
 * city, and then applies the requested names through setDistrict. Turning the province wheel
 * rebuilds the city adapter and resets the city to the first entry. Turning the city wheel updates
 * currentCity and emits a SelectedDistrictEvent with both names.
 */
package com.quavatro.cyvozo.widget.selectcity.legacy.p_widget_select_city.java.com.quavatro.cyvozo.widget.selectcity.legacy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.wheel.OnWheelChangedListener;
import com.quavatro.cyvozo.common.widget.wheel.WheelView;
import com.quavatro.cyvozo.common.widget.wheel.adapter.BaseWheelTextAdapter;
import com.quavatro.cyvozo.widget.selectcity.legacy.p_widget_select_city.java.com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;
import com.quavatro.cyvozo.widget.selectcity.legacy.p_widget_select_city.java.com.quavatro.cyvozo.widget.selectcity.entity.CityModel;
import com.quavatro.cyvozo.widget.selectcity.legacy.p_widget_select_city.java.com.quavatro.cyvozo.widget.selectcity.entity.StateModel;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class DistrictWheelView extends FrameLayout {
	private Context context;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private ChinaModel chinaData;
	/**
	 * The selected state and city. Both stay null until setData or a wheel change picks one, and
	 * until then the getters return "" instead of a name.
	 */
	private StateModel currentState = null;
	private CityModel currentCity = null;
	private boolean ignoreChanges = false;

	public DistrictWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public DistrictWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public DistrictWheelView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * Inflates the two-wheel layout without a parent, wires each wheel's changing listener and
	 * then adds the layout to this view.
	 */
	private void initViews() {
		View view = View.inflate(context, R.layout.district_layout, null);
		this.provinceWheel = (WheelView) view.findViewById(R.id.province);
		this.cityWheel = (WheelView) view.findViewById(R.id.city);

		// A province change rebuilds the city list for the new index, which also moves
		// currentState and currentCity.
		this.provinceWheel
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						if (!DistrictWheelView.this.ignoreChanges) {
							DistrictWheelView.this.updateCityAdapter(
									cityWheel, newValue);
						}
					}
				});
		// A city change only picks a city within the current state; selectCity range-checks the
		// new index.
		this.cityWheel
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						if (!DistrictWheelView.this.ignoreChanges) {
							DistrictWheelView.this.selectCity(newValue);
						}
					}
				});

		addView(view);
	}

	public String getCurrentProvince() {
		return currentState != null ? currentState.name : "";
	}

	public String getCurrentCity() {
		return currentCity != null ? currentCity.name : "";
	}

	/**
	 * Looks names up by equality, not by index. A matching state moves the province wheel to its
	 * index, and then that state's cities are searched for the city name. A known province with an
	 * unknown city leaves the province wheel on the match and puts the city wheel at 0. An unknown
	 * province puts both wheels at 0. With no data set, nothing happens.
	 */
	public void setDistrict(String province, String city) {
		boolean foundProvince = false, foundCity = false;

		if (chinaData != null) {
			ArrayList<StateModel> stateList = chinaData.state;
			for (StateModel state : stateList) {
				if (state != null && state.name.equals(province)) {
					foundProvince = true;
					provinceWheel.setCurrentItem(stateList.indexOf(state));
					ArrayList<CityModel> cityList = state.city;
					for (CityModel c : cityList) {
						if (c != null && c.name.equals(city)) {
							cityWheel.setCurrentItem(cityList.indexOf(c));
							foundCity = true;
						}
					}
				}
			}
			if (!foundProvince) {
				provinceWheel.setCurrentItem(0);
			}
			if (!foundCity) {
				cityWheel.setCurrentItem(0);
			}
		}
	}

	/**
	 * A null argument leaves all state unchanged. The city adapter is built for index 0 before
	 * setDistrict runs, so if the requested names are not found the wheels still show the first
	 * state and its cities. setDistrict is reached only when the first state has at least one
	 * city.
	 */
	public void setData(ChinaModel data, String province, String city) {
		if (data != null) {
			chinaData = data;

			provinceWheel.setViewAdapter(new StateWheelAdapter(context,
					chinaData.state));

			if (chinaData != null) {
				ArrayList<StateModel> stateList = chinaData.state;
				if (stateList != null && !stateList.isEmpty()) {
					currentState = stateList.get(0);

					ArrayList<CityModel> cityList = currentState.city;
					if (cityList != null && !cityList.isEmpty()) {
						currentCity = cityList.get(0);
						updateCityAdapter(cityWheel, 0);
						setDistrict(province, city);
					}
				}
			}
		}
	}

	/**
	 * An out-of-range index, a null city list or a null entry is ignored and emits no event. A
	 * valid index builds a SelectedDistrictEvent with both names and hands it to the event bus
	 * call.
	 */
	private void selectCity(int newValue) {
		if (currentState != null) {
			ArrayList<CityModel> cityList = currentState.city;
			if (cityList != null && newValue >= 0 && newValue < cityList.size()) {
				currentCity = cityList.get(newValue);
				if (currentCity != null) {
					EventBus.a().d(
							new SelectedDistrictEvent(currentState.name,
									currentCity.name));
				}
			}
		}
	}

	/**
	 * Replaces the city wheel's adapter with one for the state at the given index, sets its text
	 * size to 18 and moves it back to the first city. It then makes that state and its first city
	 * the current selection. A state with no cities keeps the previous currentCity.
	 */
	private void updateCityAdapter(WheelView cityView, int currentProvince) {
		if (chinaData != null) {
			ArrayList<StateModel> stateList = chinaData.state;
			if (currentProvince <= stateList.size() && currentProvince >= 0) {
				StateModel state = stateList.get(currentProvince);
				CityWheelAdapter cityAdapter = new CityWheelAdapter(context,
						state);
				cityAdapter.setTextSize(18);
				cityView.setViewAdapter(cityAdapter);
				cityView.setCurrentItem(0);
				currentState = state;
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
	 * Shows each state's name from the list it was given, one wheel item per entry.
	 */
	private class StateWheelAdapter extends BaseWheelTextAdapter {
		private ArrayList<StateModel> states;

		protected StateWheelAdapter(Context context, ArrayList<StateModel> data) {
			super(context, R.layout.wheelview_item, 0);
			this.states = data;

			setItemTextResource(R.id.item);
		}

		@Override
		public int getItemsCount() {
			return this.states.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return this.states.get(index).name;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);

			return view;
		}
	}

	/**
	 * Shows the cities of one state; the item count is the size of that state's city list.
	 */
	private class CityWheelAdapter extends BaseWheelTextAdapter {
		private StateModel state;

		public CityWheelAdapter(Context context, StateModel data) {
			super(context, R.layout.wheelview_item, 0);
			this.state = data;

			setItemTextResource(R.id.item);
		}

		@Override
		public int getItemsCount() {
			return this.state.city.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return this.state.city.get(index).name;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}
	}

	/**
	 * Carries the province and city names of a city-wheel change.
	 */
	public static class SelectedDistrictEvent {
		private String province = "";
		private String city;

		SelectedDistrictEvent(String province, String city) {
			this.province = province;
			this.city = city;
		}
	}
}
