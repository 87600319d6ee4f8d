/*
 * Contract a room manager calls back through: mute state, refresh and loading, permission and
 * dialog checks, connection state, event messages, and online user data.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import android.content.Context;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

public interface RoomManagerListener {
	boolean isMuted();

	void setMuted(boolean muted);

	void refresh();

	boolean checkPermission(int code);

	void showDialog(Context context, int code, String event);

	boolean isConnected();

	void onMessage(int code, String event);

	void setLoading(boolean loading);

	int getOnlineCount();

	ArrayList<UserModel> getUserList();
}
