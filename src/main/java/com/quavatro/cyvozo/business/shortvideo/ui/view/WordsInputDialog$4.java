/*
 * A click listener bound to one WordsInputDialog. Its click is routed through VisitorAspect
 * instead of acting directly: onClick packs this listener, the view and a JoinPoint into a
 * WordsInputDialog4ClickClosure. Only when the aspect proceeds does that closure call
 * onCloseClick, which dismisses the dialog. The static part is built once when the class loads and
 * is shared by every instance.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class WordsInputDialog$4 implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart;
    final WordsInputDialog dialog;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("WordsInputDialog.java", WordsInputDialog$4.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.shortvideo.ui.view.WordsInputDialog$4", "android.view.View", "v", "",
                "void"), 102);
    }

    WordsInputDialog$4(WordsInputDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The actual click body. The closure passes this listener back in as its first argument, so
     * this method reaches the dialog through it.
     */
    static final void onCloseClick(WordsInputDialog$4 listener, View view, JoinPoint point) {
        listener.dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The click handler runs through the visitor aspect.
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
        VisitorAspect aspect = VisitorAspect.aspectOf();
        // The array order must be host, view, join point. WordsInputDialog4ClickClosure casts
        // state[0], state[1] and state[2] in exactly that order.
        Object[] os = {this, view, point};
        aspect.aroundOnClick(new WordsInputDialog4ClickClosure(os).linkClosureAndJoinPoint(69648));
    }
}
