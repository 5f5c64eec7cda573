package com.branelio.ccjrb.e;

public class EventLogger {
	public static void logEvent(String success, String string) {
	}

}
