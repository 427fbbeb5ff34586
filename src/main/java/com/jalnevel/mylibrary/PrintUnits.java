/*
 * Stores the board choice given to setNew7s, msm8909 when true.
 */
package com.jalnevel.mylibrary;

/**
 * 打印单元的机型设置。
 */
public class PrintUnits {
	/** 主板：true：msm8909，false：8610 */
	static boolean new7s;

	public static void setNew7s(boolean isNew7s) {
		new7s = isNew7s;
	}
}
