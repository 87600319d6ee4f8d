/*
 * Keeps the in-memory record of local accompaniments: a downloaded list, a downloading list and
 * one download job per track id. The constructor rebuilds this state from the list persisted by
 * DataConverter. addDownloadedJob, moveAccoToFront and removeAcco rewrite that file as downloading
 * entries followed by downloaded ones, and most mutators post a MessageDispatcher message so the
 * UI can refresh. createDownloadJob limits how many jobs may be active and how many are kept in
 * total.
 */
package com.quavatro.cyvozo.business.room.acco.model.manager;

import android.util.SparseArray;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.room.acco.AccoDownloadJob;
import com.quavatro.cyvozo.business.room.acco.AccoFileUtils;
import com.quavatro.cyvozo.common.audio.DataConverter;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.entity.acco.AccompanyListModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;

import java.util.ArrayList;

public class AccoLocalManager {
    private static AccoLocalManager instance = null;
    /**
     * Lazily builds the single instance, which loads the persisted list on first use.
     */
    public static AccoLocalManager getInstance() {
        if (instance == null) {
            instance = new AccoLocalManager();
        }
        return instance;
    }

    /**
     * One job per track id; SparseArray.put replaces any earlier job stored for the same id.
     */
    private SparseArray<AccoDownloadJob> jobsByTrackId = new SparseArray<>();
    /**
     * Newest first: finished and moved-to-front models are inserted at index 0, so the last
     * element is the first one evicted by createDownloadJob.
     */
    private ArrayList<AccoModel> downloadedAccos = new ArrayList<>();
    private ArrayList<AccoModel> downloadingAccos = new ArrayList<>();

    private AccoLocalManager() {
        loadLocalAccos();
    }

    /**
     * Splits the saved models by whether their audio file exists on disk: present goes to
     * downloadedAccos with job status 3, absent to downloadingAccos with status 0. Saved order is
     * kept within each list. A model already in its list is skipped before its job is registered,
     * so the first job for that model stays.
     */
    private void loadLocalAccos() {
        AccompanyListModel localAccoList = DataConverter.readObject(DataConverter.getAccompanyListPath(),
                AccompanyListModel.class);
        if (localAccoList != null
                && !CollectionUtils.isEmpty(localAccoList.results)) {
            for (AccoModel accoModel : localAccoList.results) {
                AccoDownloadJob tmpJob = new AccoDownloadJob(accoModel);
                boolean isAccoHasAudioData = AccoFileUtils.isAudioDownloaded(accoModel);
                tmpJob.setStatus(isAccoHasAudioData ? 3 : 0);

                if (isAccoHasAudioData) {
                    if (downloadedAccos.contains(accoModel))
                        continue;
                    downloadedAccos.add(accoModel);
                } else {
                    if (downloadingAccos.contains(accoModel))
                        continue;
                    downloadingAccos.add(accoModel);
                }
                jobsByTrackId.put(accoModel.track.id, tmpJob);
            }
        }
    }

    /**
     * Returns the live list itself, so a caller's changes alter this manager's state.
     */
    public ArrayList<AccoModel> getDownloadedAccos() {
        return downloadedAccos;
    }

    /**
     * Puts the job's model at the front of downloadedAccos unless it is already somewhere in that
     * list, drops it from downloadingAccos, then persists and notifies. A null job is ignored.
     */
    public void addDownloadedJob(AccoDownloadJob job) {
        if(null == job) return;
        AccompanyListModel listModel = new AccompanyListModel();
        if (!downloadedAccos.contains(job.getModel())) {
            downloadedAccos.add(0, job.getModel());
        }
        downloadingAccos.remove(job.getModel());

        ArrayList<AccoModel> results = new ArrayList<>();
        results.addAll(downloadingAccos);
        results.addAll(downloadedAccos);
        listModel.results = results;
        DataConverter.writeObject(DataConverter.getAccompanyListPath(), listModel);
        //发送下载完成通知消息 更新界面
        MessageDispatcher.getInstance().postMessage(3007, 0, 0, null);
    }

    /**
     * Acts only on downloaded models; other models are left alone. Unlike the other mutators it
     * posts no message.
     */
    public void moveAccoToFront(AccoModel model) {
        if (downloadedAccos.contains(model)) {
            downloadedAccos.remove(model);
            downloadedAccos.add(0, model);

            AccompanyListModel listModel = new AccompanyListModel();
            ArrayList<AccoModel> results = new ArrayList<>();
            results.addAll(downloadingAccos);
            results.addAll(downloadedAccos);
            listModel.results = results;
            DataConverter.writeObject(DataConverter.getAccompanyListPath(), listModel);
        }
    }

    public void removeAcco(AccoModel model) {
        if (null != model) {
            // The job is stopped and deleted before the model leaves the map, because
            // cancelAccoJob finds the job by track id.
            cancelAccoJob(model);
        }else {
            return;
        }
        AccompanyListModel listModel = new AccompanyListModel();
        downloadedAccos.remove(model);
        downloadingAccos.remove(model);
        jobsByTrackId.remove(model.track.id);

        ArrayList<AccoModel> results = new ArrayList<>();
        results.addAll(downloadingAccos);
        results.addAll(downloadedAccos);
        listModel.results = results;
        DataConverter.writeObject(DataConverter.getAccompanyListPath(), listModel);
        //发送删除本地acco文件的通知消息 更新界面
        MessageDispatcher.getInstance().postMessage(3008, 0, 0, model.track.id);
    }

    /**
     * Models failing AccoFileUtils.isValidModel are skipped, so their jobs are left running.
     */
    private void cancelAccoJob(AccoModel model) {
        if (AccoFileUtils.isValidModel(model)) {
            AccoDownloadJob job = jobsByTrackId.get(model.track.id);
            if (job != null) {
                job.stop();
                job.delete();
            }
        }
    }

    public AccoDownloadJob getJob(int id) {
        return jobsByTrackId.get(id);
    }

    /**
     * Counts downloading models whose job has status 2; models with a null track or no job are
     * skipped.
     */
    private int countDownloading() {
        int size = downloadingAccos.size();
        int counter = 0;
        for (int i =0 ; i < size ; i++) {
            AccoModel model = downloadingAccos.get(i);
            if (null == model || model.track == null) {
                continue;
            }
            AccoDownloadJob job = jobsByTrackId.get(model.track.id);
            if (job != null && job.getStatus() == 2) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Returns null for an invalid model, or with a toast when five jobs already have status 2.
     * Otherwise adds the model to downloadingAccos once, creates a fresh job that replaces any
     * earlier one for the track, and posts a refresh message.
     */
    public AccoDownloadJob createDownloadJob(AccoModel accoModel) {
        AccoDownloadJob job = null;
        if (!AccoFileUtils.isValidModel(accoModel)) {
            return job;
        }
        if (countDownloading() >= 5) {
            ToastUtil.show(AppContexts.getString(R.string.acco_download_max));
        } else {
            if (!downloadingAccos.contains(accoModel)) {
                downloadingAccos.add(accoModel);
            }

            job = new AccoDownloadJob(accoModel);

            // Bounds the map: at 100 or more jobs the last downloaded model is evicted and its job
            // cancelled. E.g. with 100 jobs and downloaded [A, B, C], C's job is stopped, deleted
            // and unmapped, leaving 99 before the new job is put. With no downloaded models
            // nothing is evicted.
            if (jobsByTrackId.size() >= 100) {
                int size = downloadedAccos.size();
                if (size > 0) {
                    AccoModel toBeDeletedModel = downloadedAccos.remove(size-1);
                    if (null != toBeDeletedModel && null != toBeDeletedModel.track) {
                        cancelAccoJob(toBeDeletedModel);
                        jobsByTrackId.remove(toBeDeletedModel.track.id);
                    }
                }
            }

            jobsByTrackId.put(accoModel.track.id, job);
            //刷新正在下载列表
            MessageDispatcher.getInstance().postMessage(3012, 0, 0, null);
        }
        return job;
    }


}
