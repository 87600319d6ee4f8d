/*
 * Gives "0" when the feed's uid matches UserManager's current uid, and "1" for a null model or any
 * other uid.
 */
package com.quavatro.cyvozo.business.shortvideo.helper;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class FeedOwnerFlag
{
	public static String getFeedOwnerFlag(FeedUserInfoModel model)
	{
		return model == null || model.uid != UserManager.getInstance().getUid() ? "1" : "0";
	}
}
