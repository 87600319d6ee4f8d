/*
 * Opens the native share dialog for a link described by JavaScript. The data map supplies title,
 * subTitle, icon and shareUrl. These are mapped onto a ThumbShareParam and passed to the current
 * activity's showShareDialog.
 */
package com.quavatro.cyvozo.rn.modules;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ThumbShareParam;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.rn.CurrentActivityTracker;
import com.quavatro.cyvozo.rn.InkeReactActivity;

@ReactModule(name = ReactIKShare.NAME)
public class ReactIKShare extends ReactContextBaseJavaModule implements ProguardKeep {

    static final String NAME = "IKShare";

    ReactIKShare(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void shareLink(ReadableMap data) {
        Activity activity = CurrentActivityTracker.getCurrentActivity();

        // All four fields are read before the activity check, so the map must contain them even
        // when no dialog ends up being shown.
        String title = data.getString("title");
        String subTitle = data.getString("subTitle");
        String icon = data.getString("icon");
        String shareUrl = data.getString("shareUrl");

        // Only an InkeReactActivity can show the dialog. Any other activity, or none, makes the
        // call return without effect and without telling JavaScript. The subtitle becomes the
        // share content and the icon becomes the thumbnail.
        if(activity instanceof InkeReactActivity) {
            ThumbShareParam shareData = new ThumbShareParam();
            shareData.setTitle(title);
            shareData.setContent(subTitle);
            shareData.setTargetUrl(shareUrl);
            shareData.setThumb(new ShareImage(icon));

            InkeReactActivity irc = (InkeReactActivity) activity;
            irc.showShareDialog(shareData);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
