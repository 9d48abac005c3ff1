/*
 * Adds nothing of its own, so subclasses get the contact-list screen as it is.
 */
package com.brireza.ActivitiesSuper;

public abstract class ContactListScreenActivity extends ContactListFragementActivity {


}
