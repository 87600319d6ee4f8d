package com.quavatro.cyvozo.common.plugin.model;

/**
 * Maps a gender code to the matching interest code.
 */
public final class GenderInterest {

	/**
	 * Gender 0 gives 1, 1 gives 2; any other code gives 0.
	 */
	public static int toInterest(int gender) {
		int interest;
		switch (gender) {
		case 0:
			interest = 1;
			break;
		case 1:
			interest = 2;
			break;
		default:
			interest = 0;
		}
		return interest;
	}
}
