package com.quavatro.cyvozo.common.widget.webkit.bridge;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.model.StatusCode;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;

import java.util.List;

import de.greenrobot.event.EventBus;

public class AlipayInstalledAction extends JsBridgeAction {
    /**
     * Set only by parseParams; if execute runs before it, the field is still false and 0 is
     * reported.
     */
    private boolean installed;

    public AlipayInstalledAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    @Override
    public void parseParams() {
        installed = isAlipayInstalled();
    }

    @Override
    public void execute() {
        if (installed) {
            EventBus.getDefault().post(new StatusCode(1));
        } else {
            EventBus.getDefault().post(new StatusCode(0));
        }
    }

    private boolean isAlipayInstalled() {
        PackageManager pManager = AppContexts.getPackageManager2();
        // 有应用能处理 alipays:// 协议即视为已安装支付宝
        Intent intent01 = new Intent(Intent.ACTION_VIEW);
        intent01.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = pManager.queryIntentActivities(intent01, PackageManager.GET_RESOLVED_FILTER);
        // A null or empty result means no handler exists, so the answer is false.
        if (list == null || list.size() <= 0) {
            return false;
        }
        return true;
    }
}
