package com.brireza.base;

import android.support.v4.app.g;

/**
 * Empty abstract base; subclasses get all behaviour from its superclass.
 */
public abstract class BaseSupportFragmentActivity extends g {
}
