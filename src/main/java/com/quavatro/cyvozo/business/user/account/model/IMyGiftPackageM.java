/*
 * Declares two gift package requests that hand their results to an HttpCallback instead of
 * returning them; the diamond request is paged by page.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageGetModel;
import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageInfoModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public interface IMyGiftPackageM {

    void reqGiftPackageInfo(HttpCallback<MyGiftPackageInfoModel> listener);

    void getGiftPackageDiamonds(int page, HttpCallback<MyGiftPackageGetModel> listener);

}
