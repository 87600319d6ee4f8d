/*
 * Single-method contract for anything that can start a refresh loop.
 */
package com.quavatro.cyvozo.business.main.home.contract;

public interface HomeLoopStarter {
    void startLoop();
}
