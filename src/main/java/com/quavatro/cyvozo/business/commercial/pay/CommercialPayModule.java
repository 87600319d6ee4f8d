/*
 * Registers the charge service with the service center when the app attaches, so other modules can
 * reach ChargeRouter through ChargeService.
 */
package com.quavatro.cyvozo.business.commercial.pay;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;

public class CommercialPayModule extends AppModule {
    @Override
    public void onAppAttach(@NonNull Context applicationContext) {
        super.onAppAttach(applicationContext);
        // The factory is wrapped with the project's guava-style memoize and synchronized
        // suppliers. With the usual meaning of those wrappers, one ChargeRouter is built lazily on
        // first lookup and then reused.
        ServiceCenter.register(ChargeService.class, Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<ChargeService>() {
            @Override
            public ChargeService get() {
                return new ChargeRouter();
            }
        })));
    }

}
