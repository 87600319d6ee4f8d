/*
 * Turns lifecycle calls of the main tab fragments into PageStack pushes and pops through AspectJ
 * after-advice. Each advice method passes its JoinPoint to dispatchPageEvent, which picks the page
 * from the target's type and the action from the intercepted method's name. Creation, page
 * selection or onHiddenChanged(false) pushes a name, and onDestroyView pops. HomeHallFragment and
 * RecentFragment names carry the current tab key, and each record replaces the stack's String
 * entry, so the summary shows the latest tab.
 */
package com.quavatro.cyvozo.mechanism.pagestack;

import com.quavatro.cyvozo.business.main.discovery.DiscoveryFragment;
import com.quavatro.cyvozo.business.main.ui.fragment.HomeHallFragment;
import com.quavatro.cyvozo.business.main.ui.fragment.RecentFragment;
import com.quavatro.cyvozo.business.user.account.ui.MyFragment;
import com.quavatro.cyvozo.business.user.follow.ui.fragment.MainFollowFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class PageStackAspect {

    /**
     * Keeps the failure from initAspect so getInstance can report why no instance exists.
     */
    private static Throwable initError;
    static {
        // Runs when the class loads, so the instance exists before any advice fires; a failure is
        // stored, not thrown.
        try {
            PageStackAspect.initAspect();
        } catch (Throwable e) {
            initError = e;
        }
    }

    /**
     * Set by initAspect in the static block above.
     */
    public static PageStackAspect instance;

    public static PageStackAspect getInstance() {

        if(instance == null) {
            // Thrown with the stored init error as its cause when static setup failed.
            throw new NoAspectBoundException("com.quavatro.cyvozo.mechanism.aspect.PageStackAspect", initError);
        }
        return instance;
    }

    private static void initAspect() {
        instance = new PageStackAspect();
    }

    /**
     * After-advice also runs when the method exits by throwing, so a push can follow a call that
     * failed.
     */
    @After("execution(* com.quavatro.cyvozo..HomeHallFragment.onActivityCreated(..))")
    public void onHomeHallActivityCreated(JoinPoint point) {
        this.dispatchPageEvent(point);
    }

    /**
     * Here the target is expected to be a HomeHallFragment.PageChangeListener, from which
     * dispatchPageEvent gets the fragment whose tab is recorded.
     */
    @After("execution(* com.quavatro.cyvozo..HomeHallFragment..onPageSelected(..))")
    public void onHomeHallPageSelected(JoinPoint point) {
        this.dispatchPageEvent(point);
    }

    @After("execution(* com.quavatro.cyvozo..HomeHallFragment.changeTabHostData(..))")
    public void onHomeHallTabChanged(JoinPoint point) {
        this.dispatchPageEvent(point);
    }

    @After("execution(* com.quavatro.cyvozo..HomeHallFragment.onHiddenChanged(..))")
    public void onHomeHallHiddenChanged(JoinPoint point) {
        this.dispatchPageEvent(point);
    }

    @After("execution(* com.quavatro.cyvozo..HomeHallFragment.onDestroyView(..))")
    public void onHomeHallDestroyView(JoinPoint point) {
        this.dispatchPageEvent(point);
    }



    /**
     * For this page and the other pages without tabs, the event goes through recordFragment with
     * the bare class name.
     */
    @After("execution(* com.quavatro.cyvozo..MyFragment.onCreateView(..))")
    public void onMyCreateView(JoinPoint point) {
        this.dispatchPageEvent(point);
    }

    @After("execution(* com.quavatro.cyvozo..MyFragment.onHiddenChanged(..))")
    public void onMyHiddenChanged(JoinPoint point) {
        this.dispatchPageEvent(point);
    }

    @After("execution(* com.quavatro.cyvozo..MyFragment.onDestroyView(..))")
    public void onMyDestroyView(JoinPoint point) {
        this.dispatchPageEvent(point);
    }

    @After("execution(* com.quavatro.cyvozo..DiscoveryFragment.onCreateView(..))")
    public void onDiscoveryCreateView(JoinPoint point) {
        this.dispatchPageEvent(point);
    }

    @After("execution(* com.quavatro.cyvozo..DiscoveryFragment.onHiddenChanged(..))")
    public void onDiscoveryHiddenChanged(JoinPoint point) {
        this.dispatchPageEvent(point);
    }

    @After("execution(* com.quavatro.cyvozo..DiscoveryFragment.onDestroyView(..))")
    public void onDiscoveryDestroyView(JoinPoint point) {
        this.dispatchPageEvent(point);
    }

    @After("execution(* com.quavatro.cyvozo..MainFollowFragment.onCreateView(..))")
    public void onFollowCreateView(JoinPoint point) {
        this.dispatchPageEvent(point);
    }

    /**
     * Recent pages are pushed with their tab key, in the same way as HomeHallFragment.
     */
    @After("execution(* com.quavatro.cyvozo..RecentFragment.onActivityCreated(..))")
    public void onRecentActivityCreated(JoinPoint point) {
        this.dispatchPageEvent(point);
    }

    @After("execution(* com.quavatro.cyvozo..RecentFragment.onHiddenChanged(..))")
    public void onRecentHiddenChanged(JoinPoint point) {
        this.dispatchPageEvent(point);
    }

    @After("execution(* com.quavatro.cyvozo..RecentFragment.onDestroyView(..))")
    public void onRecentDestroyView(JoinPoint point) {
        this.dispatchPageEvent(point);
    }


    private void dispatchPageEvent(JoinPoint point) {

        // A static method has no target, so such join points are ignored.
        Object target = point.getTarget();
        if (target != null) {
            // The cast holds because every pointcut here is an execution of a method.
            MethodSignature sign = (MethodSignature)point.getSignature();
            String triggerMethod = sign.getName();

            // HomeHallFragment is checked first; the later branches are chosen by instanceof.
            if (this.isHomeHallFragment(target)) {
                if ("onActivityCreated".equals(triggerMethod)) {
                    this.recordHomeHall((HomeHallFragment)target);
                } else if ("onHiddenChanged".equals(triggerMethod)) {
                    Object[] args = point.getArgs();
                    if (args != null && args.length > 0) {
                        // This is onHiddenChanged's hidden flag; false means the fragment is being
                        // shown, so it is recorded again and becomes the stack's current String
                        // entry.
                        Boolean param = (Boolean) args[0];
                        if (!param) {
                            this.recordHomeHall((HomeHallFragment)target);
                        }
                    }
                } else if ("onDestroyView".equals(triggerMethod)) {
                    // For non-Activity pages PageStack.pop ignores the string's value and removes
                    // the latest String entry.
                    PageStack.getInstance().pop("HomeHallFragment");
                } else if ("onPageSelected".equals(triggerMethod)) {
                    HomeHallFragment hhf = ((HomeHallFragment.PageChangeListener) target).getHallFragment();
                    this.recordHomeHall(hhf);
                }
            } else if (this.isMyFragment(target)) {
                this.recordFragment(point, triggerMethod, "MyFragment");
            } else if (this.isDiscoveryFragment(target)) {
                this.recordFragment(point, triggerMethod, "DiscoveryFragment");
            } else if (this.isMainFollowFragment(target)) {
                this.recordFragment(point, triggerMethod, "MainFollowFragment");
            } else if (this.isRecentFragment(target)) {
                if ("onActivityCreated".equals(triggerMethod)) {
                    this.recordRecent(target);
                } else if ("onHiddenChanged".equals(triggerMethod)) {
                    Object[] args = point.getArgs();
                    if (args != null && args.length > 0) {
                        Boolean param = (Boolean) args[0];
                        if (!param) {
                            this.recordRecent(target);
                        }
                    }
                } else if ("onDestroyView".equals(triggerMethod)) {
                    PageStack.getInstance().pop("HomeHallFragment");
                } else if ("onPageSelected".equals(triggerMethod)) {
                    this.recordRecent(target);
                }
            }
        }
    }

    private boolean isMyFragment(Object target) {
        return target instanceof MyFragment;
    }

    private boolean isDiscoveryFragment(Object target) {
        return target instanceof DiscoveryFragment;
    }

    private boolean isMainFollowFragment(Object target) {
        return target instanceof MainFollowFragment;
    }

    private boolean isRecentFragment(Object target) {
        return target instanceof RecentFragment;
    }


    private boolean isHomeHallFragment(Object target) {
        // Also accepts the page listener, so onPageSelected join points reach the HomeHall branch.
        return target instanceof HomeHallFragment || target instanceof HomeHallFragment.PageChangeListener;
    }

    private void recordHomeHall(HomeHallFragment hhf) {
        String tabKey = hhf.getCurrentTabKey();
        // Example: tab key "hot" gives HomeHallFragment(hot), replacing whatever String entry
        // PageStack held.
        PageStack.getInstance().push("HomeHallFragment(" + tabKey + ")");

    }

    private void recordRecent(Object target) {
        RecentFragment hhf = (RecentFragment) target;
        String tabKey = hhf.getCurrentTabKey();
        // Relies on dispatchPageEvent having checked isRecentFragment before this cast.
        PageStack.getInstance().push("RecentFragment(" + tabKey + ")");

    }


    /**
     * Used by pages without tabs: onCreateView and onHiddenChanged(false) push pageName,
     * onDestroyView pops, and any other method name is ignored.
     */
    private void recordFragment(JoinPoint jp, String triggerMethod, String pageName) {

        if ("onCreateView".equals(triggerMethod)) {
            PageStack.getInstance().push(pageName);
        } else if ("onHiddenChanged".equals(triggerMethod)) {
            Object[] args = jp.getArgs();
            if (args != null && args.length > 0) {
                Boolean param = (Boolean) args[0];
                if (!param) {
                    PageStack.getInstance().push(pageName);
                }
            }
        } else if ("onDestroyView".equals(triggerMethod)) {

            PageStack.getInstance().pop(pageName);
        }

    }
}
