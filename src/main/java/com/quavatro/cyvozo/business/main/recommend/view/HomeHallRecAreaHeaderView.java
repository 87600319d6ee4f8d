/*
 * Header above the recommended area that shows a city name and a title and holds a filter control.
 * Tapping the filter turns off the hall manager's filter, sends a filter tracking event and posts
 * a TypeInfo event with value 2 on the default EventBus. The text setters ignore null or empty
 * input and keep whatever was shown before.
 */
package com.quavatro.cyvozo.business.main.recommend.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.mechanism.event.TypeInfo;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecFilter;

import de.greenrobot.event.EventBus;

public class HomeHallRecAreaHeaderView extends FrameLayout {

    private TextView cityView;
    private TextView titleView;

    public HomeHallRecAreaHeaderView(@NonNull Context context) {
        super(context);
        initView();
    }

    public HomeHallRecAreaHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeHallRecAreaHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Applies 12 dp of padding on every side, converted to pixels for the current density.
        int space = DensityUtils.dpToPx(getContext(), 12);
        setPadding(space, space, space, space);

        LayoutInflater.from(getContext()).inflate(R.layout.view_homehallrecarea, this);
        cityView = (TextView) findViewById(R.id.tv_city);
        titleView = (TextView) findViewById(R.id.txt_title);

        findViewById(R.id.filter_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is state change, then tracking, then the event, so any subscriber that
                // reads the filter already sees it disabled.
                ManagerProvider.getHallManager().setFilterEnabled(false);

                Trackers.sendTrackData(new TrackRecFilter());

                EventBus.getDefault().post(new TypeInfo(2));
            }
        });
    }

    public void setText(String content) {
        // Null or empty content leaves the previous text in place.
        if (!TextUtils.isEmpty(content)) {
            cityView.setText(content);
        }
    }

    public void setTitleText(String content) {
        if (!TextUtils.isEmpty(content)) {
            titleView.setText(content);
        }
    }
}
