/*
 * Adds nothing of its own, so subclasses get the member base behaviour as it is.
 */
package com.brireza.ActivitiesSuper;

public abstract class SimpleMemberActivity extends MemberBaseActivity {


}
