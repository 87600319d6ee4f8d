/*
 * Hands out one shared admin manager and one shared hall manager. Each is created on first request
 * with double-checked locking on ManagerProvider.class and returned through its interface type.
 */
package com.quavatro.cyvozo.mechanism;

import com.quavatro.cyvozo.business.main.model.HallManagerImpl;
import com.quavatro.cyvozo.business.main.model.HomeRoamModel;
import com.quavatro.cyvozo.business.room.model.AdminManagerImpl;
import com.quavatro.cyvozo.business.room.model.manager.AdminManager;

public class ManagerProvider {

	private static volatile AdminManagerImpl adminManager = null;
	public static AdminManager getAdminManager(){

		if (adminManager == null) {
			synchronized(ManagerProvider.class) {
				if (adminManager == null) {
					 // The admin manager comes from AdminManagerImpl.getInstance, while the hall
					 // manager is built here with new.
					 adminManager = AdminManagerImpl.getInstance();
				}
			}
		}

		return adminManager;
	}

    private static volatile HallManagerImpl hallManager = null;
    public static HomeRoamModel getHallManager(){
        if (hallManager == null) {
            synchronized(ManagerProvider.class) {
                if (hallManager == null) {
                    hallManager = new HallManagerImpl();
                }
            }
        }

        return hallManager;
    }

}
