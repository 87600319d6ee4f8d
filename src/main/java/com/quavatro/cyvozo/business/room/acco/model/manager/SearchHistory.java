/*
 * Stores up to ten recent search words as a JSON array in LocalStorage under a key chosen by the
 * caller, most recent first. addSearchWord reads the list, moves the word to the front, filters it
 * through removeRedundantPrefixes and then mergeSimilarWords, trims it to ten and saves it back.
 */
package com.quavatro.cyvozo.business.room.acco.model.manager;

import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchHistory {
    private final String defaultKey = "search.history";
    private String key = "acc.search.history";

    public SearchHistory(String key) {
        this.key = key;
    }

    /**
     * Returns an empty list when nothing is stored or the string is not a JSON array; elements
     * that fail to read are skipped.
     */
    public ArrayList<String> getSearchHistory() {
        ArrayList<String> history = new ArrayList<String>();
        String jsonstring = LocalStorage.getInstance().readString(key, false);
        if (jsonstring != null) {
            JSONArray arr = null;
            try {
                arr = new JSONArray(jsonstring);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        history.add(arr.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return history;
    }

    /**
     * Blank words are ignored, and a repeated word is moved to the front rather than duplicated.
     */
    public void addSearchWord(String keyword) {
        if (!StringUtils.isBlank(keyword)) {
            ArrayList<String> history = getSearchHistory();
            if (history.contains(keyword))
                history.remove(keyword);
            history.add(0, keyword);
            history = removeRedundantPrefixes(history);
            history = mergeSimilarWords(history);
            while (history.size() > 10) {
                history.remove(10);
            }
            JSONArray arr = new JSONArray();
            for (String item :
                    history) {
                arr.put(item);
            }
            LocalStorage.getInstance().saveBytes(key, arr.toString().getBytes(), false);
            LocalStorage.getInstance().commit();
        }
    }

    /**
     * Drops an item that is a substring of the last kept item, but only right after that kept
     * item. Trace ['abc','ab','a','x']: 'abc' is kept and 'ab' dropped, then 'a' is kept because
     * preItem 'ab' no longer contains 'abc', and 'x' is kept, giving ['abc','a','x']. Blank items
     * are dropped, but lists of size 0 or 1 are returned unchanged.
     */
    public ArrayList<String> removeRedundantPrefixes(ArrayList<String> list) {
        if (list == null || list.size() <= 1)
            return list;
        ArrayList<String> ret = new ArrayList<String>();
        String preItem = "";
        String lastValidItem = "";
        for (int i = 0; i < list.size(); i++) {
            String item = list.get(i);
            if (StringUtils.isBlank(item))
                continue;
            if (lastValidItem.contains(item) &&
                    preItem.contains(lastValidItem)) {
                //连续上移
                preItem = item;
            } else {
                //开始新序列
                lastValidItem = item;
                preItem = item;
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * Keeps the first non-blank item, then drops every item that contains the previous non-blank
     * item, whether that one was kept or dropped. Trace ['a','ab','abc','x']: 'a' is kept, 'ab'
     * and 'abc' are dropped because each contains its predecessor, and 'x' is kept, giving
     * ['a','x'].
     */
    public ArrayList<String> mergeSimilarWords(ArrayList<String> list) {
        if (list == null || list.size() <= 1)
            return list;
        ArrayList<String> ret = new ArrayList<String>();
        String preItem = "";
        String lastValidItem = "";
        for (int i = 0; i < list.size(); i++) {
            String item = list.get(i);
            if (StringUtils.isBlank(item))
                continue;
            if (StringUtils.isBlank(lastValidItem) && StringUtils.isBlank(preItem)) {
                lastValidItem = item;
                preItem = item;
                ret.add(item);
            } else if (item.contains(preItem)) {
                //连续上移
                preItem = item;
            } else {
                //开始新序列
                lastValidItem = item;
                preItem = item;
                ret.add(item);
            }
        }
        return ret;
    }
}
