/*
 * A menu row's label and icon resource id; non-positive ids show no icon.
 */
package com.brireza.session;

public class MenuItem2 {
	public String text;
	public int iconResId = 0;

	public MenuItem2(String text, int iconResId) {
		this.text = text;
		this.iconResId = iconResId;
	}
}
