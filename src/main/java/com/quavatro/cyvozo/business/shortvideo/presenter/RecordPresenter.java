/*
 * Holds recording state, the chosen music and an offset in a MusicStateImpl and passes reads and
 * writes straight through. Construction also asks RecordResourceManager to load its config and
 * runs the storage check.
 */
package com.quavatro.cyvozo.business.shortvideo.presenter;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.helper.StorageUtils2;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.shortvideo.model.MusicState;
import com.quavatro.cyvozo.business.shortvideo.model.MusicStateImpl;

public class RecordPresenter {

    private MusicState recordModel;

    public RecordPresenter() {
        super();
        recordModel = new MusicStateImpl();
        RecordResourceManager.getInstance().loadConfig2();
        checkStorage();
    }

    public void checkStorage() {
        //1.存储空间不足
        if (StorageUtils2.getAvailableSpace() < 50L) {
            ToastUtils.show(ResourceUtils.getString(R.string.short_video_record_not_enough_storage_space));
        }
    }

    public boolean isRecording() {
        return recordModel.isRecording();
    }

    public void setRecording(boolean recording) {
        recordModel.setRecording(recording);
    }

    public void setMusic(ShortVideoMusicModel model) {
        recordModel.setMusic(model);
    }

    public ShortVideoMusicModel getMusic() {
        return recordModel.getMusic();
    }

    public void seek(long offset) {
        recordModel.setOffset(offset);
    }

    /**
     * Returns the offset last set by seek, so seek and getDuration share one stored value.
     */
    public long getDuration() {
        return recordModel.getOffset();
    }


}
