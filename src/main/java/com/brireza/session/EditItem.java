/*
 * Plain holder for an editable row. The two-argument constructor leaves index at 0, and the
 * three-argument one chains to it and then sets index.
 */
package com.brireza.session;

/**
 * One row of profile information: its title, its value and the position it is edited under.
 */
public class EditItem {
    public String title, value;
    public int index;

    public EditItem(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public EditItem(String title, String value, int index) {
        this(title, value);
        this.index = index;
    }
}
