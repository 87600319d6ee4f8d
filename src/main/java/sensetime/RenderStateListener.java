package sensetime;

/** Told when the effect rendering opens (the device supports it) or closes. */
public interface RenderStateListener {
    void onStRenderOpened();

    void onStRenderClosed();
}
