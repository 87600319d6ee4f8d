package com.quavatro.cyvozo.business.main.update;

import com.quavatro.cyvozo.business.main.update.entity.UpdateModel;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The update check's answer: mode 2 asks the user and counts installs, mode 4 downloads quietly
 * first, and no upgrade means the installed version is the newest.
 */
public class UpdateModelTest {

    private static UpdateModel withMode(int mode) {
        UpdateModel model = new UpdateModel();
        model.upgrade = new UpdateModel.Upgrade();
        model.upgrade.version = "99.0.0";
        model.upgrade.mode = mode;
        return model;
    }

    @Test
    public void modeDecidesForceAndPreDownload() {
        assertTrue(withMode(2).isForce());
        assertFalse(withMode(2).isPreDown());
        assertTrue(withMode(4).isPreDown());
        assertFalse(withMode(4).isForce());
        assertFalse(withMode(1).isForce());
        assertFalse(withMode(1).isPreDown());
    }

    @Test
    public void noUpgradeIsTheNewestAndNeitherForcedNorPreDownloaded() {
        UpdateModel none = new UpdateModel();
        assertTrue(none.isLastest());
        assertFalse(none.isForce());
        assertFalse(none.isPreDown());
    }
}
