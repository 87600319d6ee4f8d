package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * What the server read from the uploaded ID card pictures: the card number and its end date.
 */
public class IDCardRecognizeModel extends BaseModel {
    public IdCardRecDataModel data;

    public static class IdCardRecDataModel {
        public String card_num;
        public String expire_time;
    }
}
