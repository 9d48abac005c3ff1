/*
 * Empty base class shared by the support-library dialog fragments.
 */
package com.brireza.base;

import android.support.v4.app.DialogFragment;

public abstract class BaseSupportDialogFragment extends DialogFragment {
}
