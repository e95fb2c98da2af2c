/*
 * Exposes one shared integer constant, LEVEL, for other code to read.
 */
package com.lge.android.emailcommon;

public class Api {

	public static final int LEVEL = 3;
}
