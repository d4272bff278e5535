package com.belviren;

public class Constants {
	/** The slots server's base URL, from the system property "slots.server". */
	public static String getSlotsServer() {
		// Null when the property is unset.
		return System.getProperty("slots.server");
	}
}
