/*
 * Carries a favorite on or off flag and the place it came from. Each From constant keeps its
 * number as a string, so CHAT gives "2".
 */
package com.quavatro.cyvozo.business.audio.event;

public class FavoriteEvent {

	public final boolean favorite;
	public final From    from;

	public FavoriteEvent(boolean favorite, From from) {
        this.favorite = favorite;
		this.from = from;
    }

	public enum From {

		MORE(1), CHAT(2), LIST(3);

		public final String value;

		From(int value) {
			this.value = String.valueOf(value);
		}
	}
}
