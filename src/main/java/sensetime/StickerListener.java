/*
 * Contract for choosing a sticker and for turning render support on or off, with an adapter whose
 * methods do nothing.
 */
package sensetime;

import com.quavatro.meelivevideo.thirdparty.ISuperClientProxy;

/**
 * 选择礼物，美颜效果回调，等等
 */
public interface StickerListener extends ISuperClientProxy {

	/**
	 * 选择礼物 包含脸部和手势  手摇铃比心等等
	 * @param gestureName 贴纸名字
	 */
	void selectSticker(String gestureName);

    public  void onRenderSupportChanged(boolean supported);

    public boolean isRenderSupported();

    /**
     * Every method is a no-op and isRenderSupported returns false, so subclasses override only
     * what they use.
     */
    static abstract class StickerListenerAdapter implements StickerListener {

        /**
         * 选择礼物 包含脸部和手势  手摇铃比心等等
         * @param stickerName 贴纸名字
         */
       
        @Override
        public void selectSticker(String stickerName) {
        	
        }

        @Override
        public void onRenderSupportChanged(boolean isRenderOk) {

        }

        @Override
        public boolean isRenderSupported(){
            return false;
        }

    }

}
