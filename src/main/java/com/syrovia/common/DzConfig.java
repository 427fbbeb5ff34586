package com.syrovia.common;

import com.syrovia.support.ResourceUtils;

/**
 * 常用工具类集合
 */
public abstract class DzConfig {
	/**
	 * 定义一个从资源或数据库中获取的布尔三态值：“不使用”;"使用"或"根据程序判断"。这个三态值经常用来控制一个功能是否被打开。
	 */
	public enum TripleState {
		/** 不使用 */
		No,
		/** 使用 */
		Yes,
		/** 程序判断 */
		Triple
	}

	/**
	 * 获取指定ID的字符串资源所表示的布尔值。
	 * 
	 * @param ResID
	 *            String资源串ID
	 * @return Boolean值
	 */
	public static boolean getBooleanResource(int ResID) {
		// A missing or unreadable resource passes null to BoolUtils.toBoolean.
		return BoolUtils.toBoolean(ResourceUtils.getString2(ResID));
	}
}
