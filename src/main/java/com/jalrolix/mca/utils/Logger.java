/*
 * Logging stub: info takes no arguments and does nothing.
 */
package com.jalrolix.mca.utils;

public class Logger {
	public static void info() {
	}
}
