package com.wellaren.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public abstract class AppBaseFragment extends Fragment {
}
