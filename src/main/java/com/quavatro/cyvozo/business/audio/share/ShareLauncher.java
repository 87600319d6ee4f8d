/*
 * Each public method builds one share card and passes it to the given ShareClient through doShare.
 * A card has a title from resources, a summary built from the room's show_id and a link made from
 * share_addr plus share_uid, share_from and ShareHelper's time parameter. The creator's portrait
 * is used as the thumbnail. Platforms differ in the share_from value, the ShareTarget and details
 * such as Moments reusing the title. WeChat and Moments first ask WxShareHelper.checkWxState and,
 * on -1 or 0, show a toast and post message 50000 instead of sharing.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.app.Activity;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareClient;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ThumbShareParam;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.mechanism.newshare.ShareHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * Builds the share title, summary, link and image for each platform and passes them to
 * ShareClient. Outcomes come back through the ShareListener listener.
 */
public class ShareLauncher {

	/**
	 * Single hand-off point that every public method ends in, so a change to how shares are
	 * dispatched belongs here.
	 */
	private static void doShare(Activity activity, ShareTarget type,
			ShareParam params, ShareListener listener, ShareClient shareClient) {
		shareClient.share(activity, type, params, listener);
	}

	public static void shareToQzone(Activity context, LiveModel liveModel,
			String enter, ShareListener shareListener, ShareClient shareClient, boolean isManager) {
		String title = AppContexts.getString4(R.string.share_title);
		String summary = getSummary( liveModel);
		// Each pair appended below begins with "&", so share_addr must already hold a query
		// string. For uid 42, an address ending in "?id=7" becomes
		// "?id=7&share_uid=42&share_from=qzone&" followed by ShareHelper's time parameter.
		StringBuilder sb = new StringBuilder(liveModel.share_addr);

		sb.append("&share_uid=").append(UserManager.getInstance().getUid())
		.append("&share_from=").append("qzone").append("&")
		.append(ShareHelper.shareTimeParam());
		String shareAddr = sb.toString();
		// QZone goes through getPicUrl, which needs a non-null portrait. QQ and Weibo do the same
		// prefixing inline with a null test and pass a null URL on to ShareImage.
		String picUrl = getPicUrl(liveModel);

		ThumbShareParam shareParamImage = new ThumbShareParam(title, summary,
				shareAddr);
		ShareImage shareImage = new ShareImage(picUrl);
		shareParamImage.setThumb(shareImage);
		doShare(context, ShareTarget.QZONE, shareParamImage, shareListener, shareClient);
	}

	public static void shareToQq(Activity context, LiveModel liveModel,
			String enter, ShareListener shareListener, ShareClient shareClient, boolean isManager) {
		String title = AppContexts.getString4(R.string.share_title);
		String summary = getSummary( liveModel);
		StringBuilder sb = new StringBuilder(liveModel.share_addr);

		sb.append("&share_uid=").append(UserManager.getInstance().getUid())
		.append("&share_from=").append("qq").append("&")
		.append(ShareHelper.shareTimeParam());
		String shareAddr = sb.toString();
		String picUrl = liveModel.creator.portrait;
		// A portrait not starting with "http" is treated as a relative path and gets the image
		// base URL in front; a null one is passed to ShareImage unchanged.
		if (picUrl != null && !picUrl.startsWith("http")) {
			picUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
		}
		ThumbShareParam shareParamImage = new ThumbShareParam(title, summary,
				shareAddr);
		ShareImage shareImage = new ShareImage(picUrl);
		shareParamImage.setThumb(shareImage);
		doShare(context, ShareTarget.QQ, shareParamImage, shareListener, shareClient);
	}

	/**
	 * Shares the room to Weibo, the same card as QQ's with share_from "weibo".
	 */
	public static void shareToWeibo(Activity context, LiveModel liveModel,
			String enter, ShareListener shareListener, ShareClient shareClient, boolean isManager) {
		String title = AppContexts.getString4(R.string.share_title);
		String summary = getSummary( liveModel);
		StringBuilder sb = new StringBuilder(liveModel.share_addr);

		sb.append("&share_uid=").append(UserManager.getInstance().getUid())
		.append("&share_from=").append("weibo").append("&")
		.append(ShareHelper.shareTimeParam());
		String shareAddr = sb.toString();
		String picUrl = liveModel.creator.portrait;
		if (picUrl != null && !picUrl.startsWith("http")) {
			picUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
		}
		ThumbShareParam shareParamImage = new ThumbShareParam(title, summary,
				shareAddr);
		ShareImage shareImage = new ShareImage(picUrl);
		shareParamImage.setThumb(shareImage);
		doShare(context, ShareTarget.SINA, shareParamImage, shareListener, shareClient);
	}

	public static void shareToMoments(Activity context,
			LiveModel liveModel, String enter, ShareListener shareListener, ShareClient shareClient, boolean isManager) {
		String title = AppContexts.getString4(R.string.share_title);
		String summary = getSummary( liveModel);
		StringBuilder sb = new StringBuilder(liveModel.share_addr);

		sb.append("&share_uid=")
		.append(UserManager.getInstance().getUid())
		.append("&share_from=").append("moments").append("&")
		.append(ShareHelper.shareTimeParam());
		String shareAddr = sb.toString();

		// Results -1 and 0 stop the share with a toast and a posted message; any other value
		// builds and sends the card.
		int wxState = WxShareHelper.checkWxState();
		switch (wxState) {
		case -1:
			ToastUtil.show(AppContexts.getString4(R.string.share_not_install_tip));
			// Message 50000 carries type 4 and the reason text as its object: here that WeChat
			// does not support the operation, in the next case that WeChat is not installed.
			MessageDispatcher.getInstance().postMessage(50000,
					4, 0,
					"微信不支持此操作");
			break;
		case 0:
			ToastUtil.show(AppContexts.getString4(R.string.share_not_install_tip));
			MessageDispatcher.getInstance().postMessage(50000,
					4, 0,
					"微信没有安装");
			break;
		default:
			String picurl = getPicUrl(liveModel);

			// Moments passes the title in both the title and description slots of
			// ThumbShareParam, which takes title, content and link in that order.
			ThumbShareParam shareParamImage = new ThumbShareParam(title,
					title, shareAddr);

			ShareImage shareImage = new ShareImage(picurl);
			shareParamImage.setThumb(shareImage);
			doShare(context, ShareTarget.WEIXIN_MONMENT, shareParamImage,
					shareListener, shareClient);
			break;
		}
	}

	public static void shareToWechat(Activity context, LiveModel liveModel,
			String enter, ShareListener shareListener, ShareClient shareClient, boolean isManager) {
		String title = AppContexts.getString4(R.string.share_title);
		// Unlike Moments, a WeChat chat share puts this show_id summary in the description slot.
		String summary = getSummary( liveModel);

		StringBuilder sb = new StringBuilder(liveModel.share_addr);

		sb.append("&share_uid=")
		.append(UserManager.getInstance().getUid())
		.append("&share_from=").append("wechat").append("&")
		.append(ShareHelper.shareTimeParam());
		String shareAddr = sb.toString();

		int wxState = WxShareHelper.checkWxState();
		switch (wxState) {
		case -1:
			ToastUtil.show(AppContexts.getString4(R.string.share_not_install_tip));
			MessageDispatcher.getInstance().postMessage(50000,
					4, 0,
					"微信不支持此操作");
			break;
		case 0:
			ToastUtil.show(AppContexts.getString4(R.string.share_not_install_tip));
			MessageDispatcher.getInstance().postMessage(50000,
					4, 0,
					"微信没有安装");
			break;
		default:
			String picurl = getPicUrl(liveModel);

			ThumbShareParam shareParamImage = new ThumbShareParam(title,
					summary, shareAddr);

			ShareImage shareImage = new ShareImage(picurl);
			shareParamImage.setThumb(shareImage);
			doShare(context, ShareTarget.WEIXIN, shareParamImage,
					shareListener, shareClient);
			break;
		}
	}

	/**
	 * A portrait not starting with "http" gets the image base URL in front, so "a/b.jpg" becomes
	 * the base followed by "a/b.jpg". liveModel.creator and its portrait must be non-null.
	 */
	private static String getPicUrl(LiveModel liveModel) {
		String picurl = liveModel.creator.portrait;
		if (!picurl.startsWith("http")) {
			picurl = ConfigUrl.IMAGE.getUrl().concat(picurl);
		}
		return picurl;
	}

	/**
	 * Formats the share_summary_format resource with the room's show_id.
	 */
	private static String getSummary( LiveModel liveModel) {
		return AppContexts.getString3(R.string.share_summary_format, liveModel.show_id );
	}
}
