package com.ralvinex.fragment;

import android.support.v4.app.Fragment;

/**
 * The fragments AccountDetailActivity shows in its main layout.
 */
public abstract class BaseFragment extends Fragment {
}
