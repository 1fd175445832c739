/*
 * Empty shared base for the app's fragments, adding nothing to the support Fragment.
 */
package com.ralsatia.ralsatia.ui;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
