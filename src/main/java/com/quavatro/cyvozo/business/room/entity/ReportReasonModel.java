package com.quavatro.cyvozo.business.room.entity;

import java.util.List;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The reasons the report dialog offers.
 */
public class ReportReasonModel extends BaseModel {

    public List<String> reasons;
}
