/*
 * Searches a view tree for the first view whose class is the given type or a subclass of it. The
 * three-argument findView scans a ViewGroup's children in index order. When descendant is true, it
 * searches each child's subtree depth-first before moving to the next sibling, and it never tests
 * the parent itself. ensureView tests the parent first and then falls back to that search. The
 * two-argument findView is ensureView with descendant search turned on.
 */
package com.syrovia.support;

import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.Logger;

/**
 * View查找工具类
 */
public abstract class ViewFinder {
	public static final Logger log = Logger.getLogger("DzView");

	/**
	 * 在指定的父View中寻找指定类型的View。
	 * 
	 * @param parentView
	 *            父View
	 * @param viewClass
	 *            View的类对象
	 * @param descendant
	 *            是否递进搜索：true表示在匹配失败时在parentView的子孙View中继续匹配
	 * @return V 返回指定父View中指定类型的View，找不到时返回null。
	 */
	@SuppressWarnings("unchecked")
	public static <V extends View> V findView(View parentView, Class<V> viewClass, boolean descendant) {
		V result = null;
		if (parentView != null && viewClass != null) {
			if (parentView instanceof ViewGroup) {
				ViewGroup vp = (ViewGroup) parentView;
				for (int i = 0, n = vp.getChildCount(); i < n; ++i) {
					View child = vp.getChildAt(i);
					if (child != null) {
						// isAssignableFrom also matches subclasses, so asking for ViewGroup
						// matches a LinearLayout child.
						if (viewClass.isAssignableFrom(child.getClass())) {
							result = (V) child;
							break;
						} else if (descendant && (result = findView(child, viewClass, true)) != null) {
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 检查指定的View是否为指定类型。若不是，则在其子孙View中寻找指定类型的View。
	 * 
	 * @param parentView
	 *            父View
	 * @param viewClass
	 *            View的类对象
	 * @return V 返回找到的指定类型的View，找不到时返回null。
	 */
	public static <V extends View> V findView(View parentView, Class<V> viewClass) {
		return ensureView(parentView, viewClass, true);
	}

	/**
	 * 检查指定的View是否为指定类型。若不是，则在指定的父View中寻找指定类型的View。
	 * 
	 * @param parentView
	 *            父View
	 * @param viewClass
	 *            View的类对象
	 * @param descendant
	 *            是否递进搜索：true表示在匹配失败时在parentView的子孙View中继续匹配
	 * @return V 若parentView为指定类型，返回parentView；否则返回在指定的父View中找到的指定类型的View，找不到时返回null。
	 */
	@SuppressWarnings("unchecked")
	public static <V extends View> V ensureView(View parentView, Class<V> viewClass, boolean descendant) {
		V result = null;
		if ((parentView != null) && (viewClass != null)) {
			// A parent that already has the wanted type is returned as is, without searching its
			// children.
			if (viewClass.isAssignableFrom(parentView.getClass())) {
				result = (V) parentView;
			} else {
				View view = findView(parentView, viewClass, descendant);
				if (view != null) {
					result = (V) view;
				}
			}
		}
		return result;
	}
}
