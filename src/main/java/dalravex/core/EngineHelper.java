/*
 * Wraps the native engine behind one lazily created shared instance: init and release load and
 * unload it through EngineLoader, and getVersion reads its version text.
 */
package dalravex.core;

import android.app.Activity;

import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.EngineLoader;

import java.io.UnsupportedEncodingException;

public class EngineHelper {

    private EngineHelper() {
    }

    /**
     * The JVM initializes the holder class only on the first call, so only one instance is ever
     * created.
     */
    public static EngineHelper getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Activity activity){
        EngineLoader.load(activity);
    }

    public void release(){
        EngineLoader.unload();
    }

    /**
     * Returns an empty string when the native call reports a non-zero result or GB2312 decoding
     * fails; all 128 bytes are decoded, so any unused tail stays in the string.
     */
    public String getVersion() {
        String version = "";
        byte[] exversion = new byte[128];
        if (DALRAVEXEngine.nativeGetVersion(exversion) == 0) {
            try {
                version = new String(exversion, "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return version;
    }
    private static class InstanceHolder{
        private static EngineHelper instance = new EngineHelper();
    }
}
