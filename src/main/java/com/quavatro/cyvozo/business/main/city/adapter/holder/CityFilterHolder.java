/*
 * Header card for the city tab that opens the area picker when tapped. The click handler first
 * asks the city area manager to request area data, then routes to the area choice screen with the
 * holder's tab key, then sends a tracking event. Views and the listener are set up once in the
 * constructor, and bindData does nothing, so the card looks the same at every position.
 */
package com.quavatro.cyvozo.business.main.city.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.city.model.HallCityAreaManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackCityTabFilter;

public class CityFilterHolder extends BaseRecycleViewHolder {

    private View containerView;
    private TextView titleView;
    /**
     * Starts empty and is what both the title text and the area picker route receive.
     */
    private String tabKey = "";

    public CityFilterHolder(View itemView) {
        super(itemView);
        initViews();
    }

    public static CityFilterHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        View itemView = layoutInflater.inflate(R.layout.home_rec_filter_holder, parent, false);
        return new CityFilterHolder(itemView);
    }

    @Override
    public void bindData(Object data, int position) {
    }

    private void initViews() {
        containerView = findViewById(R.id.filter_container);
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HallCityAreaManager.getInstance().requestArea();
                DMGT.openCityChoiceArea(getContext(), tabKey);
                TrackCityTabFilter cityTabFilter = new TrackCityTabFilter();
                Trackers.sendTrackData(cityTabFilter);
            }
        });

        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText(tabKey);
    }

}
