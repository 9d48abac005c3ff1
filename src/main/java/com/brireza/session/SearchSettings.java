package com.brireza.session;

public class SearchSettings {

	public String title, subtitle;
	public boolean visible, selected;
	/**
	 * Null until assigned; no default filter is created here.
	 */
	public ProfileFilter filter;

	public boolean dirty = false;
}
