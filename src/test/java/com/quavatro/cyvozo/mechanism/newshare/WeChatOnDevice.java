/*
 * Registers WeChat in Robolectric's package manager and reads back the share requests the WeChat
 * open SDK sends to it. install adds the package with a signature and SDK-level metadata so the
 * SDK's checks pass. nextSentRequest drains the application's started activities and rebuilds a
 * SendMessageToWX.Req from the first intent aimed at that package. Tests call install during setup
 * and poll nextSentRequest after each tap.
 */
package com.quavatro.cyvozo.mechanism.newshare;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat installed on the test device, for the real WeChat open SDK: the package with the signing
 * certificate the SDK checks and the SDK level it reads from the package's metadata. What the
 * SDK then sends to WeChat is the intent it starts, read back here as the request.
 */
public final class WeChatOnDevice {
    /**
     * The package the SDK's intents target; nextSentRequest matches started intents against it.
     */
    public static final String PACKAGE = "com.tencent.mm";
    /**
     * A hex-encoded certificate given to Signature. The SDK compares the installed package's
     * signature with the one it expects.
     */
    private static final String CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private WeChatOnDevice() {
    }

    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        // One signature, built from the hex string.
        info.signatures = new Signature[]{new Signature(CERTIFICATE)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        // Written under the metadata key the SDK reads for WeChat's supported level.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The next share request the SDK handed to WeChat, or null. */
    public static SendMessageToWX.Req nextSentRequest() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Every started intent up to the match is consumed, so a later getNextStartedActivity call
        // will not see the intents skipped here.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents with no component, for another package, or without extras are skipped.
            if (intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName())
                    && intent.getExtras() != null) {
                // The request is rebuilt from the extras the SDK put on the intent.
                return new SendMessageToWX.Req(intent.getExtras());
            }
        }
        return null;
    }
}
