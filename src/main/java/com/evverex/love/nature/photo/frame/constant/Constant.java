package com.evverex.love.nature.photo.frame.constant;

/**
 * Values shared by the app's screens.
 */
public class Constant {

	// The app's store page, built from its package name
	public static final String AppUrl = "https://play.google.com/store/apps/details?id="
			+ "com.evverex.love.nature.photo.frame";
}
