package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * An activity shown on a user page.
 */
public class PersonActivityModel extends BaseModel {
}
