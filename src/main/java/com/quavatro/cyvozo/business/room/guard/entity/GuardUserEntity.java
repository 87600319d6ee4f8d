/*
 * One member of the guard list: identity, rank fields and nested guard info.
 * GuardUserListHeaderView hides the identity when is_stealth is 1 and builds its description line
 * from Info.
 */
package com.quavatro.cyvozo.business.room.guard.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 *  守护榜中的用户信息
 */
public class GuardUserEntity implements ProguardKeep {


	public int uid;
	public String nick;
	public String portrait;//头像
	public int gender;//性别
	public Info guard_info;//守护信息
	public int guard_level;
	public int rank;
	public int user_rank;

	public static class Info implements ProguardKeep {
		public long gold;//消耗钻石
		public boolean guard_star;//是否守护高亮
		public String pic;//守护钻石图标
		public int time;//守护剩余时间
		public int is_stealth;//是否隐身
	}

}
