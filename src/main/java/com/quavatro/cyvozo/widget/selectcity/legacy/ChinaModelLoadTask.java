package com.quavatro.cyvozo.widget.selectcity.legacy;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.concurrent.AsyncTask;
import com.quavatro.cyvozo.widget.selectcity.ChinaDataLoader;
import com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;

import java.io.IOException;

public class ChinaModelLoadTask extends AsyncTask<Void, Integer, ChinaModel> {


    /**
     * On IOException the exception goes to ThrowableExtension.printStackTrace and null is
     * returned, so callers must handle a null model.
     */
    @Override
    protected ChinaModel doInBackground(Void... params) {
        ChinaModel chinaModel = null;
        try {
            chinaModel = ChinaDataLoader.load();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return chinaModel;
    }
}
