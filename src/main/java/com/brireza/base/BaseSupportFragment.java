/*
 * Empty base class shared by the support-library fragments.
 */
package com.brireza.base;

import android.support.v4.app.Fragment;

public abstract class BaseSupportFragment extends Fragment {
}
