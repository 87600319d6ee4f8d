/*
 * Immutable wrapper carrying one portrait URL string, set once in the constructor and exposed
 * read-only.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

public class PortraitHolder {
	private final String portraitUrl;
	
	public PortraitHolder(String protraitiamgeUrl){
		this.portraitUrl = protraitiamgeUrl;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}
}
