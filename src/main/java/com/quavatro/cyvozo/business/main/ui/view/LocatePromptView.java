/*
 * Shows a tappable location prompt that asks for location permission when clicked. Each time its
 * visibility changes, it lazily creates one AMapLocationClient and tries to locate right away.
 * startLocate picks a path from the permission state: with permission it drives the client through
 * LocationUtils, and without it it resets the GeoLocation singleton instead. Passing false defers
 * either action by ten minutes through postDelayed, so the work runs on this view's message queue.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.location.AMapLocationClient;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.location.LocationChangeListener;
import com.quavatro.cyvozo.mechanism.location.LocationUtils;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallLocateTip;

import java.util.concurrent.TimeUnit;

public class LocatePromptView extends CustomBaseViewLinear implements View.OnClickListener {
    private AMapLocationClient locationClient = null;

    public LocatePromptView(Context context) {
        super(context);
    }

    public LocatePromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_locate_prompt;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void initViews() {
        // The view registers itself, so a tap anywhere on the prompt reaches onClick.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cast requires the hosting context to be an CyvoZoBaseActivity; any other host throws
        // ClassCastException on click.
        PermissionHelper.requestLocationPermission((CyvoZoBaseActivity) getContext());
        // The tracking event is sent on every click, whether or not permission is already granted.
        TrackHallLocateTip trackHallLocateTip = new TrackHallLocateTip();
        Trackers.sendTrackData(trackHallLocateTip);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Runs on every visibility change, whether the view is being shown or hidden. The client
        // is built only the first time, and later calls reuse it.
        initLocationClient();
        startLocate(true);
    }

    private void initLocationClient() {
        if (locationClient == null) {
            // The client is given the application context rather than the hosting activity.
            locationClient = new AMapLocationClient(getContext().getApplicationContext());
            locationClient.setLocationListener(new LocationChangeListener(false, true));
        }
    }

    protected void startLocate(boolean isNowLocation) {
        // There are three permission paths: the helper's own check, the runtime check where the
        // platform supports it, and otherwise no check at all before updates start.
        if (PermissionHelper.useCustomPermissionCheck()) {
            if (PermissionHelper.hasLocationPermission()) {
                startLocationUpdates(isNowLocation);
            } else {
                requestGeoLocation(isNowLocation);
            }
        } else if (AndroidFeatures.supportsRuntimePermission) {
            try {
                // Falls back to requestGeoLocation only when both checks return nonzero; if either
                // returns 0, locating starts. An exception from the checks is printed, and then
                // nothing is started.
                if (PermissionHelper.checkLocationPermission(0) != 0
                        && PermissionHelper.checkLocationPermission(1) != 0) {
                    requestGeoLocation(isNowLocation);
                } else {
                    startLocationUpdates(isNowLocation);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            startLocationUpdates(isNowLocation);
        }
    }

    /**
     * With false nothing happens at once: after ten minutes (600000 ms) the client's interval is
     * set to the same ten minutes. The null checks cover a client that was never created.
     */
    private void startLocationUpdates(boolean isNowLocation) {
        if (isNowLocation) {
            if (locationClient != null) {
                LocationUtils.locateNow(locationClient);
            }
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(locationClient != null) {
                        LocationUtils.setInterval(locationClient, TimeUnit.MINUTES.toMillis(10));
                    }
                }
            }, TimeUnit.MINUTES.toMillis(10));
        }
    }

    /**
     * Without permission, no locating is done: the GeoLocation singleton is reset now or, for
     * false, ten minutes later.
     */
    private void requestGeoLocation(boolean isNowLocation) {
        if (isNowLocation) {
            GeoLocation.getInstance().reset();
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    GeoLocation.getInstance().reset();
                }
            }, TimeUnit.MINUTES.toMillis(10));
        }
    }
}
