/*
 * Event wrapping the CheckUpdateEntity that AppUpdateManager posts after an update check.
 */
package com.quavatro.cyvozo.business.main.appupdate.event;

import com.quavatro.cyvozo.business.main.appupdate.entity.CheckUpdateEntity;

public class AppUpdateEvent {
    public CheckUpdateEntity entity;

    public AppUpdateEvent(CheckUpdateEntity entity) {
        this.entity = entity;
    }
}
