package com.quavatro.cyvozo.business.user.visitor.manager;

/**
 * Eagerly built single instance. The private constructor stops other instances, and nothing in
 * this class changes count.
 */
public class VisitorManager {
    private int count = 0;
    private static final VisitorManager instance = new VisitorManager();

    private VisitorManager() {
    }

    public static VisitorManager getInstance() {
        return instance;
    }

    public int getCount() {
        return count;
    }

}
