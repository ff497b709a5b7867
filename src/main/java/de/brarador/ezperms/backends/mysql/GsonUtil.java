/*
 * Wraps one shared Gson instance to turn objects into JSON and JSON back into string arrays.
 */
package de.brarador.ezperms.backends.mysql;

import com.google.gson.Gson;

public class GsonUtil {

	private static Gson gson = new Gson();
	
	public static String toJson(Object value) {
		return gson.toJson(value);
	}
	
	public static String[] fromJson(String json, Class<?> clazz) {
		return (String[]) gson.fromJson(json, clazz);
	}
}
