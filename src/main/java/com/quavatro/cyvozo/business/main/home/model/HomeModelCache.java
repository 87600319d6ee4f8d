/*
 * Process-wide bounded queue, at most 100 items, that buffers list items from the home feed loop
 * until the UI takes them. Producers append at the tail; takeHolders and pollHolder remove from
 * the head, so the oldest items leave first and overflow evicts the oldest.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

public class HomeModelCache {
    private LinkedBlockingQueue<ListItem> holders;
    private static HomeModelCache instance;

    public HomeModelCache(){
        holders = new LinkedBlockingQueue<>(100);
    }

    public static HomeModelCache getInstance(){
        if(instance==null) {
            synchronized (HomeModelCache.class) {
                if (instance == null) {
                    instance=new HomeModelCache();
                }
            }
        }
        return instance;
    }

    public boolean addHolder(ListItem inKeHolderModel) {
        boolean result=false;
        if (null == inKeHolderModel) IKLog.info("current inKeHolderModel is null");
        else result = holders.offer(inKeHolderModel);
        return result;
    }

    public void addHolders(ArrayList<ListItem> inKeHolderModels) {
        if(CollectionUtils.isEmpty(inKeHolderModels)){
            IKLog.debug("current inKeHolderModels is null");
        }else{
            // Example: with 95 queued and 10 incoming, remaining capacity 5 is below 10, so 10
            // oldest are polled, leaving 85, and all 10 new items fit.
            if(holders.remainingCapacity()<inKeHolderModels.size()){
                for(int i=0;i<inKeHolderModels.size();i++){
                    holders.poll();
                }
            }
            for (ListItem inkeHolderModel : inKeHolderModels) addHolder(inkeHolderModel);
        }
    }

    public ArrayList<ListItem> takeHolders(){
        ArrayList<ListItem> takeDatas=new ArrayList<>();
        // Takes at most 10 from the head; for instance A through J come back as J through A.
        holders.drainTo(takeDatas,10);
        if(!CollectionUtils.isEmpty(takeDatas)){
            //需要倒序排下
            Collections.reverse(takeDatas);
        }
        return takeDatas;
    }

    public ListItem pollHolder(){
        // Null when the queue is empty.
        ListItem singleData=holders.poll();
        return singleData;
    }

    public void clear() {
        holders.clear();
    }
}
