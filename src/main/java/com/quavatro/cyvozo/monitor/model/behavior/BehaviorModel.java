/*
 * Serializable record of one page visit with its referrer path and clicks. toString joins the page
 * text, a Path line and each click's text in order.
 */
package com.quavatro.cyvozo.monitor.model.behavior;

import java.io.Serializable;
import java.util.ArrayList;

public class BehaviorModel  implements Serializable {

    public PageModel pageModel;
    public String refer;
    public ArrayList<ClickModel> clickModels;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // pageModel must be set, since a null one throws here; a null click list is simply
        // skipped.
        builder.append(pageModel.toString());
        builder.append("Path:").append(refer).append("\n");

        if (clickModels != null) {
            for (ClickModel clickModel : clickModels) {
                builder.append(clickModel.toString());
            }
        }

        return builder.toString();
    }
}
