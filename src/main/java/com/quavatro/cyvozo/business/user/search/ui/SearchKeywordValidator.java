/*
 * Checks a keyword against the special keyword that SpecialSearchActivity keeps in a static field
 * while it runs.
 */
package com.quavatro.cyvozo.business.user.search.ui;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;

public class SearchKeywordValidator {
    /**
     * True whenever specialKeyword is blank. Otherwise false if keyword equals it, or if
     * specialKeyword is the location string and keyword contains that string. Example: with
     * specialKeyword set to the location string L, both "L" and "near L" give false. keyword must
     * be non-null while specialKeyword is set.
     */
    public static boolean isValidKeyword(String keyword) {
        if (!StringUtils.isBlank(SpecialSearchActivity.specialKeyword)) {
            if (keyword.contains(ResourceUtils.getResources().getString(R.string.default_user_tab_location))) {
                String keywordTmp = ResourceUtils.getResources().getString(R.string.default_user_tab_location);
                if (keywordTmp.equals(SpecialSearchActivity.specialKeyword)) {
                    return false;
                }
            }
            if (keyword.equals(SpecialSearchActivity.specialKeyword)) {
                return false;
            }
            return true;
        }
        return true;
    }
}
