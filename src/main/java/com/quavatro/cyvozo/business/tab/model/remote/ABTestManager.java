/*
 * Holds A/B test entries keyed by test id in one lazily created singleton and reports whether one
 * fixed test is on.
 */
package com.quavatro.cyvozo.business.tab.model.remote;

import com.quavatro.cyvozo.business.tab.entity.ABTestInfo;

import java.util.HashMap;
import java.util.Map;

public class ABTestManager {

    private static volatile ABTestManager instance;
    private Map<String, ABTestInfo> testInfos = new HashMap<>();

    /**
     * Gives null both for an empty map and for an absent key.
     */
    public ABTestInfo getTestInfo(String keyId) {
        if (testInfos == null || testInfos.size() == 0) {
            return null;
        } else {
            return testInfos.get(keyId);
        }
    }

    public static ABTestManager getInstance() {
        if (instance == null) {
            synchronized (ABTestManager.class) {
                if (instance == null) {
                    instance = new ABTestManager();
                }
            }
        }
        return instance;
    }


    public boolean isAbTestOn() {
        ABTestInfo abTestInfo = getInstance().getTestInfo("10003");
        // Type 1 yields true; type 0, type 3 or no entry yields false.
        if (abTestInfo != null && abTestInfo.type != 0 && abTestInfo.type != 3) {
            return true;
        }
        return false;
    }


}
