/*
 * Wrapper for the list of point-to-coin history records, returned under the data field.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class PointToCoinHistoryListModel extends BaseModel {
    private static final long serialVersionUID = 1;
    public List<PointToCoinHistoryModel> data;
}
