/*
 * Data holder for the income and stats reply; allow_comment starts at 1 and gift at 0 until values
 * are filled in.
 */
package com.quavatro.cyvozo.business.shortvideo.player.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Description: 用户收入统计model
 */
public class UserIncomeEntity extends BaseModel {
    public int income;
    public int allow_comment = 1;
    public int gift = 0;
    public int online;
}
