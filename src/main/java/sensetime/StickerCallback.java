/*
 * Receives sticker lifecycle events (init, action, render status, selection) and result codes from
 * init, beautify, filter and human-action setup, with results passed as plain ints.
 */
package sensetime;

import com.sensetime.stmobile.STMobileStickerNative;

public interface StickerCallback {
    void onStickerInit(int sticker, String module, int result);
    void onStickerAction(int sticker, String module, long action);
    /**
     * handCount and renderStatus let an implementation tell when an action's rendering begins and
     * ends.
     */
    void onActionRender(int sticker, String path, String module, long action, int handCount, STMobileStickerNative.RenderStatus renderStatus);
    void onStickerSelected(int sticker, String path, int result);


    void onInitResult(String key, int result);
    void onBeautifyResult(int result);
    void onFilterError(String key, int result);
    void onFilterStrength(String category, float strength);
    void onHumanActionError(String key, int result);
}
