/*
 * Resolves per-install configuration lazily from three cached suppliers: channel data parsed from
 * marker entry names inside the installed APK, the client version and test-server flag from the
 * application's manifest meta-data, and a persisted host-switch flag. Each supplier is wrapped in
 * memoize and synchronizedSupplier, so its get() body runs on first access and later callers share
 * that result. The channel lookup scans the APK zip with readChannelMetaEntries and parses the
 * first matching entry. It falls back to defaultChannelInfo when reading throws or yields an
 * invalid record, so the public getters never see a null ChannelInfo.
 */
package com.quavatro.cyvozo.mechanism.config;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.Pair;
import com.quavatro.cyvozo.base.utils.guava.Supplier2;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.logger.IKLog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelConfig {
    private static final Supplier2<ChannelInfo> channelInfoSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier2<ChannelInfo>() {
        @Override // com.quavatro.cyvozo.base.utils.guava.Supplier2
        public ChannelInfo get() {
            // defaultChannelInfo is declared further down, but it is only read here when get()
            // first runs, after static initialization has assigned it.
            ChannelInfo info = ChannelConfig.defaultChannelInfo;
            // Any Exception from reading the APK is swallowed and leaves info at the default. A
            // parsed record is adopted only when isValid passes, so an entry with fewer than three
            // parts or an empty field also yields the default.
            try {
                ChannelInfo channelInfo = ChannelConfig.readChannelInfoFromApk();
                IKLog.debug("从apk中读取到渠道信息 info: %s", channelInfo);
                if (ChannelInfo.isValid(channelInfo)) {
                    info = channelInfo;
                }
            } catch (Exception e) {
            } catch (Throwable th) {
                throw th;
            }
            return info;
        }
    }));
    private static final Supplier2<Pair<String, Boolean>> clientVersionSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier2<Pair<String, Boolean>>() {
        @Override // com.quavatro.cyvozo.base.utils.guava.Supplier2
        public Pair<String, Boolean> get() {
            String clientVersion = "";
            boolean isTest = false;
            try {
                // Flag 128 is PackageManager.GET_META_DATA, which is needed for metaData to be
                // filled in. If the lookup fails or the bundle is absent, the exception is
                // swallowed and the pair stays ("", false).
                Bundle bundle = AppContexts.getPackageManager2().getApplicationInfo(AppContexts.getPackageName(), 128).metaData;
                clientVersion = bundle.getString("INKE_CLIENT_VERSION");
                isTest = bundle.getBoolean("IS_TEST_SERVER");
                IKLog.info("客户端版本号: %s, 是否是测试环境: %s", clientVersion, Boolean.valueOf(isTest));
            } catch (Exception e) {
            }
            return Pair.of(clientVersion, Boolean.valueOf(isTest));
        }
    }));
    private static final ChannelInfo defaultChannelInfo = new ChannelInfo("YOUR_LICENCE_ID", "yinpao_guanwang", "TG49203");
    /**
     * Wraps the persisted flag under key sp_key_host_switch with default false; setHostSwitch and
     * isHostSwitch share this one FlagValue.
     */
    private static final Supplier2<EventCenter.FlagValue> hostSwitchSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier2<EventCenter.FlagValue>() {
        @Override // com.quavatro.cyvozo.base.utils.guava.Supplier2
        public EventCenter.FlagValue get() {
            return EventCenter.flag("sp_key_host_switch", false);
        }
    }));

    /**
     * getClientVersion and isTestServer read the same cached pair built from the manifest
     * meta-data.
     */
    public static String getClientVersion() {
        return clientVersionSupplier.get().first();
    }

    public static void setHostSwitch(boolean host) {
        hostSwitchSupplier.get().set(host);
    }

    public static boolean isHostSwitch() {
        return hostSwitchSupplier.get().get();
    }

    public static boolean isTestServer() {
        return clientVersionSupplier.get().second().booleanValue();
    }

    @VisibleForTesting
    static final class ChannelInfo {
        String adCode;
        String adMasterChannelId;
        String channelCode;
        String licenceId;

        ChannelInfo(String licenceId, String adCode, String channelCode) {
            this.licenceId = licenceId;
            this.adCode = adCode;
            this.channelCode = channelCode;
        }

        @Override
        public String toString() {
            return "ChannelInfo{licenceId='" + this.licenceId + "', adCode='" + this.adCode + "', channelCode='" + this.channelCode + "', adMasterChannelId='" + this.adMasterChannelId + "'}";
        }

        /**
         * True only when the record is non-null and licenceId, adCode and channelCode are all
         * non-empty; adMasterChannelId is optional and not checked.
         */
        static boolean isValid(ChannelInfo channelInfo) {
            return (channelInfo == null || StringUtils.isEmpty((CharSequence) channelInfo.licenceId) || StringUtils.isEmpty((CharSequence) channelInfo.adCode) || StringUtils.isEmpty((CharSequence) channelInfo.channelCode)) ? false : true;
        }

        /** Parses an entry name of the form "META-INF/channel_adCode;channelCode;licenceId". */
        static ChannelInfo parseChannelInfo(String channelEntry) {
            if (!StringUtils.isEmpty((CharSequence) channelEntry)) {
                // Strips the prefix, so "META-INF/channel_a1;c2;L3" becomes "a1;c2;L3".
                channelEntry = channelEntry.substring("META-INF/channel_".length(), channelEntry.length());
            }
            String[] parts = channelEntry.split(";");
            ChannelInfo channelInfo = null;
            // With parts a1, c2 and L3 this gives adCode a1, channelCode c2 and licenceId L3; the
            // constructor takes licenceId first, hence parts[2] leads. Parts beyond the third are
            // ignored, and fewer than three give null.
            if (parts.length >= 3) {
                String adCode = parts[0];
                String channelCode = parts[1];
                channelInfo = new ChannelInfo(parts[2], adCode, channelCode);
            }
            return channelInfo;
        }

        static String parseAdMasterChannelId(String channelEntry) {
            if (!StringUtils.isEmpty((CharSequence) channelEntry)) {
                // Returns whatever follows the prefix, so "META-INF/adm_channel_x9" gives "x9".
                return channelEntry.substring("META-INF/adm_channel_".length(), channelEntry.length());
            }
            return null;
        }

        /** Returns, for each key, the name of the first APK entry starting with it, or null. */
        @NonNull
        @VisibleForTesting
        static String[] readChannelMetaEntries(String sourceDir, String[] metaKeys) {
            String[] channelMetas = new String[metaKeys.length];
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipFile.entries();
                int found = 0;
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                    if (zipEntry != null) {
                        String name = zipEntry.getName();
                        int i = 0;
                        while (true) {
                            if (i >= metaKeys.length) {
                                break;
                            }
                            // An entry fills at most one slot: the first key it starts with whose
                            // slot is still empty. The two keys used by this class cannot both
                            // match one name, since neither prefix starts with the other.
                            if (StringUtils.isEmpty(channelMetas[i]) && name.startsWith(metaKeys[i])) {
                                channelMetas[i] = name;
                                found++;
                                break;
                            }
                            i++;
                        }
                        // Stops scanning the zip once every key has a match.
                        if (found == metaKeys.length) {
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                // On an IOException the array is still returned, with unmatched slots left null.
                e.printStackTrace();
            } finally {
                closeQuietly(zipFile);
            }
            return channelMetas;
        }

        /**
         * Logs a close failure rather than rethrowing it, so the finally block cannot replace the
         * method's result with an exception.
         */
        private static void closeQuietly(ZipFile zipFile) {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    IKLog.error(e, "关闭ZipFile发生异常");
                }
            }
        }
    }

    @Nullable
    private static ChannelInfo readChannelInfoFromApk() {
        ApplicationInfo appInfo = AppContexts.getApplicationInfo();
        String sourceDir = appInfo.sourceDir;
        IKLog.debug("从apk: %s", sourceDir);
        // Slot 0 holds the channel entry name and slot 1 the ad-master entry name, each null if no
        // entry matched.
        String[] channelInfos = ChannelInfo.readChannelMetaEntries(sourceDir, new String[]{"META-INF/channel_", "META-INF/adm_channel_"});
        ChannelInfo channelInfo = ChannelInfo.parseChannelInfo(channelInfos[0]);
        // The ad-master id is attached only when a channel record was parsed and an adm_channel
        // entry exists.
        if (!(channelInfo == null || StringUtils.isEmpty(channelInfos[1]))) {
            channelInfo.adMasterChannelId = ChannelInfo.parseAdMasterChannelId(channelInfos[1]);
        }
        return channelInfo;
    }

    /**
     * The channel getters return fields of either the parsed record or defaultChannelInfo.
     */
    public static String getLicenceId() {
        return channelInfoSupplier.get().licenceId;
    }

    public static String getChannelCode() {
        return channelInfoSupplier.get().channelCode;
    }

    public static String getAdCode() {
        return channelInfoSupplier.get().adCode;
    }
}
