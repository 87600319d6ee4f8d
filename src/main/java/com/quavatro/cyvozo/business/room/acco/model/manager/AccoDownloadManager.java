/*
 * Keeps the in-memory record of accompaniment tracks as a downloaded list, a downloading list and
 * a map of download holders keyed by track id. The first getInstance call rebuilds all three from
 * the JSON cache file, and each cached model goes to one list or the other depending on whether
 * its audio is already on disk. promoteJob, moveToFront and removeAcco rewrite the cache with
 * downloading entries first and downloaded entries after. promoteJob and removeAcco also dispatch
 * a numbered message. startDownload caps concurrent downloads by holder status and evicts the last
 * downloaded model once the map holds 100 entries.
 */
package com.quavatro.cyvozo.business.room.acco.model.manager;

import android.util.SparseArray;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.acco.AccoDownloadHolder;
import com.quavatro.cyvozo.business.room.acco.AccoUtils;
import com.quavatro.cyvozo.common.helper.JsonCacheUtils;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.entity.acco.AccompanyListModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;

import java.util.ArrayList;
import java.util.List;

public class AccoDownloadManager {
    /**
     * Holds one holder per track id for models in either list. Because of this, its size is what
     * startDownload compares with 100.
     */
    private SparseArray<AccoDownloadHolder> jobsByTrackId = new SparseArray<>();
    private static AccoDownloadManager instance;
    private ArrayList<AccoModel> downloadedList = new ArrayList();
    private ArrayList<AccoModel> downloadingList = new ArrayList();

    private AccoDownloadManager() {
        loadLocalList();
    }

    public static AccoDownloadManager getInstance() {
        if (instance == null) {
            instance = new AccoDownloadManager();
        }
        return instance;
    }

    /**
     * Cached models are matched with contains, so a repeated model is skipped by continue before
     * its holder is stored, and the map keeps the holder built for its first occurrence.
     */
    private void loadLocalList() {
        AccompanyListModel model = (AccompanyListModel) JsonCacheUtils.read(JsonCacheUtils.getAccoListPath(), AccompanyListModel.class);
        if (model == null || CollectionUtils.isEmpty(model.results)) {
            return;
        }
        for (AccoModel accoModel : model.results) {
            AccoDownloadHolder tmpJob = new AccoDownloadHolder(accoModel);
            boolean isAccoHasAudioData = AccoUtils.isAudioDownloaded(accoModel);
            // 3 marks a finished download, 0 one that has not been downloaded
            tmpJob.setStatus(isAccoHasAudioData ? 3 : 0);
            if (isAccoHasAudioData) {
                if (!downloadedList.contains(accoModel)) {
                    downloadedList.add(accoModel);
                } else {
                    continue;
                }
            } else {
                if (!downloadingList.contains(accoModel)) {
                    downloadingList.add(accoModel);
                } else {
                    continue;
                }
            }
            jobsByTrackId.put(accoModel.track.id, tmpJob);
        }
    }

    /**
     * Returns the field itself rather than a copy, so changes a caller makes to it change the
     * manager's state without updating the cache.
     */
    public ArrayList<AccoModel> getDownloadedList() {
        return downloadedList;
    }

    public ArrayList<AccoModel> getDownloadingList() {
        return downloadingList;
    }

    /**
     * Downloaded models come before downloading ones, for example downloaded [A, B] and
     * downloading [C] give [A, B, C]. The map size only sets the initial capacity.
     */
    public List<AccoModel> getAllAccos() {
        List<AccoModel> list = new ArrayList<>(jobsByTrackId.size());
        List local = getDownloadedList();
        List downLoading = getDownloadingList();
        appendAll(list, local);
        appendAll(list, downLoading);
        return list;
    }

    private void appendAll(List<AccoModel> list, List<AccoModel> addList){
        if (!CollectionUtils.isEmpty(addList)) {
            list.addAll(addList);
        }
    }

    /**
     * Puts the model at index 0 of the downloaded list and drops it from the downloading list. The
     * holder stays in the map and its status is not changed here.
     */
    public void promoteJob(AccoDownloadHolder job) {
        if (job != null) {
            AccompanyListModel accompanyListModel = new AccompanyListModel();
            // The contains check lets a second call for the same holder leave just one copy in the
            // downloaded list.
            if (!downloadedList.contains(job.getAccoModel())) {
                downloadedList.add(0, job.getAccoModel());
            }
            downloadingList.remove(job.getAccoModel());
            ArrayList<AccoModel> results = new ArrayList();
            results.addAll(downloadingList);
            results.addAll(downloadedList);
            accompanyListModel.results = results;
            JsonCacheUtils.write(JsonCacheUtils.getAccoListPath(), accompanyListModel);
            MessageDispatcher.getInstance().dispatch(3007, 0, 0, null);
        }
    }

    /**
     * Only reorders a model that is already downloaded. For any other model it writes no cache
     * file.
     */
    public void moveToFront(AccoModel accoModel) {
        if (downloadedList.contains(accoModel)) {
            downloadedList.remove(accoModel);
            downloadedList.add(0, accoModel);
            AccompanyListModel accompanyListModel = new AccompanyListModel();
            ArrayList<AccoModel> results = new ArrayList();
            results.addAll(downloadingList);
            results.addAll(downloadedList);
            accompanyListModel.results = results;
            JsonCacheUtils.write(JsonCacheUtils.getAccoListPath(), accompanyListModel);
        }
    }

    public void removeAcco(AccoModel accoModel) {
        if (accoModel != null) {
            // Must run before the map entry is removed, because stopAndReleaseJob finds the holder
            // through jobsByTrackId. Removing the entry first would leave the download running.
            stopAndReleaseJob(accoModel);
            AccompanyListModel accompanyListModel = new AccompanyListModel();
            downloadedList.remove(accoModel);
            downloadingList.remove(accoModel);
            jobsByTrackId.remove(accoModel.track.id);
            ArrayList<AccoModel> results = new ArrayList();
            results.addAll(downloadingList);
            results.addAll(downloadedList);
            accompanyListModel.results = results;
            JsonCacheUtils.write(JsonCacheUtils.getAccoListPath(), accompanyListModel);
            // The message carries the removed track id, boxed as an Integer.
            MessageDispatcher.getInstance().dispatch(3008, 0, 0, Integer.valueOf(accoModel.track.id));
        }
    }

    private void stopAndReleaseJob(AccoModel accoModel) {
        if (AccoUtils.isValid(accoModel)) {
            AccoDownloadHolder job = jobsByTrackId.get(accoModel.track.id);
            if (job != null) {
                job.cancelDownload();
                job.clearCache();
            }
        }
    }

    public AccoDownloadHolder getJob(int trackId) {
        return jobsByTrackId.get(trackId);
    }

    /**
     * Counts only models in the downloading list whose holder status is 2. Null models, models
     * without a track and models without a holder are skipped.
     */
    private int countActiveDownloads() {
        int downloadingSize = downloadingList.size();
        int dlCount = 0;
        for (int i = 0; i < downloadingSize; i++) {
            AccoModel accoModel = downloadingList.get(i);
            if (accoModel != null && accoModel.track != null) {
                AccoDownloadHolder job = jobsByTrackId.get(accoModel.track.id);
                if (job != null && job.getStatus() == 2) {
                    dlCount++;
                }
            }
        }
        return dlCount;
    }

    /**
     * Returns null when the model fails AccoUtils.isValid or when the cap is reached, in which
     * case a toast is shown. For example, with five holders at status 2 a sixth call returns null.
     */
    public AccoDownloadHolder startDownload(AccoModel model) {
        AccoDownloadHolder job = null;
        if (AccoUtils.isValid(model)){
            // at most 5 downloads may run at the same time
            if (countActiveDownloads() >= 5) {
                ToastUtils.show(AppContextUtils.getString(R.string.acco_download_max));
            } else {
                // A model already in the downloading list is not added again, but a fresh holder
                // still replaces the previous one for that track id in the map.
                if (!downloadingList.contains(model)) {
                    downloadingList.add(model);
                }
                job = new AccoDownloadHolder(model);
                // The evicted model is the last one in the downloaded list. Because promotions and
                // moves insert at index 0, this is the one touched least recently. If no model is
                // downloaded, nothing is evicted and the map grows past 100. The cache file is not
                // rewritten here.
                if (jobsByTrackId.size() >= 100) {
                    // drop the oldest downloaded entry to make room
                    int sizeOfDownloaded = downloadedList.size();
                    if (sizeOfDownloaded > 0) {
                        AccoModel lastModel = downloadedList.remove(sizeOfDownloaded - 1);
                        if (lastModel != null && lastModel.track != null) {
                            stopAndReleaseJob(lastModel);
                            jobsByTrackId.remove(lastModel.track.id);
                        }
                    }
                }
                jobsByTrackId.put(model.track.id, job);
                MessageDispatcher.getInstance().dispatch(3012, 0, 0, null);
            }
        }
        return job;
    }
}
