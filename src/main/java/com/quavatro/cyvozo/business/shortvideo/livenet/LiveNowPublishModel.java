/*
 * Public-field data holder for one live publishing record; toString lists every field except
 * live_type.
 */
package com.quavatro.cyvozo.business.shortvideo.livenet;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class LiveNowPublishModel implements ProguardKeep {
	public int slot;
	public String city;
	public int creator;
	/**
	 * id starts as an empty string rather than null; optimal starts at 1, the other numbers at 0
	 * and the other strings at null.
	 */
	public String id = "";
	public String image;
	public String live_type;
	public String name;
	public int status;
	public int pub_stat;
	public String stream_addr;//流地址
	public int optimal = 1;
	public String publish_addr;//推流地址
	public String share_addr;//分享地址
	public int rotate;
	@Override
	public String toString() {
		return "LiveNowPublishModel{" +
				"slot=" + slot +
				", city='" + city + '\'' +
				", creator=" + creator +
				", id='" + id + '\'' +
				", image='" + image + '\'' +
				", name='" + name + '\'' +
				", status=" + status +
				", pub_stat=" + pub_stat +
				", stream_addr='" + stream_addr + '\'' +
				", optimal=" + optimal +
				", publish_addr='" + publish_addr + '\'' +
				", share_addr='" + share_addr + '\'' +
				", rotate=" + rotate +
				'}';
	}
}
