/*
 * Receives only the data part of a nearby-official response for an implementing view to display.
 */
package com.quavatro.cyvozo.business.main.ui.listener;

import com.quavatro.cyvozo.business.main.entity.NearOfficialResponseModel;

public interface NearOfficialView {
    void setNearOfficial(NearOfficialResponseModel.NearOfficialData nearOfficialData);
}
