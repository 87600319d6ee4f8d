/*
 * Carries a relationship row's click into the aspect's around advice. run ignores its args and
 * calls CellHolder.handleClick with the holder, view and join point stored at state indexes 0, 1
 * and 2.
 */
package com.quavatro.cyvozo.business.user.account.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

//用户-粉丝-关注-通知
public class UserRelationshipClickClosure extends AroundClosure {

    public UserRelationshipClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        UserRelationshipAdapter.CellHolder.handleClick((UserRelationshipAdapter.CellHolder) state[0],
                (View) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
