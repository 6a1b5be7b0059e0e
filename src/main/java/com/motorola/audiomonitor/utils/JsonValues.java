package com.motorola.audiomonitor.utils;

import com.google.gson.JsonElement;

/**
 * Reads typed values from a possibly null JsonElement without throwing for a missing value.
 */
public class JsonValues {

	public static long getLong(JsonElement elt) {
		return getLongOr(elt, 0L);
	}
	
	/**
	 * A null element, JSON null, an object or text that is no number yields defaultValue. A
	 * ClassCastException or IllegalStateException yields 0, not defaultValue.
	 */
	public static long getLongOr(JsonElement elt, long defaultValue) {
		long value = defaultValue;
		if( elt != null) {
		try {
			value = elt.getAsLong();
		} catch (ClassCastException cce) {
			value = 0L;
		} catch (IllegalStateException ise) {
			value = 0L;
		} catch (UnsupportedOperationException uoe) {
		} catch (NumberFormatException nfe) {
		}
		}
		return value;
	}

	public static String getString(JsonElement elt) {
		return getStringOr(elt, "");
	}
	
	/**
	 * Those two exceptions, JSON null and an object leave defaultValue in place here.
	 */
	public static String getStringOr(JsonElement elt, String defaultValue) {
		String value = defaultValue;
		if( elt != null) {
			try {
				value = elt.getAsString();
			} catch (ClassCastException cce) {
			} catch (IllegalStateException ise) {
			} catch (UnsupportedOperationException uoe) {
			}
		}
		return value;
	}

	public static boolean getBooleanOr(JsonElement elt, boolean defaultValue) {
		boolean value = defaultValue;
		if( elt != null) {
			try {
				value = elt.getAsBoolean();
			} catch (ClassCastException cce) {
			} catch (IllegalStateException ise) {
			} catch (UnsupportedOperationException uoe) {
			}
		}
		return value;
	}
	
}
