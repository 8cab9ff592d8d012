/*
 * Static wrappers around android.util.Log. Each level forwards only when its flag is on, and the
 * flags are computed once from LOGLEVEL when the class loads.
 */
package com.calririx.navigo;

import android.util.Log;

public class Glog {
	/**
	 * Level n enables the first n - 1 levels counting from verbose. At 6 all five are on, 3 keeps
	 * verbose, debug and info, and 0 or 1 silences everything.
	 */
	private static int LOGLEVEL = 6;
	private static boolean B_VERBOSE = LOGLEVEL > 0 ? true : false;
	private static boolean B_DEBUG = LOGLEVEL > 1 ? true : false;
	private static boolean B_INFO = LOGLEVEL > 2 ? true : false;
	private static boolean B_WARN = LOGLEVEL > 3 ? true : false;
	private static boolean B_ERROR = LOGLEVEL > 4 ? true : false;
	
	
	/**
	 * These public numbers are not read by the flags above, which compare LOGLEVEL with their own
	 * literals.
	 */
	public static int VERBOSE = 1;
	public static int DEBUG = 2;
	public static int INFO = 3;
	public static int WARN = 4;
	public static int ERROR = 5;
	/**
	 * Verbose log
	 */
	public static void v(String tag, String msg){
		if(B_VERBOSE) Log.v(tag, msg);
	}
	
	/**
	 * Debug log
	 */
	public static void d(String tag, String msg){
		if(B_DEBUG) Log.d(tag, msg);		
	}
	
	/**
	 * Info log
	 */
	public static void i(String tag, String msg){
		if(B_INFO) Log.i(tag, msg);
	}
	
	/**
	 * Warn log
	 */
	public static void w(String tag, String msg){
		if(B_WARN) Log.w(tag, msg);
	}
	
	/**
	 * Error log
	 */
	public static void e(String tag, String msg){
		if(B_ERROR) Log.e(tag, msg);		
	}
}
