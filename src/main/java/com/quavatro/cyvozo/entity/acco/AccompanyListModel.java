package com.quavatro.cyvozo.entity.acco;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * A page of accompaniments found or stored: the accompaniments and how many there are in all.
 */
public class AccompanyListModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public int total;

    public ArrayList<AccoModel> results;


    @Override
    public String toString() {
        return "AccompanyListModel [total=" + total + ", results=" + results + "]";
    }


}
