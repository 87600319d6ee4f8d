/*
 * Static helpers that hide or show the soft keyboard through the system InputMethodManager. Hiding
 * needs a window token, which is taken from the activity's focused view, passed in directly or
 * read from an EditText. Showing first makes an EditText focusable and focused. All variants
 * except the EditText hide catch and print exceptions, and hideSoftInput and
 * hideSoftInputFromWindow forward to the matching hideKeyboard overloads.
 */
package com.quavatro.cyvozo.common.helper;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class KeyboardUtils {

	public static void hideKeyboard(Activity act){
		try {
			if(null != act){
				View view =act.getCurrentFocus();
				// With no focused view there is no window token to hide from, so nothing happens.
				if(null != view){
					InputMethodManager inputMethodManager = 	(InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
					// HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED, as showKeyboard
					// does, on screen; the other hide variants pass 0 and hide it regardless.
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
			  ThrowableExtension.printStackTrace(e);
		}
	}
	
	public static void hideKeyboard(Activity act,IBinder token){
		try {
			InputMethodManager inputMethodManager = 	(InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(token, 0);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
    
	/**
	 * 输入框不是焦点也可以这种形式去把键盘隐藏
	 * @param token
	 * @param context
	 */
    public static void hideKeyboard(IBinder token,Context context) {
		try { 
			InputMethodManager inputMethodManager = 	(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(token, 0);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
    
	/**
	 * 隐藏输入框的键盘
	 * @param view
	 * @param ctx
	 */
    public static void hideKeyboard(EditText view,Context ctx)  
    {  
      InputMethodManager imm = (InputMethodManager)ctx  
           .getSystemService(Context.INPUT_METHOD_SERVICE);  
      
      // This is the only null guard in this variant; unlike the others it does not catch
      // exceptions.
      if (imm != null)  
      {  
           imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
      }  
    }
    
    /**
     * 让输入框获得焦点并弹出键盘
     * @param ctx
     * @param et
     */
    public static boolean showKeyboard(Context ctx, EditText et) {
        try {
        	et.setFocusable(true);  
			et.setFocusableInTouchMode(true);
			// Focus must be on the field before showSoftInput, which targets the view that should
			// receive input.
			et.requestFocus();
            //弹出键盘
            InputMethodManager m = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Returns the manager's own result; any exception along the way gives false.
            return m.showSoftInput(et, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        
        return false;
    }

    /**
     * The same as hideKeyboard(Activity, IBinder).
     */
    public static void hideSoftInput(Activity act, IBinder token) {
        hideKeyboard(act, token);
    }

    /**
     * The same as hideKeyboard(IBinder, Context).
     */
    public static void hideSoftInputFromWindow(IBinder token, Context context) {
        hideKeyboard(token, context);
    }
}
