/*
 * Holds the server-supplied ranges of visitor user IDs and tests whether a given ID falls in the
 * first range.
 */
package com.quavatro.cyvozo.business.user.visitor.entity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class VisitorIdRangeEntity extends BaseModel {
    public List<RangeEntity> data;

    @Override
    public String toString() {
        return "";
    }

    private static class RangeEntity implements ProguardKeep {
        public String from;
        public String to;

        @Override
        public String toString() {
            return "RangeEntity{" +
                    "from='" + from + '\'' +
                    ", to='" + to + '\'' +
                    '}';
        }
    }

    public static boolean isVisitor(int uid, VisitorIdRangeEntity range) {
        boolean is = false;
        if (range != null && !CollectionUtils.isEmpty(range.data)) {
            // Only the first range is checked; any later entries in data are ignored.
            RangeEntity entity = range.data.get(0);
            long from = 0;
            long to = 0;
            try {
                from = Long.valueOf(entity.from);
                to = Long.valueOf(entity.to);
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
            // The range is half-open: with from "1000" and to "2000", uid 1500 is a visitor and
            // 2000 is not. If either bound fails to parse, to stays 0, so any non-negative uid is
            // rejected.
            if (uid >= from && uid < to) {
                is = true;
            }
        }
        return is;
    }
}
