package com.quavatro.cyvozo.business.user.visitor.aspect;

/**
 * The visitor check of the list items' clicks: the same advice as VisitorAspect (a visitor's click
 * opens login instead of running the handler).
 */
public class OnClickAspect extends VisitorAspect {

    private static final OnClickAspect INSTANCE = new OnClickAspect();

    public static OnClickAspect aspectOf() {
        return INSTANCE;
    }
}
