/*
 * Plain holder of a channel's name, desc, background image, share URL and bg_mov.
 */
package com.quavatro.cyvozo.business.room.entity.live;

public class ChannelInfoItem {
	public String name;
	public String desc;
	public String bg_img;
	
	public String share_url;
	
	public String bg_mov;
}
