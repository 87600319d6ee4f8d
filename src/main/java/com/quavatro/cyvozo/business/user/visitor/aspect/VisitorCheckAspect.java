package com.quavatro.cyvozo.business.user.visitor.aspect;

/**
 * The visitor check of the handlers marked with VisitorCheck, as woven into the room's dialogs:
 * the same advice as VisitorAspect.
 */
public class VisitorCheckAspect extends VisitorAspect {

    private static final VisitorCheckAspect INSTANCE = new VisitorCheckAspect();

    public static VisitorCheckAspect aspectOf() {
        return INSTANCE;
    }
}
