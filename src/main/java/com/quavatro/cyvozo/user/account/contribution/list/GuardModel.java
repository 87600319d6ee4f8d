package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * Groups a count, the guard_list of GuardItemModel entries, and a separate my_guard_info entry of
 * the same type.
 */
public class GuardModel  extends BaseModel{

    private static final long serialVersionUID = 1L;
    public int count;
    public ArrayList<GuardItemModel> guard_list;
    public GuardItemModel my_guard_info;
}
