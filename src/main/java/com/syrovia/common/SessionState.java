package com.syrovia.common;

/**
 * App全局状态对象（{@link DzApplication#sessionState}）。
 */
public class SessionState {
}
