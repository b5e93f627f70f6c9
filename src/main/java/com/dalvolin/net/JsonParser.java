/*
 * Reads single fields from JSON object text and turns every parse or lookup failure into a
 * fallback value instead of an exception.
 */
package com.dalvolin.net;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonParser {
	/**
	 * Returns null when the text is not valid JSON, when the top-level value is not an object, or
	 * when data is null, because every Throwable is swallowed.
	 */
	private static JSONObject parseJsonObject(String data) {
		JSONObject result = null;
		try {
			Object json = new JSONTokener(data.toString()).nextValue();
			result = (JSONObject) json;
		} catch (Throwable e) {
		}
		return result;
	}
	
	public static String getJsonString(String data, String name) {
		String result = "";
		JSONObject obj = parseJsonObject(data);
		if (obj != null) {
			try {
				result = obj.get(name).toString();
			} catch (Throwable e) {
			}
		}
		return result;
	}
	
	public static int getJsonInt(String data, String name) {
		int result = -1;
		JSONObject obj = parseJsonObject(data);
		if (obj != null) {
			try {
				result = obj.getInt(name);
			} catch (JSONException e) {
			}
		}
		return result;
	}
}
