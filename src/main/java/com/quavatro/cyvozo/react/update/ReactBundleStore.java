/*
 * Finds and ranks the bundles installed under the "react_bundle" folder of the app's files
 * directory. Each subfolder name is parsed into a LocalBundleInfo. A folder is kept only if its
 * bridge version matches the client's and its index.android.bundle is larger than 100 bytes, and
 * the highest bundle version among those wins. The getters for the latest version and the latest
 * file build on that lookup, and deleteOutdatedBundles removes every parsed folder other than the
 * winner.
 */
package com.quavatro.cyvozo.react.update;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.common.functional.FluentIterable;
import com.quavatro.cyvozo.common.functional.IterableOps;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class ReactBundleStore {
    /**
     * Hard-coded bridge version. Both the server check and the local folder filter require an
     * exact match with it.
     */
    public static int getBridgeVersion() {
        return 8;
    }

    /**
     * Reported as the local version when no valid bundle folder exists, so the server is then
     * asked for anything newer than 1.
     */
    public static int getBuiltInBundleVersion() {
        return 1;
    }

    public static File getBundleCacheDir() {
        return new File(ResourceUtils.getContext().getFilesDir(), "react_bundle");
    }

    public static int getLocalLatestBundleVersion() {
        LocalBundleInfo bundleInfo = getLocalLatestBundleInfo();
        return bundleInfo == null ? getBuiltInBundleVersion() : bundleInfo.bundleVersion;
    }

    public static File getLocalLatestBundleFile() {
        LocalBundleInfo bundleInfo = getLocalLatestBundleInfo();
        // Null when no valid downloaded bundle is present.
        return bundleInfo == null ? null :
               new File(bundleInfo.folder, "index.android.bundle");
    }

    @Nullable
    static LocalBundleInfo getLocalLatestBundleInfo() {
        File bundleCacheDir = getBundleCacheDir();
        if (!bundleCacheDir.exists()) {
            return null;
        }
        // Parses each child name, drops names that did not parse, drops bundles that fail
        // isValidBundle, then keeps the one with the highest bundle version.
        return FluentIterable.from(bundleCacheDir.listFiles())
                             .map(createBundleInfoParser())
                             .filter(IterableOps.<LocalBundleInfo>notNull())
                             .filter(new Func1<LocalBundleInfo, Boolean>() {
                                 @Override
                                 public Boolean call(LocalBundleInfo bundleInfo) {
                                     return isValidBundle(bundleInfo);
                                 }
                             })
                             .max(new Comparator<LocalBundleInfo>() {
                                 @Override
                                 public int compare(LocalBundleInfo o1, LocalBundleInfo o2) {
                                     // Parsed versions are always positive, so this difference
                                     // cannot overflow.
                                     return o1.bundleVersion - o2.bundleVersion;
                                 }
                             });
    }

    // Folder names have the form <name>_<bridgeVersion>_<bundleVersion>
    @NonNull
    private static Func1<File, LocalBundleInfo> createBundleInfoParser() {
        // Example: "bundle_8_3" gives bridge 8 and bundle 3. "bundle_8" has two parts and
        // "a_b_8_3" has four, so both return null, as do zero or negative versions.
        return new Func1<File, LocalBundleInfo>() {
            @Override
            public LocalBundleInfo call(File file) {
                try {
                    String[] parts = file.getName().split("_");
                    if (parts.length == 3) {
                        int bridgeVersion = Integer.parseInt(parts[1]);
                        int bundleVersion = Integer.parseInt(parts[2]);

                        if (bridgeVersion >0 && bundleVersion >0) {
                            return new LocalBundleInfo(bridgeVersion, bundleVersion, file.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * Example: folder bundle_8_3 with a 50-byte bundle file fails the size check. File.length
     * returns 0 for a missing file, so a folder without index.android.bundle fails as well.
     */
    private static boolean isValidBundle(LocalBundleInfo bundleInfo) {
        return bundleInfo.bridgeVersion == getBridgeVersion() &&
               bundleInfo.bundleVersion >= getBuiltInBundleVersion() &&
               new File(bundleInfo.folder, "index.android.bundle").length() > 100;
    }

    @WorkerThread
    public static void deleteOutdatedBundles() {
        File bundleCacheDir = getBundleCacheDir();
        if (!bundleCacheDir.exists()) {
            return;
        }
        List<File> bundleFiles = Arrays.asList(bundleCacheDir.listFiles());
        // The latest bundle is computed first so that exactly that folder is spared. Folders with
        // a mismatched bridge version or a small bundle file differ from it and are deleted, while
        // names that do not parse are left alone.
        LocalBundleInfo latestBundleInfo = getLocalLatestBundleInfo();
        FluentIterable.from(bundleFiles)
                      .map(createBundleInfoParser())
                      .filter(IterableOps.<LocalBundleInfo>notNull())
                      .filter(IterableOps.<LocalBundleInfo>not(IterableOps.<LocalBundleInfo>equalTo(latestBundleInfo)))
                      .forEach(IterableOps.guarded(new Action1<LocalBundleInfo>() {
                          @Override
                          public void call(LocalBundleInfo bundleInfo) {
                              Logger.infoRecord(true, "[react update] 删除本地过时的bundle: %s", bundleInfo);
                              BundleFileUtils.deleteRecursively(new File(bundleInfo.folder));
                          }
                      }));
    }
}
