/*
 * Registers the user module's services with ServiceCenter when the app attaches, and sets up
 * session listeners when the app is created. Each factory is wrapped in memoize and then
 * synchronizedSupplier, so in the Guava style the factory runs on the first get and its result is
 * returned after that. RelationService and UserActionService both hand out one BlacklistService,
 * which is built right away during onAppAttach. onAppCreate adds the session watcher at most once
 * per process but calls VisitorManager init every time it runs.
 */
package com.quavatro.cyvozo.business.user;

import com.quavatro.cyvozo.business.user.blacklist.BlacklistService;
import com.quavatro.cyvozo.mechanism.servicecenter.relation.RelationService;
import com.quavatro.cyvozo.mechanism.servicecenter.service.UserActionService;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.business.user.account.model.ChatPhoneBindManager;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.auth.AuthManager;
import com.quavatro.cyvozo.business.user.blacklist.BlackListServiceImpl;
import com.quavatro.cyvozo.business.user.visitor.manager.VisitorManager;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.bind.BindSwitch;
import com.quavatro.cyvozo.mechanism.servicecenter.request.HttpRequestService;
import com.quavatro.cyvozo.mechanism.servicecenter.user.RelationListener;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserAppModule extends AppModule {
    /**
     * Static, so the once-only guard holds across every instance of this module in the process.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    @Override
    public void onAppAttach(@NonNull Context base) {
        super.onAppAttach(base);
        // The Supplier is untyped, so get returns Object; the typed helper method only fixes what
        // type is created.
        ServiceCenter.register(UserService.class, Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier() {
            @Override
            public Object get() {
                return createUserService();
            }

            public UserService createUserService() {
                return UserInfoCtrl.getImpl();
            }
        })));
        // Lookups of HttpRequestService are answered by a BlackListServiceImpl.
        ServiceCenter.register(HttpRequestService.class, Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier() {
            @Override
            public Object get() {
                return createHttpRequestService();
            }

            public HttpRequestService createHttpRequestService() {
                return new BlackListServiceImpl();
            }
        })));
        ServiceCenter.register(BindSwitch.class, Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier() {
            @Override
            public Object get() {
                return createBindSwitch();
            }

            public BindSwitch createBindSwitch() {
                return ChatPhoneBindManager.getInstance();
            }
        })));

        ServiceCenter.register(RelationListener.class, Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier() {
            @Override
            public Object get() {
                return createRelationListener();
            }

            public RelationListener createRelationListener() {
                return AuthManager.getInstance();
            }
        })));
        // The black list, as the room's dialogs block and unblock users.
        final BlacklistService blacklist = new BlacklistService();
        // Both suppliers return the same eagerly built object, so these two services share one
        // instance and its state; memoize keeps the same form as the other registrations.
        ServiceCenter.register(RelationService.class, Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier() {
            @Override
            public Object get() {
                return blacklist;
            }
        })));
        ServiceCenter.register(UserActionService.class, Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier() {
            @Override
            public Object get() {
                return blacklist;
            }
        })));
    }

    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        // compareAndSet lets only the first call, even one from another module instance, add the
        // watcher; later calls skip it.
        if (initialized.compareAndSet(false, true)) {
            UserSessionRegistrar.registerUserListener();
        }
        // Outside the guard, so it runs on every onAppCreate call.
        VisitorManager.getInstance().init();
    }


}
