package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.core.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

/**
 * Runtime retention is required because the Access helpers read this annotation reflectively
 * through getAnnotation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RegistryAnnotation {

	/**
	 * Class or Interface (Cover, Cell) to inherit parent annotation.<br>
	 * If some attributs are not given, the parent attributes will be
	 * assigned.
	 * 
	 * @return
	 */
	public Class<?> annotation() default Object.class;

	/**
	 * Unique ID used to identify this implementation.
	 * 
	 * @return
	 */
	public String id() default "";

	/**
	 * Label are user readable label.
	 * 
	 * @return
	 */
	public String label() default "";

	/**
	 * Extended label are user readable descriptions used to describe this
	 * implementation in addition to the label.
	 * 
	 * @return
	 */
	public String description() default "";

	/**
	 * Id of icon (Static image registration and/or {@link IIconProvider}
	 * have to be provided).
	 * 
	 * @see IIconProvider
	 * 
	 * @return
	 */
	public String iconId() default "";

	/**
	 * Help url or toc id or .html name, ... https://xxx.html, another
	 * object id or an .html containing a toc-ID.
	 * 
	 * @return
	 */
	public String helpURL() default "";

	/**
	 * Groups related to {@link IRegisteredObjects.IGroupJoin#getGroups()}.
	 * 
	 * @return
	 */
	public String groups() default "";

	/**
	 * Certificate of this implementation.
	 * 
	 * @return
	 */
	public String certificate() default "";

	/**
	 * Access utilities for annotations.
	 * 
	 * 
	 */
	public static class Access {

		/**
		 * Reads a static field of the given class, or returns the default value.
		 * 
		 * @param type
		 * @param name
		 * @param defaultValue
		 * @return
		 */
		private static <T> T annotationInfo(Class<?> type, String name, T defaultValue) {
			// Only public static fields are found by getField, and they are read with a null
			// instance. Any failure returns defaultValue: a missing field, a non-static field or
			// an access error.
			try {
				Field field = type.getField(name);
				field.setAccessible(true);
				// The cast is unchecked, so a field of another type only fails later, at the
				// caller.
				return (T) field.get(null);
			} catch (Throwable e) {
			}
			return defaultValue;
		}

		/**
		 * Get annotation info from the parent annotation class.
		 * 
		 * @param object
		 * @param name
		 * @param defaultValue
		 * @return
		 */
		public static <T> T annotationInfo(Object object, String name, T defaultValue) {
			// The object may be an annotation instance or an annotated Class. Anything else,
			// including null, yields defaultValue.
			RegistryAnnotation annot = object instanceof RegistryAnnotation ? (RegistryAnnotation) object
					: object instanceof Class ? ((Class<?>) object).getAnnotation(RegistryAnnotation.class) : null;
			// The annotation's own attributes are not consulted here. Only a static field named
			// name on the parent class is read. For example, name "preferences" reads the public
			// static field "preferences" of annotation().
			return annot != null && annot.annotation() != Object.class ? annotationInfo(annot.annotation(), name, defaultValue) : defaultValue;
		}

		/**
		 * {@link RegistryAnnotation#id()} by class or implementing
		 * RegistryAnnotation.
		 * 
		 * @param object
		 * @return
		 */
		public static String getId(Object object) {
			// Fallback order: a non-empty own id, then the static field "id" of the parent class,
			// then "". A null object or an unannotated class gives "".
			RegistryAnnotation annot = object instanceof RegistryAnnotation ? (RegistryAnnotation) object
					: object instanceof Class ? ((Class<?>) object).getAnnotation(RegistryAnnotation.class) : null;
			return annot != null && !Utils.isEmpty(annot.id())	? annot.id()
																: annot != null && annot.annotation() != Object.class
																														? annotationInfo(annot.annotation(), "id", "")
																														: "";
		}

		/**
		 * {@link RegistryAnnotation#label()} by class or implementing
		 * RegistryAnnotation.
		 * 
		 * @param object
		 * @return
		 */
		public static String getLabel(Object object) {
			// Same fallback order as getId, using the parent field "label".
			RegistryAnnotation annot = object instanceof RegistryAnnotation ? (RegistryAnnotation) object
					: object instanceof Class ? ((Class<?>) object).getAnnotation(RegistryAnnotation.class) : null;
			return annot != null && !Utils.isEmpty(annot.label())
					? annot.label()
					: annot != null && annot.annotation() != Object.class ? annotationInfo(annot.annotation(), "label", "") : "";
		}

		/**
		 * {@link RegistryAnnotation#description()} by class or implementing
		 * RegistryAnnotation.
		 * 
		 * @param object
		 * @return
		 */
		public static String getDescription(Object object) {
			RegistryAnnotation annot = object instanceof RegistryAnnotation ? (RegistryAnnotation) object
					: object instanceof Class ? ((Class<?>) object).getAnnotation(RegistryAnnotation.class) : null;
			return annot != null && !Utils.isEmpty(annot.description())
					? annot.description()
					: annot != null && annot.annotation() != Object.class ? annotationInfo(annot.annotation(), "description", "") : "";
		}

		/**
		 * {@link RegistryAnnotation#iconId()} by class or implementing
		 * RegistryAnnotation.
		 * 
		 * @param object
		 * @return
		 */
		public static String getIconId(Object object) {
			// Same fallback order as getId, using the parent field "iconId".
			RegistryAnnotation annot = object instanceof RegistryAnnotation ? (RegistryAnnotation) object
					: object instanceof Class ? ((Class<?>) object).getAnnotation(RegistryAnnotation.class) : null;
			return annot != null && !Utils.isEmpty(annot.iconId())
					? annot.iconId()
					: annot != null && annot.annotation() != Object.class ? annotationInfo(annot.annotation(), "iconId", "") : "";
		}

		/**
		 * {@link RegistryAnnotation#helpURL()} by class or implementing
		 * RegistryAnnotation.
		 * 
		 * @param object
		 * @return
		 */
		public static String getHelpURL(Object object) {
			RegistryAnnotation annot = object instanceof RegistryAnnotation ? (RegistryAnnotation) object
					: object instanceof Class ? ((Class<?>) object).getAnnotation(RegistryAnnotation.class) : null;
			return annot != null && !Utils.isEmpty(annot.helpURL())
					? annot.helpURL()
					: annot != null && annot.annotation() != Object.class ? annotationInfo(annot.annotation(), "helpURL", "") : "";
		}

		/**
		 * {@link RegistryAnnotation#groups()} by class or implementing
		 * RegistryAnnotation.
		 * 
		 * @param object
		 * @return
		 */
		public static String getGroups(Object object) {
			RegistryAnnotation annot = object instanceof RegistryAnnotation ? (RegistryAnnotation) object
					: object instanceof Class ? ((Class<?>) object).getAnnotation(RegistryAnnotation.class) : null;
			return annot != null && !Utils.isEmpty(annot.groups())
					? annot.groups()
					: annot != null && annot.annotation() != Object.class ? annotationInfo(annot.annotation(), "groups", "") : "";
		}

		/**
		 * {@link RegistryAnnotation#certificate()} by class or implementing
		 * RegistryAnnotation.
		 * 
		 * @param object
		 * @return
		 */
		public static String getCertificate(Object object) {
			// Same fallback order as getId, using the parent field "certificate".
			RegistryAnnotation annot = object instanceof RegistryAnnotation ? (RegistryAnnotation) object
					: object instanceof Class ? ((Class<?>) object).getAnnotation(RegistryAnnotation.class) : null;
			return annot != null && !Utils.isEmpty(annot.certificate())
					? annot.certificate()
					: annot != null && annot.annotation() != Object.class ? annotationInfo(annot.annotation(), "certificate", "") : "";
		}

	}

}
