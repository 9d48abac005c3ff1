/*
 * A plain mutable holder of filter choices and profile display fields with no methods; maxCount
 * starts at 0 and enabled at false.
 */
package com.brireza.session;

public class ProfileFilter extends BaseFilter {

	public String sort, age, country, since, extra, snapUrl;

	public int maxCount = 0;

	public boolean enabled = false;

	public boolean ageEnabled, countryEnabled, sortEnabled;

	public String id, name, title, aboutMe, newUpdatedText, imageUrl;

	public int picturesCount;

	public boolean isAdmin, isOnline, isVerified, isNewView;
	
}
