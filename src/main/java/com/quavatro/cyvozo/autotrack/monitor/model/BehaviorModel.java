/*
 * Serializable record of one page visit: its PageModel, the page it was reached from, and the
 * clicks made on it. toString renders these as a multi-line text block.
 */
package com.quavatro.cyvozo.autotrack.monitor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BehaviorModel implements Serializable {

    public PageModel pageModel;
    public ArrayList<ClickModel> clickModels;
    public String refer; //本页面的上级页面

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Refer:").append(refer).append("\n");
        // pageModel must be set or toString throws NullPointerException; a null clickModels just
        // omits the Path section.
        sb.append(pageModel.toString());
        if (clickModels != null) {
            sb.append("Path:\n");
            for (ClickModel cm : clickModels) {
                sb.append(cm.toString());
            }
        }
        sb.append("\n");
        return sb.toString();
    }
}
