/*
 * A state-machine state with an empty onAction; the constructor just hands its IZegoSaber to
 * IMachineState.Stub.
 */
package com.quavatro.meelivevideo.zego.states;

import com.quavatro.meelivevideo.zego.interfaces.IZegoSaber;
import com.quavatro.meelivevideo.zego.states.interfaces.IMachineState;

public class Init extends IMachineState.Stub{

    public Init(IZegoSaber zegoSaber) {
        super(zegoSaber);
    }

    @Override
    public void onAction() {

    }
}
