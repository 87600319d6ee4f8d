/*
 * Response model whose data is a list of PaymentShowModel entries.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class PaymentShowListModel extends BaseModel {

    public ArrayList<PaymentShowModel> data;
}
