/*
 * Wraps one string that is set at construction and can only be read through getCheckButton.
 */
package com.quavatro.cyvozo.mechanism.event;

public class CheckButtonEvent  {
    private String checkButton;
    public CheckButtonEvent(String checkButton) {
       this.checkButton=checkButton;
    }
    public String getCheckButton(){
        return checkButton;
    }

}
