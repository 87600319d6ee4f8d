/*
 * Holds switches and settings filled in from two business-config requests, and prepares Sonic web
 * sessions from a downloaded list of links. subscribeBusinessConfig gets its response on the main
 * thread and maps each entry, by buz_id, onto the public fields or the shared GiftPackageState.
 * subscribeSonicConfig does the same for the 9003 entry and, when that entry is switched on,
 * passes its url to downloadSonicResource. downloadSonicResource downloads the file, renames it,
 * reads one URL per line and pre-creates one Sonic session per line, spaced one second apart by
 * CountdownHelper. Fields keep their defaults until a matching entry arrives, so anything that
 * reads them before a response sees the defaults.
 */
package com.cyvozo.gift.bizcontrol;

import android.text.TextUtils;

import com.cyvozo.gift.base.model.BaseInfo;
import com.cyvozo.gift.bizcontrol.entity.BusinessConfigModel;
import com.cyvozo.gift.bizcontrol.entity.MyGiftPackageConf;
import com.cyvozo.gift.bizcontrol.entity.MyGiftPackageConfig;
import com.cyvozo.gift.giftpackage.GiftPackageConfig;
import com.cyvozo.gift.giftpackage.GiftPackageConfigInfo;
import com.cyvozo.gift.giftpackage.RoomGiftPackageModel;
import com.cyvozo.gift.spine.model.SpineConfig;
import com.cyvozo.gift.util.FileUtils2;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.network.download.DownloadManager2;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSessionConfig;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class VasSonicResourceManager {
    public static final String TAG = VasSonicResourceManager.class.getSimpleName();
    private static VasSonicResourceManager instance = null;
    /**
     * Holds 266 until a 1004 entry with a non-null conf replaces it with conf.min.
     */
    public int minCount = 266;
    //有礼物入口配置，默认不显示，只有后台实时下发才显示
    public boolean giftEntryEnabled = false;
    //开关，有粉丝入口
    public boolean fansEnterEnabled = false;
    public SpineConfig spineConfig = new SpineConfig();
    public BaseInfo textBanner = new BaseInfo();
    public boolean giftRecordEnabled = false;
    public MyGiftPackageConfig giftPackageConfig = new MyGiftPackageConfig();
    public boolean giftLogEnabled = false;
    public boolean sonicEnabled = false;
    /**
     * Stays null until a 3003 entry arrives; the whole entry is kept, whatever its show_id.
     */
    public BusinessConfigModel.EntryType shortCutGiftWallEntry;
    /**
     * Stays null until an 8001 entry passes the checks in the handler.
     */
    public int[] resIds;
    /**
     * Static, but it is set only in the private constructor, which runs once when the holder
     * creates INSTANCE.
     */
    private static GiftPackageState giftPackageState;

    private String sonicCacheDir = ResourceUtils.getAppContext().getCacheDir().getAbsolutePath() + File.separator + "vassonic";
    public boolean privilegeEnabled = false;

    /**
     * The instance field is never assigned, so this always returns the holder's INSTANCE.
     */
    public static VasSonicResourceManager getInstance() {
        if (null == instance)
            return VasSonicManagerHolder.INSTANCE;
        return instance;
    }

    private VasSonicResourceManager() {
        giftPackageState = new GiftPackageState();
    }

    private static class VasSonicManagerHolder {
        private static final VasSonicResourceManager INSTANCE = new VasSonicResourceManager();
    }


    /**
     * onError and onCompleted are empty, so a failed request changes nothing and every field keeps
     * its previous value.
     */
    public void subscribeBusinessConfig() {
        BusinessConfigManager.getInstance().loadConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ObjectResponse<BusinessConfigModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ObjectResponse<BusinessConfigModel> businessConfigModelObjectResponse) {

                        handleConfigResponse(businessConfigModelObjectResponse);
                    }

                    public void handleConfigResponse(ObjectResponse<BusinessConfigModel> rsp) {
                        // An unsuccessful response, null data or an empty entry list leaves all
                        // state as it was.
                        if (rsp.isSuccess() && rsp.getData() != null && rsp.getData().entries.size() > 0) {

                            // Entries are dispatched by buz_id. The boolean flags are only ever
                            // set to true here and never back to false, so when this runs more
                            // than once, a flag turned on by an earlier response stays on.
                            for (BusinessConfigModel.EntryType entryType : rsp.getData().entries) {
                                if (null != entryType) {
                                    if (9001 == entryType.buz_id) {
                                        giftPackageState.setFloatingWindowType(entryType.show_id);
                                    } else if (1007 == entryType.buz_id && null != entryType.conf) {
                                        giftPackageConfig.show_id = entryType.show_id;
                                        MyGiftPackageConf myGiftPackageConf = new MyGiftPackageConf();
                                        myGiftPackageConf.enabled = entryType.conf.enabled;
                                        myGiftPackageConf.href = entryType.conf.href;
                                        giftPackageConfig.config = myGiftPackageConf;
                                    } else if (1004 == entryType.buz_id) {
                                        // minCount is taken whenever conf is present, even when
                                        // show_id is 0. For example, show_id 0 with conf.min 50
                                        // sets minCount to 50 but leaves giftEntryEnabled
                                        // unchanged.
                                        if (null != entryType.conf) {
                                            minCount = entryType.conf.min;
                                            if (0 != entryType.show_id) {
                                                giftEntryEnabled = true;
                                            }
                                        }
                                    } else if (1005 == entryType.buz_id) {
                                        if (null != entryType.conf) {
                                            RoomGiftPackageModel roomGiftPackageModel = new RoomGiftPackageModel();
                                            // This local giftPackageConfig shadows the field of
                                            // the same name, so the 1005 branch writes only into
                                            // the new RoomGiftPackageModel and never touches the
                                            // 1007 config.
                                            GiftPackageConfig giftPackageConfig = new GiftPackageConfig();
                                            GiftPackageConfigInfo giftPackageConfigInfo = new GiftPackageConfigInfo();
                                            giftPackageConfigInfo.img = entryType.conf.img;
                                            giftPackageConfigInfo.href = entryType.conf.href;
                                            giftPackageConfigInfo.href_title = entryType.conf.href_title;
                                            giftPackageConfigInfo.bk_width = entryType.conf.bk_width;
                                            giftPackageConfigInfo.bk_height = entryType.conf.bk_height;
                                            giftPackageConfigInfo.base_width = entryType.conf.base_width;
                                            giftPackageConfigInfo.base_height = entryType.conf.base_height;
                                            giftPackageConfig.conf = giftPackageConfigInfo;
                                            giftPackageConfig.show_id = entryType.show_id;
                                            roomGiftPackageModel.ext_conf = giftPackageConfig;
                                            roomGiftPackageModel.package_id = entryType.conf.package_id;
                                            giftPackageState.setRoomGiftPackage(roomGiftPackageModel);
                                        }
                                    } else if (4002 == entryType.buz_id) {
                                        // Any nonzero show_id turns the switch on here, while the
                                        // 3002, 7002 and 9002 branches require show_id to be
                                        // exactly 1.
                                        if (0 != entryType.show_id) {
                                            fansEnterEnabled = true;
                                        }
                                    } else if (5001 == entryType.buz_id) {
                                        if (1 == entryType.show_id && null != entryType.conf) {
                                            spineConfig.defaultType = entryType.conf.frame_gap;
                                        }
                                    } else if (7001 == entryType.buz_id) {
                                        // The banner object is updated in place, so a holder of
                                        // the textBanner reference sees the new label and value.
                                        if (1 == entryType.show_id && null != entryType.conf && null != textBanner) {
                                            textBanner.checked = true;
                                            textBanner.label = entryType.conf.content;
                                            textBanner.value = entryType.conf.href;
                                        }
                                    } else if (3002 == entryType.buz_id) {
                                        if (1 == entryType.show_id) {
                                            giftRecordEnabled = true;
                                        }
                                    } else if (7002 == entryType.buz_id) {
                                        if (1 == entryType.show_id) {
                                            privilegeEnabled = true;
                                        }
                                    } else if (8001 == entryType.buz_id){
                                        // Requires entry_id 2, the value sent for 8001 in the
                                        // request.
                                        if (2 == entryType.entry_id && 1 == entryType.show_id && null != entryType.conf){
                                            resIds = entryType.conf.res_ids;
                                        }
                                    } else if (9002 == entryType.buz_id) {
                                        if (1 == entryType.show_id) {
                                            giftLogEnabled = true;
                                        }
                                    } else if (3003 == entryType.buz_id){
                                        // The entry itself is stored, so readers see its show_id
                                        // and conf exactly as received.
                                        shortCutGiftWallEntry = entryType;
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Each matching 9003 entry sets sonicEnabled and starts its own download, so two matching
     * entries give two downloads.
     */
    public void subscribeSonicConfig() {
        BusinessConfigManager.getInstance().loadVasSonicConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ObjectResponse<BusinessConfigModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ObjectResponse<BusinessConfigModel> businessConfigModelObjectResponse) {
                        handleSonicResponse(businessConfigModelObjectResponse);
                    }

                    public void handleSonicResponse(ObjectResponse<BusinessConfigModel> rsp) {
                        if (rsp.isSuccess() && rsp.getData() != null && rsp.getData().entries.size() > 0) {
                            for (BusinessConfigModel.EntryType entryType : rsp.getData().entries) {
                                // All four conditions must hold; an entry with show_id other than
                                // 1 or a null conf starts nothing and leaves sonicEnabled as it
                                // was.
                                if (null != entryType && 9003 == entryType.buz_id && 1 == entryType.show_id && null != entryType.conf) {
                                    sonicEnabled = true;
                                    downloadSonicResource(entryType.conf.url);
                                }
                            }
                        }
                    }
                });
    }


    public RoomGiftPackageModel getGiftPackageModel() {
        return giftPackageState.getRoomGiftPackage();
    }

    public int getFloatingWindowType() {
        return giftPackageState.getFloatingWindowType();
    }

    /**
     * The chain drops empty urls, downloads the file, keeps only completed tasks, renames the file
     * on the computation scheduler, checks that it exists and then preloads one session per line.
     */
    public void downloadSonicResource(String url) {
        Observable.just(url)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String url) {
                        return !TextUtils.isEmpty(url);
                    }
                })
                .concatMap(new Func1<String, Observable<DownloadTask>>() {
                    @Override
                    public Observable<DownloadTask> call(String s) {
                        ReqDonwloadParam param = new ReqDonwloadParam(s);
                        // Naming the file after the MD5 of the url maps the same url to the same
                        // file name in the download folder.
                        param.fileName = Md5Utils.md5OfString(s);
                        param.folder = StoragePaths.getDownloadFolder();
                        return DownloadManager2.download(param);
                    }
                })
                //完成态
                .filter(new Func1<DownloadTask, Boolean>() {
                    @Override
                    public Boolean call(DownloadTask rspDownloadInfo) {
                        // Only tasks reporting completion go on; any other task the download emits
                        // is dropped.
                        return rspDownloadInfo != null && rspDownloadInfo.isCompleted();
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<DownloadTask, File>() {
                    @Override
                    public File call(DownloadTask rspDownloadInfo) {
                        // For a downloaded name like abc, the file is renamed to abc.txt in the
                        // download folder, and that same path is then opened. The path is made by
                        // plain concatenation with the folder string that is also passed to
                        // renameFile.
                        String vasSonicZipName = rspDownloadInfo.getFileName() + ".txt";
                        String vasSonicZipPath = StoragePaths.getDownloadFolder() + vasSonicZipName;
                        FileUtils2.renameFile(StoragePaths.getDownloadFolder(), rspDownloadInfo.getFileName(), vasSonicZipName, true);
                        File checkFile = new File(vasSonicZipPath);
                        return checkFile;
                    }
                })
                //判断离线包文件是否存在
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File vasSonicZip) {
                        // If the renamed file is missing, the chain ends and no sessions are
                        // preloaded.
                        return vasSonicZip.exists();
                    }
                })
                .doOnNext(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        preloadSonicSessions(file);
                    }

                    public void preloadSonicSessions(File file) {
                        //预加载Sonic
                        final List<String> listLinks = FileUtils2.readLines(file);
                        if (null != listLinks && listLinks.size() > 0) {
                            CountdownHelper.countdown(listLinks.size() - 1)
                                    .onBackpressureBuffer(1000L)
                                    .onBackpressureDrop()
                                    .doOnNext(new Action1<Integer>() {
                                        @Override
                                        public void call(Integer i) {
                                            preloadSession(i);
                                        }

                                        public void preloadSession(Integer i) {
                                            // Guards the index so a tick outside the list is
                                            // ignored.
                                            if (i >= 0 && i <= listLinks.size() - 1) {
                                                // The line is passed through RequestParams.buildUrl,
                                                // and the built URL, not the raw line, is the key of
                                                // the pre-created session.
                                                String tempUrl = new RequestParams(listLinks.get(i)).buildUrl();

                                                SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();

                                                sessionConfigBuilder.setSupportLocalServer(true);

                                                SonicEngine.getInstance().preCreateSession(tempUrl, sessionConfigBuilder
                                                        .build());
                                            }
                                        }
                                    }).subscribe(new DefaultSubscriber("vasSonicResourceDownloadManager preload()"));
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("vasSonicResourceDownloadManager downloadZipFileFromNet()"));
    }

    /**
     * Turns Observable.interval into a countdown delivered on the main thread, so the preload
     * calls above also run there.
     */
    public static class CountdownHelper {

        public static Observable<Integer> countdown(int time) {
            // A negative count is clamped to 0, which gives a single emission of 0.
            if (time < 0) {
                time = 0;
            }
            final int countTime = time;
            return Observable.interval(0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<Long, Integer>() {
                        @Override
                        public Integer call(Long increaseTime) {
                            // The tick counts up from 0, so subtracting it from countTime counts
                            // down. For countTime 3, ticks 0, 1, 2 and 3 map to 3, 2, 1 and 0.
                            return countTime - increaseTime.intValue();
                        }
                    })
                    .take(countTime + 1);
        }

    }
}
