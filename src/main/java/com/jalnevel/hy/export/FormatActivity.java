/*
 * Shows import and export file-format settings as two swipeable tabs, and the submit button resets
 * the tab in view. setupViewPager fills the titles, then wires the page listener, the adapter and
 * the tab strip. The page listener keeps currentPosition in step with the selected tab. onSubmit
 * uses that position to pick which fragment's settings to reset.
 */
package com.jalnevel.hy.export;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.jalnevel.hy.export.fragment.FormatInFragment;
import com.jalnevel.hy.export.fragment.FormatOutFragment;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.event.TabStripStyler;
import com.jalnevel.sale.util.DepthPageTransformer;
import com.jalnevel.sale.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FormatActivity extends BaseActivity {

	private String titles[];

	private FormatInFragment inFragment = new FormatInFragment();
	private FormatOutFragment outFragment = new FormatOutFragment();
	private ViewPager viewPager = null;

	/**
	 * Page 0 is the import fragment and page 1 the export fragment, matching the order of titles.
	 */
	class FormatPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public FormatPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments.add(inFragment);
			fragments.add(outFragment);
		}
		
		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			// The page count comes from titles, so titles must be filled before this adapter is
			// attached to the pager.
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position % titles.length].toUpperCase();
		}

		/**
		 * FragmentPagerAdapter can reuse a fragment the FragmentManager already holds, for example
		 * after the activity is recreated, instead of calling getItem. Storing the returned
		 * instance keeps inFragment and outFragment pointing at the fragments actually shown, and
		 * onSubmit relies on that.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == 0) {
				inFragment = (FormatInFragment) fragment;
			} else if (position == 1) {
				outFragment = (FormatOutFragment) fragment;
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Index of the selected tab, updated by onPageSelected. It starts at 0 to match
	 * setCurrentItem(0) in setupViewPager.
	 */
	private int currentPosition = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layouts.activity_viewpager_export);

		// Logs disk reads, disk writes and network access on this thread instead of failing.
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build());

		setTopBarTitle(getString(ResourceIds.Strings.setting_file_format));
		setSubmitText(getString(ResourceIds.Strings.reset));
		setupViewPager();
	}

	private void setupViewPager() {
		// Titles come first because the adapter's getCount reads them.
		titles = new String[] { getString(ResourceIds.Strings.import_setting),
				getString(ResourceIds.Strings.export_setting) };

		FormatPagerAdapter pagerAdapter = new FormatPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(ResourceIds.Ids.viewpager);
		// Needs viewPager already assigned, so it must follow findViewById.
		addPageListener();
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 covers both pages, so neither fragment is torn down while the user swipes
		// between them.
		viewPager.setOffscreenPageLimit(2);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(ResourceIds.Ids.indicator);

		tabs.setViewPager(viewPager);
		viewPager.setPageTransformer(true, new DepthPageTransformer());

		TabStripStyler.applyTabStripStyle(this, tabs, getResources().getDisplayMetrics());

		viewPager.setCurrentItem(0);
	}

	private void addPageListener() {

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	public void onSubmit(View v) {
		// Only positions 0 and 1 exist. The success toast is shown whichever branch runs.
		if (currentPosition == 0) {
			inFragment.resetSettings();
		} else if (currentPosition == 1) {
			outFragment.resetSettings();
		}

		showToast(getString(ResourceIds.Strings.reset_success));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
