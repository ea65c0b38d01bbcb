package com.easemob.easeui;

/**
 * Stand-in for EaseUI's constants (not final: the app's Constant extends it).
 */
public class EaseConstant {
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	public static final int CHATTYPE_CHATROOM = 3;
}
