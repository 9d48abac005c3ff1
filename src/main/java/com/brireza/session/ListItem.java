/*
 * Public, mutable fields, all set by the constructor, so selected can be changed in place
 * afterwards.
 */
package com.brireza.session;

/**
 * One choice of a selection list: the value sent back, the label shown, and whether it is chosen.
 */
public class ListItem {
    public String value, label;
    public boolean selected;

    public ListItem(String value, String label, boolean selected) {
        this.value = value;
        this.label = label;
        this.selected = selected;
    }
}
