/*
 * Orders popup entries by their priority parsed as an int, highest first; compare casts both
 * arguments to OperationDetailModel.
 */
package com.quavatro.cyvozo.business.main.operationPop.entity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.text.TextUtils;

import java.util.Comparator;

public class PriorityComparator implements Comparator {

    public static boolean sortEnabled = true;

    @Override
    public int compare(Object o1, Object o2) {
        return comparePriority((OperationDetailModel) o1, (OperationDetailModel) o2);
    }

    public int comparePriority(OperationDetailModel obj1, OperationDetailModel obj2) {
        // A null entry or an empty priority on either side makes the pair compare as equal.
        if (obj1 == null || obj2 == null) {
            return 0;
        }
        if (TextUtils.isEmpty(obj1.getPriority()) || TextUtils.isEmpty(obj2.getPriority())) {
            return 0;
        }
        int proi1 = 0;
        int proi2 = 0;
        // If parsing fails the trace is printed and any value not yet parsed stays 0, so a bad
        // first priority leaves both at 0.
        try {
            proi1 = Integer.parseInt(obj1.getPriority());
            proi2 = Integer.parseInt(obj2.getPriority());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        //降序
        if (proi1 > proi2) {
            return -1;
        } else if (proi1 == proi2) {
            return 0;
        } else {
            return 1;
        }
    }
}
