/*
 * Adapts the phone-bind dialog's click to AspectJ around advice: the constructor stores the
 * dialog, the clicked view and the join point, and run unpacks them and calls the dialog's static
 * click handler.
 */
package com.quavatro.cyvozo.business.shortvideo.phonebind;

import org.aspectj.runtime.internal.AroundClosure;

public class PhoneBindClickClosure extends AroundClosure {
	public PhoneBindClickClosure( Object[] state ){
    	super(state);
   	}

	public Object run( Object[] data ){
    	Object[] state = this.state;
    	Object ret = null;
    	// The indexes must match the array that ShortVideoPhoneBindDialog.onClick builds: dialog,
    	// then view, then join point; run always returns null.
    	ShortVideoPhoneBindDialog outer = (ShortVideoPhoneBindDialog)state[0];
    	android.view.View v = (android.view.View)state[1];
    	org.aspectj.lang.JoinPoint thisJoinPoint = (org.aspectj.lang.JoinPoint)state[2];
    	ShortVideoPhoneBindDialog.handleClick(outer, v,  thisJoinPoint); 
    	return ret; 
    }
}
