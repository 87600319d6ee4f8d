/*
 * Callback contract through which the effect wrapper reports native init result codes, per-frame
 * beautify and filter results, detected hand actions and sticker render events; the wrapper treats
 * result 0 as success.
 */
package sensetime;

import com.sensetime.stmobile.STMobileStickerNative;

interface RenderListener {

	void onBeautifyInited(String message, int result);

	void onFilterInited(String message, int result);

	void onBeautifyProcessed(int processResult);

	void onHumanActionInitError(String message, int result);

	void onStickerInited(int flag, String message, int result);

	void onStickerChanged(int flag, String message, int result);

	void onHandActionDetected(int flag, String materialPath, long action);

	void onStickerRendered(int flag, String message, String materialId, long action,
			int handCount, STMobileStickerNative.RenderStatus status);

    void onFilterProcessed(String filterName,float strength);

}
