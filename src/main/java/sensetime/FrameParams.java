/*
 * Mutable holder for camera frame parameters: frame size, format, orientation, preview size and a
 * front-camera flag, all kept in public fields.
 */
package sensetime;

public class FrameParams {
    public int width;
    public int height;
    public int format;
    public int orientation;
    public int previewWidth;
    public int previewHeight;

    public FrameParams() {
    }

    /**
     * The rotation argument is stored in orientation; frontCamera is not set here and stays false.
     */
    public FrameParams(int width, int height, int format, int rotation, int previewWidth, int previewHeight) {
        this.width = width;
        this.height =height;
        this.format = format;
        this.orientation = rotation;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    public boolean frontCamera;
}
