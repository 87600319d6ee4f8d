/*
 * Maps numeric error codes to user-facing text by passing the matching R.string id to
 * AppContexts.getString4. Codes without their own case fall to default. There, 19 through 33 give
 * the network server error, and any other code returns msg unchanged as the empty string.
 */
package com.quavatro.cyvozo.mechanism.link;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;

public class ErrorMessages {
	public static String getErrorMessage(int error_code) {
		String msg = "";
		switch (error_code) {
		case 41:
			return msg = AppContexts.getString4(R.string.request_service_canceled);
		
		case 601:
			return msg = AppContexts.getString4(R.string.login_name_exist);
		case 602:
			return msg = AppContexts.getString4(R.string.login_name_no_exist);
		case 1401:
			return msg = AppContexts.getString4(R.string.login_nick_name_exist);
		case 604:
			return msg = AppContexts.getString4(R.string.login_session_timeout);
			
		case 603:
			return msg = AppContexts.getString4(R.string.account_user_pass_error);
		case 908:
			return msg = AppContexts.getString4(R.string.account_eeail_used);
		case 906:
			return msg = AppContexts.getString4(R.string.account_mobile_used);
		case 900:
			return msg = AppContexts.getString4(R.string.account_email_need_activation);
		case 903:
			return msg = AppContexts.getString4(R.string.account_mobile_need_activation);
		case 904:
			return msg = AppContexts.getString4(R.string.account_need_activation);
		case 902:
			return msg = AppContexts.getString4(R.string.account_email_activated);
		case 905:
			return msg = AppContexts.getString4(R.string.account_mobile_activated);
		case 907:
			return msg = AppContexts.getString4(R.string.account_captcha_invalid);
		case 909:
			return msg = AppContexts.getString4(R.string.account_smscode_request_toomuch);
		case 1302:
			return msg = AppContexts.getString4(R.string.account_photo_over_max);
		case 18:
			return msg = AppContexts.getString4(R.string.play_fail_disk_full);
		// Cases match by value, not by position, so the listing order has no effect.
		case 200101:
			return msg = AppContexts.getString4(R.string.modify_chance_runout);
		default:
			// Reached only after the explicit cases, so 18 keeps its disk-full text. E.g. 25 gives
			// the network error, while 34 and 0 return msg.
			if (error_code >= 19 && error_code <= 33) 
				return msg = AppContexts.getString4(R.string.network_connect_server_error);
			return msg;
		}
	}
}
