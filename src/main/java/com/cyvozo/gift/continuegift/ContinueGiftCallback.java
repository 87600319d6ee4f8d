/*
 * Adds no methods of its own; everything comes from PresenterLifecycle.
 */
package com.cyvozo.gift.continuegift;

import com.cyvozo.gift.base.PresenterLifecycle;

public interface ContinueGiftCallback extends PresenterLifecycle{

}
