/*
 * Keeps the registered floating views in a set sorted by ascending priority number and lets at
 * most one of them be visible. refreshVisibility first stores the new wanted state of the changed
 * view. It then walks the set in order and calls onShow on the first view that wants to show.
 * Every other view gets onHide. Views must be registered before a refresh can affect them.
 */
package com.cyvozo.gift.floating;

import android.support.annotation.NonNull;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * 优先级的浮动view的显示管理器
 */
public class PriorityViewManager {

    /**
     * 管理的view，底下是所有的可显示的view
     */
    private TreeSet<PriorityHolder> priorityViews;


    private PriorityViewManager() {
        priorityViews = new TreeSet<>();
    }

    private static final class ManagerSingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, which creates the instance
         * lazily without explicit locking.
         */
        private static volatile PriorityViewManager instance = new PriorityViewManager();
    }

    public static PriorityViewManager getInstance() {
        return ManagerSingletonHolder.instance;
    }

    /**
     * 注册view，要使用需读注册，需要注意的是不能注册同一个view
     */
    public void register(int priority, PriorityView priorityView, boolean defaultShowStat) {
        // TreeSet treats holders that compare equal as duplicates, so a second view with a
        // priority already in use is silently not added.
        priorityViews.add(new PriorityHolder(priority, priorityView, defaultShowStat));
    }

    /**
     * Example with priorities 1 (not wanted), 2 (wanted) and 3 (wanted): 1 is hidden, 2 is shown
     * and 3 is hidden. The lower number wins.
     */
    public void refreshVisibility(PriorityView changeview, boolean state) {
        boolean needShowOther = false;
        Iterator<PriorityHolder> iterator = priorityViews.iterator();
        while (iterator.hasNext()) {
            PriorityHolder currentViewHolder = iterator.next();
            if(currentViewHolder==null||currentViewHolder.getView()==null){
                continue;
            }
            // Matches by reference. An unregistered changeview changes no state, but every view's
            // visibility is still applied again.
            if (currentViewHolder.getView() == changeview)
            {currentViewHolder.setNeedShow(state);
            }
            // needShowOther becomes true once a view has been shown, so every later view takes the
            // hide branch.
            if (!needShowOther&&currentViewHolder.isNeedShow())
            {currentViewHolder.getView().onShow();
            needShowOther = true;
            } else {
                // Runs on each refresh even for views that are already hidden, so onHide must cope
                // with being called again.
                currentViewHolder.getView().onHide();
            }
        }
    }

    /**
     * 清空注册的view
     */
    public void clearViews() {
        priorityViews.clear();
    }

    public interface PriorityView {
        void onShow();

        void onHide();
    }

    private static class PriorityHolder implements Comparable {
        private int priority;
        private PriorityView view;
        private boolean needShow;

        @Override
        public int compareTo(@NonNull Object o) {
            return comparePriority((PriorityHolder) o);
        }

        public PriorityHolder(int priority, PriorityView priorityView, boolean needshow) {
            this.priority = priority;
            this.view = priorityView;
            this.needShow = needshow;
        }

        public int getPriority() {
            return priority;
        }

        public PriorityView getView() {
            return view;
        }

        public boolean isNeedShow() {
            return needShow;
        }

        public void setNeedShow(boolean isneedShow) {
            this.needShow = isneedShow;
        }


        public int comparePriority(@NonNull PriorityHolder o) {
            // Subtraction orders holders by ascending priority, but only while the difference fits
            // in an int.
            return this.priority - o.getPriority();
        }


        @Override
        public boolean equals(Object obj) {
            if (obj instanceof PriorityHolder) {
                PriorityHolder other = (PriorityHolder) obj;
                // TreeSet membership uses compareTo, not this equals, so add and contains never
                // consult it.
                return this.priority == other.getPriority() && this.view == other.getView();
            }
            return false;
        }
    }
}
