/*
 * Builds and shows the InkeDialog prompts for the share-code and push flows. These are a
 * two-button room prompt that can leave the current room before entering the new one, a
 * single-button error notice, and a live-ended prompt that opens the creator's home. Two private
 * builders set title, content, button texts and listener, then call show and swallow any exception
 * it throws. When the current room is left first, room entry is posted on a shared main-thread
 * Handler with a one-second delay.
 */
package com.quavatro.cyvozo.business.inkecommand;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.ui.LivePushActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.InkeDialog;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.route.DMGT;

class InkeCommandDialogs {


    /**
     * Bound to the main looper, so the delayed room entry runs on the UI thread whichever thread
     * built the dialog.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns null only for a null context; a dialog whose show threw is still returned, so
     * callers can attach listeners to it.
     */
    private static InkeDialog createDialog(final Context context, String title, String content, String left, String right, InkeDialog.OnDialogButtonClickListener listener) {
        if (context == null) {
            return null;
        }
        InkeDialog dialog = new InkeDialog(context);
        dialog.setDialogTitle(title);
        dialog.setContent(content);
        dialog.setLeftBtnText(left);
        dialog.setRightBtnText(right);
        dialog.setOnBtnClickListener(listener);
        try {
            // An exception from show is printed and ignored, leaving a dialog object that was
            // never displayed.
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }
        return dialog;
    }

    /**
     * Single-button variant that returns nothing; only the right button text is set before
     * setSingleButtonStyle.
     */
    private static void showDialog(final Context context, String title, String content, String right, InkeDialog.OnDialogButtonClickListener listener) {
        if (context == null) {
            return;
        }
        InkeDialog dialog = new InkeDialog(context);
        dialog.setDialogTitle(title);
        dialog.setContent(content);
        dialog.setRightBtnText(right);
        dialog.setOnBtnClickListener(listener);
        dialog.setSingleButtonStyle();
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * from "push" uses the generic tip title and the "push" entry source; any other value uses the
     * secret-code title and "inpwd". isFromRoom decides whether the current room is left first.
     */
    static void showLiveRoomDialog(final Context context, final String content, final LiveModel liveModel, boolean isFromRoom, final String from) {
        Logger.infoRecord(true, "[InkeCommandUIHelper] gotoLiveRoomDialog", context, content, liveModel.id, isFromRoom, from);
        InkeDialog dialog;
        if ("push".equals(from)) {
            String title = context.getResources().getString(R.string.global_tip);
            dialog = createDialog(context,
                    title,
                    content,
                    context.getResources().getString(R.string.global_cancel),
                    context.getResources().getString(R.string.immedia_look),
                    new InkeDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onLeftClick(InkeDialog dialog1) {
                            // Cancel checks the context type before casting, so any context is
                            // accepted.
                            CyvoZoBaseActivity activity = context instanceof CyvoZoBaseActivity ? (CyvoZoBaseActivity) context : null;
                            // Only a LivePushActivity is finished on cancel; other activities stay
                            // open.
                            if(activity instanceof LivePushActivity) {
                                activity.finish();
                            }
                            dialog1.cancel();
                        }

                        @Override
                        public void onRightClick(InkeDialog dialog1) {
                            // The dialog is cancelled before navigation, and cancelling also fires
                            // the dismiss listener set below.
                            dialog1.cancel();
                            // When the context is not a CyvoZoBaseActivity, the room is entered at
                            // once even if isFromRoom is true.
                            if (isFromRoom && context instanceof CyvoZoBaseActivity) {
                                CyvoZoBaseActivity activity = (CyvoZoBaseActivity) context;
                                if (activity instanceof RoomActivity) {
                                    // A RoomActivity is told through MessageDispatcher code 3026
                                    // and stays alive; a LivePushActivity gets the same dispatch
                                    // and is then finished.
                                    MessageDispatcher.getInstance().dispatch(3026, 0, 0, null);
                                } else if (activity instanceof LivePushActivity) {
                                    MessageDispatcher.getInstance().dispatch(3026, 0, 0, null);
                                    activity.finish();
                                }
                                // Entry waits 1000 ms after the current room is dispatched or
                                // finished; the Runnable holds the context until it runs.
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DMGT.enterLiveRoom(context, liveModel, "push", 0);
                                    }
                                }, 1000);
                            } else {
                                DMGT.enterLiveRoom(context, liveModel, "push", 0);
                            }
                        }
                    });
        } else {
            String title = context.getResources().getString(R.string.inke_secretcode);
            dialog = createDialog(context,
                    title,
                    content,
                    context.getResources().getString(R.string.global_cancel),
                    context.getResources().getString(R.string.immedia_look),
                    new InkeDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onLeftClick(InkeDialog dialog1) {
                            CyvoZoBaseActivity activity = context instanceof CyvoZoBaseActivity ? (CyvoZoBaseActivity) context : null;
                            if(activity instanceof LivePushActivity) {
                                activity.finish();
                            }
                            dialog1.cancel();
                        }

                        @Override
                        public void onRightClick(InkeDialog dialog1) {
                            dialog1.cancel();
                            if (isFromRoom && context instanceof CyvoZoBaseActivity) {
                                CyvoZoBaseActivity activity = (CyvoZoBaseActivity) context;
                                // Same as the push branch, except that a LivePushActivity is
                                // finished without the 3026 dispatch and entry uses source
                                // "inpwd".
                                if (activity instanceof RoomActivity) {
                                    MessageDispatcher.getInstance().dispatch(3026, 0, 0, null);
                                } else if (activity instanceof LivePushActivity) {
                                    activity.finish();
                                }
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DMGT.enterLiveRoom(context, liveModel, "inpwd", 0);
                                    }
                                }, 1000);
                            } else {
                                DMGT.enterLiveRoom(context, liveModel, "inpwd", 0);
                            }
                        }
                    });
        }
        // Any dismissal, including the cancel calls in the button handlers, finishes the host when
        // it is a LivePushActivity.
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                    if (context instanceof CyvoZoBaseActivity) {
                        CyvoZoBaseActivity activity = (CyvoZoBaseActivity) context;
                        if(activity instanceof LivePushActivity) {
                            activity.finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Single-button notice with the secret-code title and error text; either button only
     * dismisses.
     */
    static void showErrorDialog(final Context context) {
        Logger.infoRecord(true, "[InkeCommandUIHelper] show error dialog: ", context);
        String title = context.getResources().getString(R.string.inke_secretcode);
        String errorCode = context.getResources().getString(R.string.inke_errorcode);
        showDialog(context,
                title,
                errorCode,
                "知道了",
                new InkeDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onLeftClick(InkeDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(InkeDialog dialog) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * The right button cancels and opens the creator's home by id; the left only dismisses. The
     * returned dialog is not kept, so no dismiss listener is attached.
     */
    static void showLiveEndDialog(final Context context, final LiveModel liveModel) {
        Logger.infoRecord(true, "[InkeCommandUIHelper] show live end dialog: ", context, liveModel);
        createDialog(context, "提示", InkeCommand.buildLiveEndMessage(liveModel),
                context.getString(R.string.global_cancel),
                "去主页",
                new InkeDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onLeftClick(InkeDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(InkeDialog dialog) {
                        dialog.cancel();
                        DMGT.openOtherUserHome(context, liveModel.creator.id);
                    }
                });

    }
}
