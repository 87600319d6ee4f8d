/*
 * Records the order of pages the user goes through and renders it as a dash-separated summary.
 * Activities are stored as objects. Other pages are String names from PageStackAspect, and each
 * push of one first removes the latest String, so the list never holds more than one String.
 * getStackSummary shortens long stacks to their ends, and joinPageNames rewrites two name keys
 * with the current choices saved in PreferenceStore.
 */
package com.quavatro.cyvozo.mechanism.pagestack;

import android.app.Activity;
import android.text.TextUtils;

import com.quavatro.cyvozo.common.plugin.model.GenderInterest;
import com.quavatro.cyvozo.mechanism.preference.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 页面栈
 *
 */

public class PageStack {

    private static volatile PageStack instance;

    public static PageStack getInstance() {

        if(instance == null) {
            synchronized(PageStack.class) {
                if(instance == null) {
                    instance = new PageStack();
                }
            }
        }

        return instance;
    }

    /**
     * Raw list mixing Activity objects and String page names, oldest first.
     */
    private List pageStack = new ArrayList();

    public void push(Object page) {
         if (this.pageStack == null || page == null) {
             return;
         }

         if (page instanceof Activity) {
             this.pageStack.add(page);
         } else {
             // List.remove(Object) drops the first equal entry; since at most one String is
             // present, that is the latest one.
             String element = this.getTopFragmentName();
             if (element != null) {
                 this.pageStack.remove(element);
             }
             this.pageStack.add(page);
         }
     }

    public void pop(Object page) {
         if (this.pageStack == null ||page == null) {
             return;
         }

         if (page instanceof Activity) {
             this.pageStack.remove(page);
         } else {
             // The argument's value is not compared: any non-Activity pop removes the latest
             // String entry.
             String element = this.getTopFragmentName();
             if (element != null) {
                 this.pageStack.remove(element);
             }
         }
    }


    private String getTopFragmentName() {

        if (this.pageStack == null || this.pageStack.isEmpty()) {
            return null;
        }

        String element = null;

        // i = 1 reads the last element, so the scan runs from newest to oldest and stops at the
        // first String.
        for (int i = 1; i <= this.pageStack.size(); i++) {
            Object page = this.pageStack.get(this.pageStack.size() - i);
            if (page instanceof String) {
                element = (String) page;
                break;
            }
        }

        return element;
    }


    public String getStackSummary() {

        String summary = "";
        if (this.pageStack != null && !this.pageStack.isEmpty()) {

            // Example: eight entries A to H give A-B-C...F-G-H; six or fewer are joined whole.
            if (this.pageStack.size() <= 6) {
                summary = this.joinPageNames(this.pageStack);
            } else {
                List start = this.pageStack.subList(0, 3);
                List end = this.pageStack.subList(this.pageStack.size() - 3, this.pageStack.size());
                summary = this.joinPageNames(start) + "..." + this.joinPageNames(end);
            }
        }
        return summary;
    }


    private String joinPageNames(List subPages) {
        StringBuffer sb = new StringBuffer("");
        for (Object element : subPages) {
            if (element instanceof Activity) {
                sb.append(element.getClass().getSimpleName()).append("-");
			} else if (element instanceof String) {
                String nameWithKey = (String) element;
                if (nameWithKey != null && !nameWithKey.isEmpty()) {
                     // Example: with CHOICE_SEX_ZIP 1 and CHOICE_AREA_ZIP "0",
                     // HomeHallFragment(REMENABC) becomes HomeHallFragment(REMENABC_1_0). Entries
                     // that are neither Activity nor String are skipped.
                     if (nameWithKey.contains("REMENABC")) {
                         String newParam = new StringBuffer("REMENABC").append("_").append(PreferenceStore.getInstance().getInt("CHOICE_SEX_ZIP", 0)).append("_").append(PreferenceStore.getInstance().getString("CHOICE_AREA_ZIP", "0")).toString();
                         nameWithKey = nameWithKey.replace("REMENABC", newParam);
                     } else if (nameWithKey.contains("FUJINABCD")) {
                         String newParam = new StringBuffer("FUJINABCD").append("_").append(GenderInterest.toInterest(PreferenceStore.getInstance().getInt("select_nearby_gener", 3))).toString();
                         nameWithKey = nameWithKey.replace("FUJINABCD", newParam);
                     }
                 }
                sb.append(nameWithKey).append("-");
			}

        }
		String result = sb.toString();
		// Drops the dash added after the last name; an empty buffer stays empty.
		result = TextUtils.isEmpty(result) ? "" : result.substring(0, result.length() - 1);
		return result;
	}
}
