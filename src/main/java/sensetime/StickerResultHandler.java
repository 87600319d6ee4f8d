/*
 * Translates raw sticker callbacks into StickerEventListener events. Failed init and failed
 * selection become errors with codes 100 and 300, successful selection becomes a load event, a
 * change in the reported action becomes a trigger, and render status changes become start and end
 * pairs. Two fields carry state across calls: the last action and whether an action is rendering.
 * With no listener set, events are dropped and that state is left unchanged.
 */
package sensetime;

import com.sensetime.stmobile.STMobileStickerNative;

import sensetime.util.STLog;

public class StickerResultHandler implements StickerCallback {

    private StickerEventListener stickerListener = null;
    /**
     * Starts at -1 so the first reported action fires a trigger unless it is also -1.
     */
    private long lastAction = -1;
    /**
     * True between an onActionStart and its matching onActionEnd.
     */
    private boolean actionRendering = false;

    public void setStickerListener(StickerEventListener listener) {
        this.stickerListener = listener;
    }

    @Override
    public void onStickerInit(int sticker, String module, int result) {

        // Any nonzero result reports an error with an empty path and code 100; a result of 0
        // reports nothing.
        if (result != 0 ) {
            if (stickerListener != null) {
                stickerListener.onStickerError(sticker,"",100);
            }
        }
    }

    @Override
    public void onActionRender(int sticker, String path, String module, long action, int handCount, STMobileStickerNative.RenderStatus renderStatus) {
        if (stickerListener != null ) {
            // Starting needs at least one hand, no render in progress and a begin status, but
            // ending needs only a no-rendering status. For example, begin with handCount 2 starts,
            // a repeated begin is ignored, and then no-rendering ends.
            if (handCount > 0 && !actionRendering
                    && renderStatus == STMobileStickerNative.RenderStatus.ST_MATERIAL_BEGIN_RENDER) {
                actionRendering = true;
                stickerListener.onActionStart(sticker, path, action);
                STLog.d("Action render start!!");
            } else if (actionRendering
                    && renderStatus == STMobileStickerNative.RenderStatus.ST_MATERIAL_NO_RENDERING){
                actionRendering = false;
                stickerListener.onActionEnd(sticker, path, action);
                STLog.d("Action render end!!!");
            }
        }
    }

    @Override
    public void onStickerSelected(int sticker, String path, int result) {
        if (stickerListener != null) {
            // Only 0 and the listed negatives produce events; other values such as -1, -10 through
            // -12 or -24 are ignored.
            switch (result) {
                case 0:
                    stickerListener.onStickerLoaded(sticker, path);
                    break;
                case -2:
                case -3:
                case -4:
                case -5:
                case -6:
                case -7:
                case -8:
                case -9:
                case -13:
                case -14:
                case -15:
                case -16:
                case -17:
                case -18:
                case -19:
                case -20:
                case -21:
                case -22:
                case -23:
                case -25:
                case -26:
                case -27:
                    stickerListener.onStickerError(sticker, path, 300);
                    break;
            }
        }
    }

    @Override
    public void onStickerAction(int sticker, String actionPath, long handAction) {
        if (stickerListener != null) {
            // Suppresses repeats: actions 5, 5, 7 fire twice, for 5 and then 7.
            if (lastAction != handAction) {
                lastAction = handAction;
                stickerListener.onStickerTriggered(sticker, actionPath, lastAction);
            }
        }

    }

    @Override
    public void onInitResult(String key, int result) {

    }

    @Override
    public void onBeautifyResult(int result) {

    }

    @Override
    public void onFilterError(String key, int result) {

    }

    @Override
    public void onFilterStrength(String category, float strength) {

    }

    @Override
    public void onHumanActionError(String key, int result) {

    }

    /**
     * Implemented by the caller to receive the translated events.
     */
    public interface StickerEventListener {
        void onStickerLoaded(int sticker, String path);
        void onStickerError(int sticker, String path, int errorCode);
        void onStickerTriggered(int sticker, String path, long action);
        void onActionStart(int sticker, String path, long action);
        void onActionEnd(int sticker, String path, long action);
    }
}
