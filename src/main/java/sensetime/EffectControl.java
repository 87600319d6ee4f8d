/*
 * Declares the client-side control surface for camera effects: choosing face and hand stickers by
 * path, setting beautify parameters and the tracking model path, registering a sticker callback,
 * and toggling render, camera-effect and open flags. It extends ISuperClientProxy. The nested
 * adapter gives every method declared here an empty body, so a subclass overrides only the calls
 * it needs.
 */
package sensetime;

import com.quavatro.meelivevideo.thirdparty.ISuperClientProxy;

public interface EffectControl extends ISuperClientProxy {
    /**
     * 设置动画控制事件监听
     * @param callback
     */
    void setStickerCallback(StickerCallback callback);

    void selectFaceSticker(String stickerPath);
    void selectHandSticker(String stickerPath);
    void setBeautifyParam(int paramType, float paramValue);
    void setTrackModelPath(String trackModelPath);
    void setRenderSupport(boolean support);
    /**
     * Abstract, so it cannot be created directly and any methods inherited from ISuperClientProxy
     * are left for subclasses.
     */
    abstract class EffectControlAdapter implements EffectControl {
        @Override
        public void selectFaceSticker(String stickerPath) {
        }

        @Override
        public void selectHandSticker(String stickerPath) {
        }

        @Override
        public void setBeautifyParam(int paramType, float paramValue) {
        }

        @Override
        public void setStickerCallback(StickerCallback callback) {

        }

        @Override
        public void setTrackModelPath(String trackModelPath) {

        }

        @Override
        public void setRenderSupport(boolean support) {

        }

        @Override
        public void setCameraEffectSupport(boolean support) {
        }

        @Override
        public void setEffectOpened(boolean open) {

        }

        @Override
        public boolean isEffectEnabled() {
            // An adapter that does not override this reports effects as not enabled.
            return false;
        }

        @Override
        public boolean isEffectSupported() {
            // An adapter that does not override this reports effects as not supported.
            return false;
        }
    }
    void setCameraEffectSupport(boolean support);
    boolean isEffectEnabled();
    boolean isEffectSupported();
    void setEffectOpened(boolean open);
}
