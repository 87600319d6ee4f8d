package cn.xiaoneng.uiapi;

/**
 * Stand-in for the Xiaoneng (Ntalker) customer-service chat SDK (no registry serves it): only
 * the session's logout, which has no chat session to end here.
 */
public final class Ntalker {
    private static final Ntalker INSTANCE = new Ntalker();

    private Ntalker() {
    }

    public static Ntalker getInstance() {
        return INSTANCE;
    }

    public int logout() {
        return 0;
    }
}
