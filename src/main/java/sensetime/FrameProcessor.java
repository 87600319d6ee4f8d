package sensetime;

import com.quavatro.meelivevideo.thirdparty.ISuperServerProxy;
import com.sensetime.stmobile.model.STHumanAction;

//提供特效录制服务器端接口
public interface FrameProcessor extends ISuperServerProxy {
    /**
     * 初始化通用之参数，主要是用于相机回掉中的帧数据
     * @param params
     */
    void initParams(FrameParams params);

    /**
     * 初始化通用之OpenGLES Context 相关操作
     * @param params
     */
    void initOpenGlContext(FrameParams params);

    /**
     * 初始化通用 Context，按需创建人体动作检测实例
     * @param params
     */
    void initCommonContext(FrameParams params);

    /**
     * 相机的类型和摄像头的方向角度0/90/180/270
     * @param cameraType
     * @param orientation
     */
    void onCameraInfo(int cameraType, int orientation);

    /**
     * 设置当前特效的动作识别
     * @param enabled true : 使能识别 / false 禁止识别
     */
    void setHumanActionDetect(boolean enabled);

    /**
     * 检查美颜的可用
     * @return true: 可用 / false: 不能用
     */
    boolean isBeautifyReady();

    /**
     * 检查滤镜效果的可用
     * @return true: 可用 / false: 不能用
     */
    boolean isFilterReady();

    /**
     * 处理一帧，textureId 为 -1 时使用帧数据
     * @param input
     * @param textureId
     * @return 输出纹理 id
     */
    int processFrame(byte[] input, int textureId);

    /**
     * 释放特效资源
     */
    void release();

    /**
     * 相机特效回调监听
     * @param callback
     */
    void setRenderCallback(RenderStateListener callback);

    /**
     * Does not implement isFilterReady or setHumanActionDetect, so subclasses must.
     */
    abstract class FrameProcessorAdapter implements FrameProcessor {

        @Override
        public void initParams(FrameParams params) {

        }

        @Override
        public void initOpenGlContext(FrameParams params) {

        }

        @Override
        public void initCommonContext(FrameParams params) {

        }

        @Override
        public void onCameraInfo(int cameraFacing, int cameraOrientation) {

        }

        /**
         * Not declared in FrameProcessor. Callers need the adapter or implementation type to reach
         * it.
         */
        public STHumanAction detectHumanAction(byte[] frameData) {
            return null;
        }

        /**
         * The default returns texture 0 rather than passing the input through.
         */
        @Override
        public int processFrame(byte[] frameData, int texId) {
            return 0;
        }

        @Override
        public void setRenderCallback(RenderStateListener callback) {

        }

        @Override
        public boolean isBeautifyReady() {
            return false;
        }

        @Override
        public void release() {

        }
    }
}
