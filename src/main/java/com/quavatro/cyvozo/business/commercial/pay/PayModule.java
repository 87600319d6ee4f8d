/*
 * Hooks payment into the service registry: once this lifecycle component receives its Context, it
 * registers under ChargeService a supplier that yields a ChargeRouter.
 */
package com.quavatro.cyvozo.business.commercial.pay;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;

public class PayModule extends LifeCycleComponent {
    @Override
    public void attachContext(@NonNull Context context) {
        super.attachContext(context);
        // Registers ChargeService with ServiceCenter when this component gets its context; each
        // call of create builds a new ChargeRouter.
        ServiceCenter.register(ChargeService.class, Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<ChargeService>() {

            @Override
            public ChargeService get() {
                // get only delegates to create, so how often a ChargeRouter is actually built is
                // decided by the memoize and synchronizedSupplier wrappers around this supplier,
                // not here.
                return create();
            }

            public ChargeService create() {
                return new ChargeRouter();
            }
        })));

    }
}
