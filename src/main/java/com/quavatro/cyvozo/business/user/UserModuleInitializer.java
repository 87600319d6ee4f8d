/*
 * Wires the user module into the app lifecycle. Attaching a context registers lazy suppliers for
 * UserService and BlacklistManager with ServiceCenter, and app creation installs the login/logout
 * watcher once per process.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.guava.Supplier2;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.blacklist.BlacklistService;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.blacklist.BlacklistManager;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserModuleInitializer extends LifeCycleComponent {
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * A single instance created with the class, so every blacklist supplier registration hands out
     * the same object.
     */
    private static final BlacklistService BLACKLIST = new BlacklistService();

    @Override
    public void attachContext(@NonNull Context context) {
        super.attachContext(context);
        //register userService
        ServiceCenter.register(UserService.class, Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier2<UserService>() {
            @Override
            public UserService get() {
                return createUserService();
            }

            public UserService createUserService() {
                return UserInfoCtrl.getImpl();
            }
        })));

        // register blacklist
        ServiceCenter.register(BlacklistManager.class, Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier2<BlacklistManager>() {
            @Override
            public BlacklistManager get() {
                return createBlacklistService();
            }

            public BlacklistManager createBlacklistService() {
                return BLACKLIST;
            }
        })));
    }

    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        // The flag is static, so compareAndSet lets only the first caller register, even if
        // onAppCreate runs repeatedly or on several instances.
        if (initialized.compareAndSet(false, true)) {
            UserLoginRegistry.registerUserListener();
        }
    }
}
