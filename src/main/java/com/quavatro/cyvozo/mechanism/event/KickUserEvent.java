/*
 * Bundles a list position, a user id, a live id, a token and a reason. The constructor does not
 * set holder, so it stays null until a caller assigns it.
 */
package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;

public class KickUserEvent {
	public int position;
	public int uid;
	public String liveId;
	public String token;
	public String reason;
	public RecyclerItemModel holder;

	public KickUserEvent(int position, int uid, String liveId, String token, String reason) {
		this.position = position;
		this.uid = uid;
		this.liveId = liveId;
		this.token = token;
		this.reason = reason;
	}
}
