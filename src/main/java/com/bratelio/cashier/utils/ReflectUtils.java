/*
 * Turns an object's non-null fields into a name=value& string by reflection, walking up through
 * superclasses when flag is true.
 */
package com.bratelio.cashier.utils;

import java.lang.reflect.Field;

public class ReflectUtils {

	public static  <T> String toQueryString(T obj, boolean flag) {
		StringBuffer sb = new StringBuffer();

		appendFields(obj, obj.getClass(), flag, sb);

		// Drops the trailing "&"; with no non-null fields the result is empty. Values are not
		// URL-encoded.
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);

		return sb.toString();
	}

	/**
	 * 如果flag=true，包括父类
	 * 
	 * @param obj
	 * @param clazz
	 * @param sb
	 */
	public static <T> void appendFields(T obj, Class clazz, boolean flag,
			StringBuffer sb) {
		if (clazz.equals(Object.class))
			return;

		// Declared fields include private and static ones, and recursion stops at Object. Fields
		// a=1 and b=null append "a=1&".
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			try {
				Object value = field.get(obj);
				if (value != null) {
					sb.append(field.getName());
					sb.append("=");
					sb.append(value);
					sb.append("&");
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		if (flag) {
			appendFields(obj, clazz.getSuperclass(), flag, sb);
		}
	}
}
