package com.quavatro.cyvozo.business.push;

import com.quavatro.cyvozo.base.utils.AppContexts;

import java.io.File;
import java.util.ArrayList;

/**
 * What the settings screen hands to the shake-to-upload of the logs: the folders whose files are
 * packed and uploaded. That is the folder IKLog writes its files to (files/log, its default).
 */
public class PushUtils {

    public static ArrayList<String> getPushId() {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(new File(AppContexts.getAppContext().getFilesDir(), "log").getAbsolutePath());
        return paths;
    }
}
