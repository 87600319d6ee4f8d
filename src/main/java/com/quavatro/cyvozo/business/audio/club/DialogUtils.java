/*
 * Shows or dismisses a dialog only while its owning Activity is not finishing or destroyed, and
 * catches and logs any exception from show or dismiss. Both methods return the same dialog. The
 * dialog must be non-null, and its context must be a ContextWrapper or the cast throws.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.quavatro.cyvozo.logger.IKLog;

public class DialogUtils {

    
    public static Dialog showDialogSafely(Dialog dialog){

        // Nothing is shown when the dialog is already showing, or when the base context is not an
        // Activity, is finishing or is destroyed.
        if(!dialog.isShowing()) {
            Context context = ((ContextWrapper) (dialog.getContext())).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    // isDestroyed exists only from API 17 onward, so older devices check only
                    // isFinishing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isDestroyed()) {
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return dialog;
    }

    public static Dialog dismissDialogSafely(Dialog dialog){
        // A dialog that is not showing is returned untouched.
        if(dialog.isShowing()){
            Context context = ((ContextWrapper)(dialog.getContext())).getBaseContext();
            if(context instanceof Activity){
                if(!((Activity)context).isFinishing()){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                        if(!((Activity)context).isDestroyed()){
                            try{
                                dialog.dismiss();
                            }catch(Exception e){
                            	IKLog.debug(e.getMessage());
                            }
                        }
                    }else{
                        try{
                            dialog.dismiss();
                        }catch(Exception e){
                        	IKLog.debug(e.getMessage());
                        }
                    }
                }
            }else{
                // Unlike showDialogSafely, a dialog whose base context is not an Activity is still
                // dismissed.
                try{
                    dialog.dismiss();
                }catch(Exception e){
                	IKLog.debug(e.getMessage());
                }
            }
        }

        return dialog;
    }
}
