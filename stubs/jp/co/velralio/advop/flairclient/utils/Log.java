/*
 * Stand-in for the maker's FlairClient log utility (see ../FlairClient.java): writes to stderr.
 */
package jp.co.velralio.advop.flairclient.utils;

public class Log {
	public static void e(String tag, String msg) {
		System.err.println("E/" + tag + ": " + msg);
	}
}
