/*
 * HTTP callback for the "delete" hide request: failure shows a toast, while success shows none and
 * calls GiftContributorShareHelper.notifyState with 0, the value the listener set on the switch
 * before sending.
 */
package com.quavatro.cyvozo.newcontributor.widget;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.newcontributor.share.GiftContributorShareHelper;

class GiftContributorSelfView$3$2 implements HttpCallback {
   final GiftContributorSelfView$3 outer;

   GiftContributorSelfView$3$2(GiftContributorSelfView$3 listener) {
      this.outer = listener;
   }

   @Override
   public void onFail(int code, String msg) {
      ToastUtils.show("");
   }

   @Override
   public void onSuccess(BaseHttpResponse response) {
      GiftContributorShareHelper.notifyState(0);
   }
}
