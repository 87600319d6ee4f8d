/*
 * Wraps the list of HofPicCell entries under the field resource.
 */
package com.quavatro.cyvozo.business.main.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class HofPicList extends BaseModel {

    private static final long serialVersionUID = 1L;

    public ArrayList<HofPicCell> resource;
}
