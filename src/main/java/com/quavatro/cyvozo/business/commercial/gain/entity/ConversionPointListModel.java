/*
 * List wrapper around the ConversionPointModel entries in a conversion point response.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class ConversionPointListModel extends BaseModel {
    private static final long serialVersionUID = 1;
    public ArrayList<ConversionPointModel> list;
}
