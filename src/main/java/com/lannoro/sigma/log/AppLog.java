/*
 * Static info and error hooks taking a tag and a message; both bodies are empty.
 */
package com.lannoro.sigma.log;

public class AppLog {

	public static void info(String tag, String info) {
	}

	public static void error(String tag, String info) {
	}

}
