package com.quavatro.meelivevideo.zego.states.interfaces;

import com.quavatro.meelivevideo.zego.interfaces.IZegoSaber;

/**
 * A state of the link engine's session (idle, init, login, session, disconnect, logout): entering
 * it runs onAction on the engine it belongs to.
 */
public interface IMachineState {

    void onAction();

    abstract class Stub implements IMachineState {
        protected final IZegoSaber mZegoSaber;

        public Stub(IZegoSaber zegoSaber) {
            mZegoSaber = zegoSaber;
        }

        public IZegoSaber getZegoSaber() {
            return mZegoSaber;
        }
    }
}
