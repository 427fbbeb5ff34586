/*
 * Relies on BaseFragment for view creation and adds no behaviour of its own.
 */
package com.jalnevel.sale.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnevel.sale.base.BaseFragment;

public class VerifyFragment extends BaseFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Returns whatever view BaseFragment builds, unchanged.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
