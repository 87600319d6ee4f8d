/*
 * AspectJ around-closure whose run ignores its arguments and calls
 * VideoEditWordsAdapter$ViewHolder$1.onClickBody with the object, view and join point held in
 * state, in that order.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WordsClickClosure extends AroundClosure {
    public WordsClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        VideoEditWordsAdapter$ViewHolder$1.onClickBody((VideoEditWordsAdapter$ViewHolder$1) state[0], (View) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
