/*
 * Loads the China model in the background through ChinaModelLoader. An IOException is printed and
 * the task returns null, so whoever uses its result must handle null.
 */
package com.quavatro.cyvozo.widget.selectcity.legacy;

import com.quavatro.cyvozo.base.utils.concurrent.AsyncTask;
import com.quavatro.cyvozo.widget.selectcity.ChinaModelLoader;
import com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;

import java.io.IOException;

public class ChinaModelTask extends AsyncTask<Void, Integer, ChinaModel> {

    @Override
    protected ChinaModel doInBackground3(Void... params) {
        ChinaModel chinaModel = null;
        try {
            chinaModel = ChinaModelLoader.getChinaModel();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return chinaModel;
    }
}
