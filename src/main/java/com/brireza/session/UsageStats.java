package com.brireza.session;

public class UsageStats {

	public String username;
	public String pictureUrl;
	public String name;
	public String details;
	/**
	 * Both default to zero until set.
	 */
	public long id;
	public long picturesCount;
	public boolean online;

}
