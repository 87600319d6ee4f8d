package com.quavatro.cyvozo.business.main.recommend.entity;

import java.io.Serializable;

/**
 * 推荐卡片的附加信息
 */
public class RecExtra implements Serializable {
}
