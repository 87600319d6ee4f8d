/*
 * Wraps a list of RecyclerItemModel items. The constructor stores the list reference it is given,
 * which may be null.
 */
package com.quavatro.cyvozo.business.main.entity;

import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

public class InkeHolderListModel implements ProguardKeep {
    public List<RecyclerItemModel> models=null;

    public InkeHolderListModel(List<RecyclerItemModel> models){
        this.models=models;
    }
}
