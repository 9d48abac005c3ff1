package com.brireza.session;

public class UsageStats {

	public String sessionId;
	public String userId;
	public String deviceId;
	public String version;
	/**
	 * Both times default to zero until set.
	 */
	public long startTime;
	public long endTime;
	public boolean active;

}
