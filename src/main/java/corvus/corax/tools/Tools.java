package corvus.corax.tools;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Reflection and parsing helpers used by the engine and its processors.
 */
public final class Tools {

	/**
	 * Fields of the class and its superclasses that carry the annotation, of any visibility, made
	 * accessible.
	 */
	public static Field[] getFieldsWithAnnotation(Class<? extends Annotation> annotation, Class<?> type) {
		ArrayList<Field> list = new ArrayList<Field>();
		// Walks up to Object, so inherited fields are found too; the given class's own fields come
		// first.
		for (Class<?> cls = type; cls != null; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				if (field.isAnnotationPresent(annotation)) {
					// Needed so callers can read and write private fields without an
					// IllegalAccessException.
					field.setAccessible(true);
					list.add(field);
				}
			}
		}
		return list.toArray(new Field[list.size()]);
	}

	/**
	 * Methods of the class and its superclasses that carry the annotation, of any visibility, made
	 * accessible.
	 */
	public static Method[] getMethodsWithAnnotation(Class<? extends Annotation> annotation, Class<?> type) {
		ArrayList<Method> list = new ArrayList<Method>();
		for (Class<?> cls = type; cls != null; cls = cls.getSuperclass()) {
			for (Method meth : cls.getDeclaredMethods()) {
				if (meth.isAnnotationPresent(annotation)) {
					// Needed so callers can invoke private methods.
					meth.setAccessible(true);
					list.add(meth);
				}
			}
		}
		return list.toArray(new Method[list.size()]);
	}

	/**
	 * Converts the trimmed value to a primitive type or its wrapper; any other type gets the value
	 * back as it is.
	 */
	public static Object parsePrimitiveTypes(Class<?> type, String value) {
		// Trimming lets a padded value such as " 64 " parse as 64.
		String val = value.trim();
		if (type == int.class || type == Integer.class)
			return Integer.parseInt(val);
		if (type == long.class || type == Long.class)
			return Long.parseLong(val);
		if (type == short.class || type == Short.class)
			return Short.parseShort(val);
		if (type == byte.class || type == Byte.class)
			return Byte.parseByte(val);
		if (type == float.class || type == Float.class)
			return Float.parseFloat(val);
		if (type == double.class || type == Double.class)
			return Double.parseDouble(val);
		// Never throws: anything but "true", in any case, becomes false.
		if (type == boolean.class || type == Boolean.class)
			return Boolean.parseBoolean(val);
		if (type == char.class || type == Character.class)
			return val.charAt(0);
		// Other types get the untrimmed value, so a String keeps its padding.
		return value;
	}
}
