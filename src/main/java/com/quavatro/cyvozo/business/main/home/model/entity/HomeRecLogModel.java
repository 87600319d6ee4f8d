/*
 * One debug log entry for the header recommendations; every field, num included, is kept as text.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import java.io.Serializable;

/**
 * 头部推荐展示的一条调试日志
 */
public class HomeRecLogModel implements Serializable {
    public String id;
    public String desc;
    public String position;
    public String num;
    public String tagName;
    public String label;
}
