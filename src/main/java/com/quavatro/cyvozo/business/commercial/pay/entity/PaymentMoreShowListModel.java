/*
 * Response model whose data field is a list of PaymentMoreShowModel entries.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class PaymentMoreShowListModel extends BaseModel {

    public ArrayList<PaymentMoreShowModel> data;
}
