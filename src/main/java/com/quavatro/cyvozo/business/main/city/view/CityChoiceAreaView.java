/*
 * Lets the user pick an area from an alphabetical list with a header of hot cities, then switches
 * the city tab to that area. Each show or refresh reads the area data from HallCityAreaManager.
 * With no data the hosting activity is finished; otherwise the header and the letter-grouped list
 * are filled, and the letter-to-position map shared with AlphabetListView is updated. A pick from
 * either the header or the list goes through switchCity, which subscribes to the tab switch and
 * closes the activity at once. When the switch emits, the new city is reported to the server and
 * HallCityChangeAreaEvent is posted.
 */
package com.quavatro.cyvozo.business.main.city.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.login.ui.dialog.country.AlphabetListView;
import com.quavatro.cyvozo.business.main.city.adapter.holder.AreaListCell;
import com.quavatro.cyvozo.business.main.city.event.HallCityChangeAreaEvent;
import com.quavatro.cyvozo.business.main.city.model.CityTabNetManager;
import com.quavatro.cyvozo.business.main.city.model.HallCityAreaManager;
import com.quavatro.cyvozo.business.main.model.HallAreaModel;
import com.quavatro.cyvozo.business.main.model.HallAreaResultModel;
import com.quavatro.cyvozo.business.main.model.HallHotCityModel;
import com.quavatro.cyvozo.business.main.model.tab.MainTabManager;
import com.quavatro.cyvozo.business.main.ui.adapter.CommonSelectAdapter;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class CityChoiceAreaView extends CyvoZoBaseView implements View.OnClickListener, AdapterView.OnItemClickListener, CommonSelectAdapter.SelectItemListener {
    /**
     * The order of this array sets the order of the groups in the area list. An area whose
     * first_char is not exactly one of these upper-case letters is left out.
     */
    public static String[] LETTERS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private TextView titleView;
    private ImageButton backButton;
    private AlphabetListView alphabetListView;
    /**
     * Maps a letter to the list index of the first area that starts with it. initViews hands this
     * same map object to AlphabetListView, so buildAreaList fills it in place.
     */
    private HashMap<String, Integer> alphabetIndex;
    private ReflectiveListAdapter<HallAreaModel> areaAdapter;
    private HallAreaResultModel areaResult;
    private HotCityView hotCityView;

    public CityChoiceAreaView(Context context) {
        super(context);
        this.areaResult = null;
        this.hotCityView = null;
    }

    @Override
    public void init() {
        super.init();
        this.setContentView(R.layout.city_choice_area);
        this.initViews();
    }

    private void initViews() {
        this.titleView = (TextView) this.findViewById(R.id.title);
        String city = "";
        Bundle bundle = this.getViewParam().extras;
        if (bundle != null && bundle.containsKey("CITY")) {
            city = bundle.getString("CITY");
        }

        // The title falls back to the all-country label when no CITY extra is given, or when the
        // extra is empty or equals the hot or recommend tab label.
        if (TextUtils.isEmpty(city) || ResourceUtils.getString(R.string.hall_hot).equals(city) || ResourceUtils.getString(R.string.hall_rec).equals(city)) {
            city = ResourceUtils.getString(R.string.allcountry);
        }

        this.titleView.setText(ResourceUtils.getString(R.string.city_choose_area_title, city));
        this.backButton = (ImageButton) this.findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        this.hotCityView = new HotCityView(this.getContext());
        this.hotCityView.setSelectItemListener(this);
        this.alphabetListView = (AlphabetListView) this.findViewById(R.id.tsc_aListView);
        this.alphabetListView.listView.setOnItemClickListener(this);
        // The hot cities sit in a list header, so row positions include it. For that reason
        // onItemClick reads the item through parent.getAdapter(), and the header row is skipped by
        // the HallAreaModel check.
        this.alphabetListView.listView.addHeaderView(this.hotCityView);
        this.alphabetIndex = new HashMap<String, Integer>();
        this.alphabetListView.setAlphabetIndex(this.alphabetIndex);
        this.areaAdapter = new ReflectiveListAdapter(AreaListCell.class);
        this.alphabetListView.alphabetView.setVisibility(View.VISIBLE);
        this.alphabetListView.listView.setAdapter(this.areaAdapter);
        int px = DensityUtils.dpToPx(this.getContext(), 100.0F);
        this.alphabetListView.setAlphabetViewMargin(px, px / 2);
    }

    /**
     * The host shows the view (markReady, onShow) without reloading it: the areas are read here.
     */
    @Override
    public void onShow() {
        super.onShow();
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        // The area data is read again on every show. With none cached there is nothing to pick, so
        // the activity is closed.
        this.areaResult = HallCityAreaManager.getInstance().getAreaResult();
        if (null == this.areaResult) {
            ((CyvoZoBaseActivity) this.getContext()).finish();
        } else {
            this.refreshAreaList();
        }

    }

    private void refreshAreaList() {
        // Both the hot cities and the locations must be non-empty; otherwise the header and the
        // list keep what they showed before.
        if (this.areaResult != null && this.areaResult.hot_city != null && this.areaResult.hot_city.size() >= 1 && this.areaResult.location != null && this.areaResult.location.size() >= 1) {
            this.hotCityView.setData(this.areaResult.hot_city);
            ArrayList<HallAreaModel> areaList = this.buildAreaList();
            this.areaAdapter.setItems(areaList);
        }

    }

    /**
     * Builds the list in two passes. The first walks the 26 letters and, for each one, copies in
     * the matching locations in their original order. The second records where each letter's run
     * begins. Example: locations x (B), y (A), z (B) give y, x, z, with A at 0 and B at 1.
     */
    private ArrayList<HallAreaModel> buildAreaList() {
        ArrayList<HallAreaModel> areaList = new ArrayList<HallAreaModel>();
        int size = this.areaResult.location.size();
        int alphabetSize = LETTERS.length;

        int i;
        for (i = 0; i < alphabetSize; ++i) {
            String alphabet = LETTERS[i];
            if (!StringUtils.isEmpty(alphabet)) {
                for (int j = 0; j < size; ++j) {
                    HallAreaModel tmpArea = this.areaResult.location.get(j);
                    // Null entries are skipped, and the letter match is case-sensitive.
                    if (null != tmpArea && alphabet.equals(tmpArea.first_char)) {
                        areaList.add(tmpArea);
                    }
                }
            }
        }

        for (i = 0; i < areaList.size(); ++i) {
            HallAreaModel cityInfo = areaList.get(i);
            String currentAlpha = cityInfo.first_char.toUpperCase(Locale.ENGLISH);
            HallAreaModel model;
            if (i - 1 >= 0) {
                model = areaList.get(i - 1);
            } else {
                model = null;
            }

            // The first row has no predecessor, so previewStr stays empty and the first row's
            // letter is always recorded.
            String previewStr = "";
            if (model != null) {
                previewStr = model.first_char.toUpperCase(Locale.ENGLISH);
            }

            // A letter is recorded only where it differs from the previous row, giving the index
            // of the first row of each run. An index left in the shared map by an earlier build is
            // overwritten for the same letter.
            if (!previewStr.equals(currentAlpha)) {
                this.alphabetIndex.put(currentAlpha, i);
            }
        }

        return areaList;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Back closes the hosting activity; other ids do nothing.
            case R.id.back:
                ((CyvoZoBaseActivity) this.getContext()).finish();
            default:
        }
    }

    /**
     * Called for a pick in the hot city header; only HallHotCityModel items switch the city.
     */
    @Override
    public void onItemSelected(Object obj, int postion) {
        if (obj instanceof HallHotCityModel) {
            HallHotCityModel model = (HallHotCityModel) obj;
            this.switchCity(model.zip, model.name);
        }

    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getAdapter().getItem(position);
        if (obj instanceof HallAreaModel) {
            HallAreaModel model = (HallAreaModel) obj;
            this.switchCity(model.zip, model.name);
        }

    }

    /**
     * The activity is finished right after subscribing, without waiting for the tab switch. For
     * each item the switch emits, the doOnNext work runs on the main thread: it saves the city on
     * the server, then posts HallCityChangeAreaEvent, which HomeHallCityView handles by reloading
     * its cards.
     */
    private void switchCity(final String zip, final String name) {
        MainTabManager.getInstance().sameCityTabObservable(zip, name).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1() {
            public void call(Object o) {
                CityChoiceAreaView.this.userChangeCity(zip, name);
                EventBus.getDefault().post(new HallCityChangeAreaEvent(zip, name));
            }
        }).subscribe(new DefaultSubscriber("changeCity"));
        ((CyvoZoBaseActivity) this.getContext()).finish();
    }

    /**
     * Observable.just(0) followed by flatMap delays the network call until the chain is
     * subscribed. The name is passed first and the zip second.
     */
    private void userChangeCity(final String key, final String city) {
        Observable.just(0).flatMap(new Func1() {
            public Observable<ObjectResponse<BaseModel>> call(Object integer) {
                return CityTabNetManager.changeUserCity(city, key, null);
            }
        }).filter(new Func1() {
            public Object call(Object o) {
                ObjectResponse<BaseModel> response = (ObjectResponse<BaseModel>) o;
                return response == null ? false : response.isSuccess() && response.getData() != null;
            }
        }).doOnNext(new Action1() {
            public void call(Object res) {
            }
        }).subscribe(new DefaultSubscriber("CityChoiceAreaView userChangeCity"));
    }
}
