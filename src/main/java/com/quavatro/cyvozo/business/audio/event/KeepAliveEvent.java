/*
 * Wraps a keep-alive result's text and error code. err 0 counts as success, 601 is tested on its
 * own, and any other code is neither.
 */
package com.quavatro.cyvozo.business.audio.event;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class KeepAliveEvent implements ProguardKeep {
    public int err;
    public String content;
    
	public KeepAliveEvent(String content, int err) {
	    super();
		this.err = err;
		this.content = content;
	}

	public boolean isError601() {
		return err == 601;
	}

	public boolean isSucces() {
		return err == 0;
	}
}
