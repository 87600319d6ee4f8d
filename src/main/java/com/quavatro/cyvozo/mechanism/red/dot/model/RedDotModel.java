/*
 * Decides whether each entry's red dot is visible and records when one is consumed, working over a
 * parent-to-children relation map built from the server config. fetchConfig fills that map in
 * RedDotCache, and it must have run before isShown or consumeRedDot can return true, since both
 * search only the map's keys. A consumed item is stored locally as a copy of the server item with
 * ver raised by one, which hides mode-2 dots until the server sends a higher version. Consuming a
 * child also consumes each parent whose children are all hidden, and clicks are reported to the
 * server at most once per stored version.
 */
package com.quavatro.cyvozo.mechanism.red.dot.model;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public final class RedDotModel {

    /**
     * One cache per singleton, so the relation map and the saved versions are shared by all
     * callers.
     */
    private RedDotCache cache = new RedDotCache();

    private RedDotModel() {
    }

    /**
     * Only entries that appear as map keys (parents with a matching final_conf item) can return
     * true; an id seen only as a child returns false.
     */
    public boolean isShown(String entry) {
        boolean show = false;
        Set<RedDotConfig.RedDotItem> itemSet = cache.getRelationMap().keySet();
        for (RedDotConfig.RedDotItem item : itemSet) {
            if (item.entry.equals(entry)) {
                // The first key whose entry matches decides the result, because the loop breaks
                // after it.
                switch (item.showDot) {
                    case 0:
                        break;
                    case 1:
                        show = true;
                        break;
                    case 2:
                        // With no saved copy, a fresh item with ver 0 is used, so any non-negative
                        // server ver shows the dot.
                        RedDotConfig.RedDotItem localItem = (RedDotConfig.RedDotItem) cache.load(entry);
                        if (localItem == null) {
                            localItem = new RedDotConfig.RedDotItem();
                        }
                        // Example: server ver 3 with saved ver 3 shows the dot; after a consume
                        // the saved ver is 4, 3 >= 4 fails, and the dot stays hidden until the
                        // server sends ver 4.
                        show = item.ver >= localItem.ver;
                        break;
                    default:
                        break;
                }
                break;
            }
        }
        return show;
    }

    /**
     * Returns true only when a mode-2 entry with no visible children is consumed; modes 0 and 1
     * return false right away and save nothing.
     */
    public boolean consumeRedDot(String entry, boolean shouldUpdate) {
        boolean status = false;
        RedDotConfig.RedDotItem consumeContent = null;
        for (Map.Entry<RedDotConfig.RedDotItem, ArrayList<RedDotConfig.RedDotItem>> maptemp : cache.getRelationMap().entrySet()) {
            if (maptemp.getKey().entry.equals(entry)) {
                try {
                    // The work is done on a copy so the server item in the map keeps its original
                    // ver and clkAck.
                    consumeContent = maptemp.getKey().copy();
                    if (consumeContent.showDot != 2) {
                        return false;
                    }
                } catch (CloneNotSupportedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // A parent is consumed only once all of its children are hidden, so the dot stays
                // while any child dot is shown.
                boolean needConsume = true;
                ArrayList<RedDotConfig.RedDotItem> items = maptemp.getValue();
                for (int i = 0; i < items.size(); i++) {
                    if (isShown(items.get(i).entry)) {
                        needConsume = false;
                        break;
                    }
                }
                if (needConsume && consumeContent != null) {
                    status = true;
                    // The ver is always raised from the server's value, not the saved one, so
                    // repeated consumes store the same ver rather than climbing.
                    consumeContent.ver++;
                    // Clearing clkAck in the copy that is then saved means a later consume in the
                    // same cycle does not report again.
                    if (shouldUpdate && consumeContent.clkAck) {
                        consumeContent.clkAck = false;
                        reportClick(consumeContent.entry);
                    }
                }
                break;
            }
        }
        if (status) {
            cache.save(entry, consumeContent);
        }
        // This runs even when status is false, as long as the entry was found and is now hidden,
        // for example after an earlier consume.
        if (consumeContent != null && !isShown(entry)) {// 将父级的也消费掉
            // Parents are found by scanning every child list for this entry id; a parent is
            // consumed only if it lists the entry and none of its children are still shown.
            for (Map.Entry<RedDotConfig.RedDotItem, ArrayList<RedDotConfig.RedDotItem>> maptemp : cache.getRelationMap().entrySet()) {
                boolean isChild = false;// 是否为子项目
                boolean isSubShown = false;// 是否其子项显示
                for (RedDotConfig.RedDotItem key : maptemp.getValue()) {
                    if (key.entry.equals(entry)) {
                        isChild = true;
                    }
                    if (isShown(key.entry)) {
                        isSubShown = true;
                    }
                }
                if (isChild && !isSubShown) {
                    try {
                        RedDotConfig.RedDotItem temp = maptemp.getKey().copy();
                        // Example: a parent with server ver 5 is saved as ver 6, which hides it
                        // under the mode-2 check.
                        temp.ver++;
                        RedDotConfig.RedDotItem saved = (RedDotConfig.RedDotItem) cache.load(temp.entry);
                        // If a copy at this same ver was saved earlier with clkAck already
                        // cleared, the clear is kept, so the click is not reported twice.
                        if (saved != null && saved.ver == temp.ver && !saved.clkAck) {
                            temp.clkAck = false;
                        }
                        if (shouldUpdate && temp.clkAck) {
                            temp.clkAck = false;
                            reportClick(temp.entry);
                        }
                        // The parent is saved whatever its showDot mode is, but only mode 2 reads
                        // the saved copy.
                        cache.save(temp.entry, temp);
                    } catch (CloneNotSupportedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
        return status;
    }

    public static RedDotModel getInstance() {
        return RedDotModel.InstanceHolder.instance;
    }

    /**
     * Fire-and-forget: the subscription takes no action on the result, errors or completion, so a
     * failed report does not change local state.
     */
    public void reportClick(String entry) {
        RedDotApi.requestClick(entry).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(Object o) {
                ObjectResponse<RedDotClickResult> rspInkeDefault = (ObjectResponse<RedDotClickResult>) o;
                onResponse(rspInkeDefault);
            }

            public void onResponse(ObjectResponse<RedDotClickResult> rspInkeDefault) {

            }
        });
    }

    /**
     * The relation map is rebuilt inside doOnNext, so the cache changes only when a caller
     * subscribes and a response is emitted.
     */
    public Observable fetchConfig() {
        return RedDotApi.requestConfig()
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object object) {
                        ObjectResponse<RedDotConfig> rspInkeDefault = (ObjectResponse<RedDotConfig>) object;

                        onConfigResponse(rspInkeDefault);
                    }

                    public void onConfigResponse(ObjectResponse<RedDotConfig> rspInkeDefault) {
                        // On a failed or empty response the existing map is left unchanged.
                        if (rspInkeDefault.success && rspInkeDefault.getData() != null) {
                            List<RedDotConfig.RedDotRelation> relations = rspInkeDefault.getData().relations;
                            List<RedDotConfig.RedDotItem> redDots = rspInkeDefault.getData().finalConfigs;
                            // Clearing first means parents missing from the new config lose their
                            // dots, since isShown only scans keys.
                            cache.getRelationMap().clear();
                            for (RedDotConfig.RedDotRelation relation : relations) {
                                String entryId = relation.entryId;
                                List<String> nextLevelIds = relation.nextIds;
                                // If no final_conf item matches entryId, the relation is skipped.
                                RedDotConfig.RedDotItem entry = null;
                                ArrayList<RedDotConfig.RedDotItem> nextLevels = new ArrayList<RedDotConfig.RedDotItem>();
                                for (RedDotConfig.RedDotItem dot : redDots) {
                                    if (entryId.equals(dot.entry)) {
                                        entry = dot;
                                        break;
                                    }
                                }
                                if (entry == null) {
                                    continue;
                                }
                                // Each child id is matched against every final_conf item, so
                                // duplicate items with the same entry are each added.
                                for (String id : nextLevelIds) {
                                    for (RedDotConfig.RedDotItem dotNext : redDots) {
                                        if (id.equals(dotNext.entry)) {
                                            if (isValidNext(entry, dotNext)) {
                                                nextLevels.add(dotNext);
                                            }
                                        }
                                    }
                                }
                                // The key is the response's own item object, which works because
                                // keys compare by identity.
                                cache.getRelationMap().put(entry, nextLevels);
                            }
                        }
                    }
                });
    }

    /**
     * Expects next.entry to have at least two characters, because of the substring taken from its
     * end.
     */
    private boolean isValidNext(RedDotConfig.RedDotItem entry, RedDotConfig.RedDotItem next) {
        int length = next.entry.length();
        // Example: "1200" is rejected as a child and "1201" is kept; an entry listed as its own
        // child is rejected on the next line.
        boolean ret = !next.entry.substring(length - 2, length).equals("00");
        ret = ret && !entry.entry.equals(next.entry);
        return ret;
    }

    private static final class InstanceHolder {
        private static final RedDotModel instance = new RedDotModel();
    }

}
