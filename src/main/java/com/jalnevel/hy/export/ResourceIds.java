/*
 * Republishes the app's R resource ids under nested holder classes grouped by kind, so the export
 * code refers to ResourceIds instead of R directly. Each constant just takes the value of its R
 * counterpart, so renaming or removing a resource in R breaks the matching line here.
 */
package com.jalnevel.hy.export;

import com.jalnevel.tianmei.R;

/**
 * The resources of this module, as the app's R holds them.
 */
public final class ResourceIds {

	/**
	 * Layouts inflated by the export screens. For example, fragment_format is the body of each
	 * format tab.
	 */
	public static final class Layouts {
		public static final int activity_viewpager_export = R.layout.activity_viewpager_export;
		public static final int fragment_format = R.layout.fragment_format;
		public static final int item_list_format_in = R.layout.item_list_format_in;
		public static final int item_list_format_out = R.layout.item_list_format_out;
		public static final int item_listview_dialog = R.layout.item_listview_dialog;
	}

	/**
	 * View ids inside those layouts. lv_format is the list that each format tab fills through its
	 * adapter.
	 */
	public static final class Ids {
		public static final int viewpager = R.id.viewpager;
		public static final int indicator = R.id.indicator;
		public static final int lv_format = R.id.lv_format;
		public static final int tv_item = R.id.tv_item;
		public static final int tv_pos = R.id.tv_pos;
		public static final int tv_nseqno = R.id.tv_nseqno;
		public static final int tv_cfieldName = R.id.tv_cfieldName;
		public static final int tv_cdisplayName = R.id.tv_cdisplayName;
		public static final int et_ctitle = R.id.et_ctitle;
		public static final int ckb_bexportflag = R.id.ckb_bexportflag;
		public static final int et_nexportLen = R.id.et_nexportLen;
		public static final int et_nexportno = R.id.et_nexportno;
		public static final int et_cFormatStr = R.id.et_cFormatStr;
		public static final int tv_Length = R.id.tv_Length;
	}

	public static final class Strings {
		public static final int setting_file_format = R.string.setting_file_format;
		public static final int reset = R.string.reset;
		public static final int import_setting = R.string.import_setting;
		public static final int export_setting = R.string.export_setting;
		public static final int reset_success = R.string.reset_success;
	}
}
