package com.quavatro.cyvozo.business.room.ui.view;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointListModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The view of the point conversion: the list of choices, or its failure, and the answer to a
 * conversion.
 */
public interface ConversionPointListener {

    void onConversionListLoaded(ConversionPointListModel model);

    void getConversionListFail();

    void onBaseModelReceived(BaseModel model);
}
