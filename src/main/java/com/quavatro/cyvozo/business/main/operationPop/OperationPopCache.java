/*
 * Process-wide store for tab popups, shared through getInstance and guarded by synchronized
 * methods. handlePopupModel splits each server response into a pending list of popups not yet
 * shown and a shown list of earlier popups that are still offered, both sorted by priority.
 * nextPopupForTab picks the first pending popup that isPopupAvailable accepts, flags its tab, adds
 * the popup to the shown list and saves that list in preferences. loadTabPopupsFromCache later
 * restores the list from there. A tab key must be registered through initTabStates before any
 * popup can be shown for it.
 */
package com.quavatro.cyvozo.business.main.operationPop;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.business.main.operationPop.entity.OperationDetailModel;
import com.quavatro.cyvozo.business.main.operationPop.entity.OperationPopModel;
import com.quavatro.cyvozo.business.main.operationPop.entity.PriorityComparator;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运营位缓存
 */

public class OperationPopCache {

    private static final String TAG =OperationPopCache.class.getSimpleName();

    private static volatile OperationPopCache instance;

    /**
     * Lower bound and starting value for pollingTime, in seconds.
     */
    private final long defaultPollingTime=10;

    /**待显示的运营位*/
    private Map<String,List<OperationDetailModel>> pendingPopups = new HashMap<>();
    /**已显示完的运营位*/
    private Map<String,List<OperationDetailModel>> shownPopups = new HashMap<>();
    /**标记tab的状态,已显示为true,未显示为false*/
    private Map<String,Boolean> tabShown = new HashMap<>();
    /**多少秒轮询请求*/
    private long pollingTime = defaultPollingTime;

    /**
     * Tab whose shown flag is checked for popups aimed at all tabs; set by setCurrentTabKey and
     * not reset by clearAll.
     */
    private String currentTabKey = "";

    /**
     * Tab key value that marks a popup as aimed at every tab rather than one.
     */
    private final String allTabKey = "all";

    public OperationPopCache() {

    }

    public void setCurrentTabKey(String nowTabKey){
        this.currentTabKey = nowTabKey;
    }

    public static OperationPopCache getInstance(){
        if (instance == null){
            synchronized (OperationPopCache.class){
                if (instance == null){
                    instance = new OperationPopCache();
                }
            }
        }
        return instance;
    }

    public long getPollingTime() {
        return pollingTime;
    }

    /**
     * 设置轮询请求时间
     * 最小时间为10s
     * @param polling_time
     */
    public void setPollingTime(long polling_time) {
        // Values below the minimum are raised to it: 3 becomes 10, while 30 stays 30.
        if (polling_time < defaultPollingTime){
            polling_time = defaultPollingTime;
        }
        this.pollingTime = polling_time;
    }


    public synchronized void loadTabPopupsFromCache(){
        // Restores the saved shown list only when nothing is held in memory, so a list already
        // updated by responses is not overwritten.
        if (this.shownPopups.isEmpty()) {
            String tab_models = PreferenceManager.getInstance().getString("OPERATION_TAB", "");
            if (!TextUtils.isEmpty(tab_models)) {
                List<OperationDetailModel> shown = JsonUtils.fromJsonList(tab_models, OperationDetailModel.class);
                this.shownPopups.put("tab", shown);
            }
        }
    }

    public synchronized void saveTabPopups(){
        List<OperationDetailModel> details = this.shownPopups.get("tab");
        if (details != null) {
            String shown = JsonUtils.toJson(details);
            // Stores the JSON list under the same key that loadTabPopupsFromCache reads.
            PreferenceManager.getInstance().putString("OPERATION_TAB", shown);
            PreferenceManager.getInstance().commit();
        }
    }

    /**
     * 初始化tab状态
     * @param titles
     */
    public synchronized void initTabStates(List<TabCategory> titles){
        if (titles != null){
            for (int i = 0; i < titles.size(); i++) {
                // Existing flags are kept, so registering the same tabs again does not re-enable a
                // tab that already showed a popup.
                if (!this.tabShown.containsKey(titles.get(i).getTab_key())){
                    this.tabShown.put(titles.get(i).getTab_key(),false);
                }
            }
        }
    }

    /**
     * 解析请求回来的运营位数据
     * @param model
     */
    public synchronized void handlePopupModel(OperationPopModel model){
        if (model != null){

            // Every response updates the polling interval, but a running poll in
            // OperationPopManager reads it only when polling starts.
            this.setPollingTime(model.polling_time);

            switch (model.type){
                case "tab": {
                    List<OperationDetailModel> newPopups = model.popups;
                    List<OperationDetailModel> oldSees = this.shownPopups.get("tab");
                    if(oldSees == null){
                        oldSees = new ArrayList<>();
                    }
                    // Example: new popups [A,B,C] and shown [B,D] give the intersection [B] and
                    // the leftover [D]; pending becomes [A,C] and shown becomes [B], so D is
                    // forgotten. Membership tests use the model's equals.
                    List<OperationDetailModel> intersectSaves = new ArrayList<>();
                    intersectSaves.addAll(newPopups);
                    intersectSaves.retainAll(oldSees);
                    List<OperationDetailModel> reducedSees = new ArrayList<>();
                    reducedSees.addAll(oldSees);
                    reducedSees.removeAll(newPopups);
                    // This removal edits the list held by the response model itself.
                    newPopups.removeAll(intersectSaves);
                    oldSees.removeAll(reducedSees);
                    //进行优先级排序
                    PriorityComparator sort = new PriorityComparator();
                    Collections.sort(newPopups,sort);
                    Collections.sort(oldSees,sort);
                    // Each response replaces the pending list rather than adding to it.
                    this.pendingPopups.put("tab",newPopups);
                    this.shownPopups.put("tab",oldSees);
                    break;
                }
                case "room":
                    //房间运营位暂未处理
                    break;
            }
        }
    }

    /**
     * 返回缓存中的tab运营位
     * @return
     */
    public synchronized List<OperationDetailModel> getTabPopups(){
        return this.pendingPopups.get("tab");
    }


    /**检查tab运营位,首先判断待显示列表中是否存在，存在的话再判断该tab该pop_id的运营位是否显示完了，然后再判断是否时间内需要显示
     *注意该判断应该在给tab设置气泡的时候进行判断，并且给与每个tab一个值，当该tab值为true的时候，可以不再显示，反之可显示
     * @return
     */
    public synchronized OperationDetailModel nextPopupForTab(String tab_key){

        List<OperationDetailModel> comingSoonPops = this.getTabPopups();
        // Pending popups are scanned in priority order and the first acceptable one wins; it stays
        // in the pending list, but isAlreadyShown excludes it afterwards.
        if (comingSoonPops != null){
            for(int i = 0; i< comingSoonPops.size(); i++){
                OperationDetailModel model = comingSoonPops.get(i);
                if (this.isPopupAvailable(model,tab_key)){
                    // The flag is set on the requested tab even when the match was an all-tabs
                    // popup checked against currentTabKey. Once the flag is true, that tab gets no
                    // further popups until clearAll.
                    this.tabShown.put(tab_key, true);
                    List<OperationDetailModel> currentShow = this.shownPopups.get("tab");
                    if(currentShow == null){
                        currentShow = new ArrayList<>();
                    }
                    if(!currentShow.contains(model)){
                        currentShow.add(model);
                    }
                    this.shownPopups.put("tab",currentShow);

                    this.saveTabPopups();
                    return model;
                }
            }
            return null;
        }
        return null;
    }


    /**检查是否显示运营位气泡
     * 此tab为具体的tab，应该检查该tab_key的tab气泡，同时检查时间和tabShown对应标记
     * 此tab若为all，在显示的时候应该检查当前tab的tabShown状态为True，若为True，则不显示
     *
     * @param tab_key 当前的tab标签
     *
     * @return
     */
    public synchronized boolean isPopupAvailable(OperationDetailModel model,String tab_key){
        // Times are compared in seconds and both ends of the window are inclusive: a popup with
        // begin 100 and end 200 is available from 100 through 200.
        long currentStamp = System.currentTimeMillis()/1000;
        // First case: a popup for one specific tab, matching the requested key and checked against
        // that tab's flag.
        boolean canCompareAll = !allTabKey.equals(model.getTab_key()) && tab_key.equals(model.getTab_key())&&
                currentStamp >= model.getBegin_time() && currentStamp <= model.getEnd_time() && model.getPopup_switch().equals("1")
                && this.tabShown.containsKey(tab_key) && !this.tabShown.get(tab_key) && ! isAlreadyShown(model);
        // Second case: an all-tabs popup, checked against the current tab's flag instead of the
        // requested tab's flag.
        boolean canCompareCurrent = allTabKey.equals(model.getTab_key()) && currentStamp >= model.getBegin_time() && currentStamp <= model.getEnd_time() &&
                model.getPopup_switch().equals("1") && this.tabShown.containsKey(currentTabKey)&&
                !this.tabShown.get(currentTabKey) && !isAlreadyShown(model);
        return canCompareAll || canCompareCurrent;
    }

    private boolean isAlreadyShown(OperationDetailModel model){
        // Only the tab shown list is consulted.
        return model != null && this.shownPopups != null
                && this.shownPopups.get("tab") != null
                && this.shownPopups.get("tab").contains(model);
    }


    //TODO 房间运营位暂未处理

    /**
     * 清除缓存的运营位
     */
    public synchronized void clearAll(){
        if (this.shownPopups != null){
            this.shownPopups.clear();
        }
        if (this.pendingPopups != null) {
            this.pendingPopups.clear();
        }
        if(this.tabShown!=null){
            this.tabShown.clear();
        }
        // Also removes the saved shown list; pollingTime and currentTabKey keep their values.
        PreferenceManager.getInstance().remove("OPERATION_TAB");
    }


}
