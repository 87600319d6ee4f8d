/*
 * Callbacks the presenter uses to give a view either a task list or the empty state.
 */
package com.quavatro.cyvozo.business.user.account.task;

import java.util.ArrayList;

public interface TaskCenterContract {
    void showTasks(ArrayList<AnchorTaskModel> tasks);
    void showEmpty();
}
