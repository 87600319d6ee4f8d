/*
 * Request parameters naming a business id and the entry whose red-dot info is requested.
 */
package com.quavatro.cyvozo.business.user.account.entity;

public class RedDotParamEntity {

    public int buz_id;   //int 值定获取

    public int entry_id; //点击小红点当前所在页面--entry_id传递什么，请求那一层入口的信息
}
