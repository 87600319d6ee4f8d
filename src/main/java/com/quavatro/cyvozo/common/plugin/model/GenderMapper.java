/*
 * Maps a gender code to an interest code: 0 gives 1, 1 gives 2, and 3 or any other value gives 0.
 */
package com.quavatro.cyvozo.common.plugin.model;

public final class GenderMapper {
	public static int toInterest(int gender) {
		int interest = 0;
		switch(gender) {
		case 0:
			interest = 1;
			break;
		case 1:
			interest = 2;
			break;
		case 3:
			interest = 0;
			break;
		default:
			break;
		}
		return interest;
    }
}
