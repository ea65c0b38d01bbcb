package com.bradanor.sjt.fragment;

import android.support.v4.app.Fragment;

/**
 * 所有标签页的基类
 */
public class BaseFragment extends Fragment {
}
