package com.brireza.session;

public class SearchSettings {

	public String text, time;
	public boolean mine, read;
	/**
	 * Null until assigned; no default sender is created here.
	 */
	public ProfileFilter sender;

	public boolean typing = false;
}
