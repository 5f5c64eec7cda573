/*
 * logEvent has an empty body, so every call does nothing.
 */
package com.branelio.ccjrb.e;

public class EventLogger {
	public static void logEvent(String tag, String message) {
	}

}
