// Stand-in for the Shuzilm device id SDK (cn.shuzilm.core.Main), which no registry serves.
// It keeps one random id per install in the "<package>_dna" settings under "device_id",
// where the SDK keeps its id.
package cn.shuzilm.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Main {

    public static void init(Context context, String key) {
    }

    public static String getQueryID(Context context, String channel, String message) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_dna", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
