/*
 * Builds string paths that locate a view inside its window. Both builders first collect the view's
 * ancestors from its parent upward. They then walk that list in reverse, so the path reads
 * top-down, appending each node's simple class name and its index in its own parent. Finally they
 * prefix "//" plus the class name of the view's Context. getXpath stops below the
 * android:id/content view and records list positions in a separate field; getXpathFull keeps every
 * ancestor and adds each node's resource name, with "/" in resource names replaced by "^".
 */
package com.quavatro.cyvozo.autotrack.monitor.biz;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 生成控件的XPath
 * <p>
 */
public class XPathFinder {

    public static final String TAG = "XPathFinder";

    /**
     * collectViews compares each ancestor's full resource name to this value, so it decides where
     * getXpath paths start.
     */
    public static String ANDROID_CONTENT_ID = "android:id/content";

    /**
     * 从控件向上收集v视图
     *
     * @param origin
     * @return View的列表，按照从footView到contentView的顺序
     */
    private static List<ViewParent> collectViews(View origin) {
        if (origin == null) {
            return null;
        }

        // Ancestors are added nearest first; the content view and everything above it are left
        // out, so if the content view is the direct parent the list is empty.
        List<ViewParent> result = new ArrayList<>();
        ViewParent parent = origin.getParent();
        while (parent != null) {
            boolean stop = false; //是否停止
            if (parent instanceof View) {
                View parentView = (View) parent;
                int vid = parentView.getId();
                if (vid != View.NO_ID) {
                    String rname = null;
                    // An id with no resource entry throws here; the error is logged, the name
                    // stays null and the walk goes on.
                    try {
                        rname = parentView.getResources().getResourceName(vid);
                    } catch (Throwable e) {
                        AutoTrackLogger.e(e.toString());
                    }
                    if (ANDROID_CONTENT_ID.equals(rname)) {
                        //判断遇到contentView，退出
                        stop = true;
                    }
                }
            }

            if (stop) {
                break;
            }

            result.add(parent);
            parent = parent.getParent();
        }
        return result;
    }

    /**
     * 从控件向上收集所有视图-包含contentview
     *
     * @param origin
     * @return View的列表，按照从footView到contentView的顺序
     */
    private static List<ViewParent> collectViewsFull(View origin) {
        if (origin == null) {
            return null;
        }

        List<ViewParent> result = new ArrayList<>();
        ViewParent parent = origin.getParent();
        // Unlike collectViews, nothing ends this walk early, so the list runs up to the topmost
        // ViewParent, which need not be a View.
        while (parent != null) {
            result.add(parent);
            parent = parent.getParent();
        }
        return result;
    }

    /**
     * 工具方法：获取控件的xPath路径
     */
    public static String getXpath(View view) {
        if (view == null) return null;

        List<ViewParent> parentViews = collectViews(view);
        // A null or empty list, which covers a view placed directly in the content view, gives no
        // path at all.
        if (parentViews == null || parentViews.isEmpty()) {
            return null;
        } else {
            StringBuilder buff = new StringBuilder();
            int size = parentViews.size();
            // 注意倒序
            // parentViews数组的顺序是： 子->父
            // xpath的顺序： 父->子
            int adapterPosition = -1;
            // adapterPosition stays -1 unless an AdapterView or RecyclerView parent is met;
            // because the walk goes top-down, the innermost such container, seen last, sets the
            // final value.
            for (int i = size - 1; i >= 0; i--) {
                ViewParent node = parentViews.get(i);
                ViewParent nodeParent = node.getParent();
                int pos = 0;
                if (nodeParent != null && nodeParent instanceof ViewGroup) {
                    ViewGroup parentVg = (ViewGroup) nodeParent;
                    pos = parentVg.indexOfChild((View) node);
                }

                // Children of an AdapterView get no [index] because rows are recycled; their
                // position is firstVisiblePosition plus the child index, e.g. first visible 10 and
                // child 3 gives 13.
                if (nodeParent != null && nodeParent instanceof AdapterView) {

                    AdapterView<?> adapterView = (AdapterView<?>) nodeParent;
                    adapterPosition = adapterView.getFirstVisiblePosition() + pos;
                    buff.append("/").append(node.getClass().getSimpleName());
                } else if (nodeParent != null && nodeParent instanceof RecyclerView) {

                    RecyclerView recyclerView = (RecyclerView) nodeParent;
                    if (node instanceof View) {
                        // getChildAdapterPosition is guarded so that any failure is only logged
                        // and the earlier adapterPosition is kept.
                        try {
                            adapterPosition = recyclerView.getChildAdapterPosition((View) node);
                        } catch (Throwable e) {
                            AutoTrackLogger.e(e.toString());
                        }
                    } else {
                        AutoTrackLogger.i("node is not view");
                    }
                    buff.append("/").append(node.getClass().getSimpleName());
                } else {
                    buff.append("/").append(node.getClass().getSimpleName()).append("[").append(pos).append("]");
                }
            }

            // 自身的索引
            ViewParent vp = view.getParent();
            // The view's own segment follows the same three cases as its ancestors, and its parent
            // can also set adapterPosition.
            if (vp != null && vp instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) vp;
                int pos = viewGroup.indexOfChild(view);

                if (vp instanceof AdapterView) {

                    AdapterView<?> adapterView = (AdapterView<?>) vp;
                    adapterPosition = adapterView.getFirstVisiblePosition() + pos;
                    buff.append("/").append(view.getClass().getSimpleName());
                } else if (vp instanceof RecyclerView) {
                    if (view instanceof View) {
                        try {
                            RecyclerView recyclerView = (RecyclerView) vp;
                            adapterPosition = recyclerView.getChildAdapterPosition(view);
                        } catch (Throwable e) {
                            AutoTrackLogger.e(e.toString());
                        }
                    } else {
                        AutoTrackLogger.i("node is not view");
                    }
                    buff.append("/").append(view.getClass().getSimpleName());
                } else {
                    buff.append("/").append(view.getClass().getSimpleName()).append("[").append(pos).append("]");
                }


            } else {
                // 针对直接将view设置为contentView的情况
                buff.append("/").append(view.getClass().getSimpleName());
            }


            String id = "";
            if (!TextUtils.isEmpty(id)) {
                buff.append("|").append(id.replace("/", "^"));
            } else {
                buff.append("|").append("-");
            }

            // 增加 adapter position
            {
                // The adapter position is always written, as -1 when no list container was found.
                buff.append("|").append(adapterPosition);
            }

            String name = getViewResName(view);
            if (!TextUtils.isEmpty(name)) {
                buff.append("@").append(name);
            } else {
                buff.append("@").append("-");
            }

            // 在开头插入所属Context的类名
            Context context = view.getContext();

            // Inserting at index 0 after the path is built puts the Context class first. For a
            // MainActivity in package com.app, with a TextView at index 2 in a LinearLayout at
            // index 0 of the content view, the path reads
            // "//com.app.MainActivity/LinearLayout[0]/TextView[2]", followed by the id slot, "|-1"
            // and "@com.app:id^title" if the TextView's id is title.
            buff.insert(0, "//" + context.getClass().getName());


            return buff.toString();
        }
    }

    /**
     * 工具方法：获取控件的xPath-全
     */
    public static String getXpathFull(View view) {
        if (view == null) return null;

        List<ViewParent> parentViews = collectViewsFull(view);
        if (parentViews == null || parentViews.isEmpty()) {
            return null;
        } else {
            StringBuilder buff = new StringBuilder();
            int size = parentViews.size();
            // 注意倒序
            // parentViews数组的顺序是： 子->父
            // xpath的顺序： 父->子
            for (int i = size - 1; i >= 0; i--) {
                ViewParent node = parentViews.get(i);
                ViewParent nodeParent = node.getParent();
                // 可以采用classname[index]的形式，减少路径长度
                int pos = 0;
                if (nodeParent != null && nodeParent instanceof ViewGroup) {
                    pos = ((ViewGroup) nodeParent).indexOfChild((View) node);
                }
                int vid = -1;
                String name = null;
                if (node instanceof View) {
                    name = getViewResName((View) node);
                }

                // Each ancestor contributes "/Class[index]|-1|name", with "-" when it has no
                // resource name; the index is 0 when its parent is not a ViewGroup.
                buff.append("/").append(node.getClass().getSimpleName() + "[" + pos + "]").append("|" + vid);
                if (!TextUtils.isEmpty(name)) {
                    buff.append("|" + name);
                } else {
                    buff.append("|-");
                }
            }

            // 自身的索引
            ViewParent vp = view.getParent();
            if (vp != null && vp instanceof ViewGroup) {
                int pos = ((ViewGroup) vp).indexOfChild(view);

                // Only the view's own segment carries its real getId(), so a view with NO_ID shows
                // -1 here.
                buff.append("/").append(view.getClass().getSimpleName() + "[" + pos + "]").append("|" + view.getId());
            } else {
                // 针对直接将view设置为contentView的情况
                buff.append("/").append(view.getClass().getSimpleName()).append("|" + view.getId());
            }

            Context context = view.getContext();
            String name = getViewResName(view);
            if (!TextUtils.isEmpty(name)) {
                buff.append("|" + name);
            } else {
                buff.append("|-");
            }
            buff.insert(0, "//" + context.getClass().getName());
            return buff.toString();
        }
    }

    /**
     * Returns "" when the view has no id, when the id has no resource entry, or when the lookup
     * throws; otherwise e.g. "com.app:id/title" becomes "com.app:id^title".
     */
    private static String getViewResName(View view) {
        String result = "";
        try {
            int viewId = view.getId();
            // A view with NO_ID has no resource name and "" is returned.
            if (viewId != View.NO_ID) {
                result = view.getResources().getResourceName(viewId);
                if (!TextUtils.isEmpty(result)) {
                    result = result.replace("/", "^");
                }
            }
        } catch (Throwable e) {
            AutoTrackLogger.e(e.toString());
        }

        return result;
    }
}
