/*
 * Runtime annotation that attaches metadata such as label, description, icon, help link, group and
 * dependency names to fields, with an Access helper that reads it. Access accepts either a
 * FieldAnnotation or a reflected Field carrying one; any other source, null included, counts as no
 * annotation and yields the caller's default. For label, description, iconId, helpURL and
 * properties, a value set directly on the annotation wins when not empty; otherwise Access reads a
 * public static field of the same name from the class in annotation(). Validation, default values
 * and property models come only from public static methods of that class, called reflectively.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

@Retention(RetentionPolicy.RUNTIME)
public @interface FieldAnnotation {

	public final static String ALL_FIELDS = "__ALL_FIELDS";

	public final static String CHILDREN = "__CHILDREN";

	/**
	 * The default Object.class means there is no helper class, and every Access method then
	 * returns its default without any reflection.
	 */
	public Class<?> annotation() default Object.class;

	public String label() default "";

	public String description() default "";

	public String iconId() default "";

	public String helpURL() default "";

	public String group() default "";

	public String enabled() default "";

	public String[] affectedBy() default {};

	public String[] affects() default {};

	public String properties() default "";

	public String propertyModel() default "";

	public String exploit() default "";

	public String markers() default "";

	public static class Access {

		@SuppressWarnings("unchecked")
		private static <T> T annotationInfo(Class<?> clazz, String strField, T defaultValue) {
			try {
				Field field = clazz.getField(strField);
				field.setAccessible(true);
				return (T) field.get(null);
			} catch (Throwable e) {
				return defaultValue;
			}
		}

		@SuppressWarnings("unchecked")
		public static <T> T annotationInfo(Object source, String strField, T defaultValue) {
			  FieldAnnotation an = source instanceof FieldAnnotation ? (FieldAnnotation)source : source instanceof Field ? ((Field)source).getAnnotation(FieldAnnotation.class) : null;
			  if (an==null || an.annotation() == Object.class) return defaultValue;
			  return annotationInfo(an.annotation(), strField, defaultValue);
		}
		  
		public static String getLabel(Object source) {
			FieldAnnotation an = source instanceof FieldAnnotation ? (FieldAnnotation) source : source instanceof Field ? ((Field) source).getAnnotation(FieldAnnotation.class) : null;
			// Example: label "" with annotation = Foo.class, where Foo has public static String
			// label = "Name", gives "Name". A non-empty label on the annotation is returned
			// without touching Foo, and a source with no annotation gives "".
			return an != null && !Utils.isEmpty(an.label()) ? an.label() : an != null && an.annotation() != Object.class ? annotationInfo(an.annotation(), "label", "") : "";
		}

		public static String getDescription(Object source) {
			FieldAnnotation an = source instanceof FieldAnnotation ? (FieldAnnotation) source : source instanceof Field ? ((Field) source).getAnnotation(FieldAnnotation.class) : null;
			return an != null && !Utils.isEmpty(an.description()) ? an.description() : an != null && an.annotation() != Object.class ? annotationInfo(an.annotation(), "description", "") : "";
		}

		public static String getIconId(Object source) {
			FieldAnnotation an = source instanceof FieldAnnotation ? (FieldAnnotation) source : source instanceof Field ? ((Field) source).getAnnotation(FieldAnnotation.class) : null;
			return an != null && !Utils.isEmpty(an.iconId()) ? an.iconId() : an != null && an.annotation() != Object.class ? annotationInfo(an.annotation(), "iconId", "") : "";
		}

		  
		public static String getHelpURL(Object source) {
			  FieldAnnotation an = source instanceof FieldAnnotation ? (FieldAnnotation)source : source instanceof Field ? ((Field)source).getAnnotation(FieldAnnotation.class) : null;
			  return an!=null && !Utils.isEmpty(an.helpURL()) ? an.helpURL() : an!=null && an.annotation() != Object.class ? annotationInfo(an.annotation(), "helpURL", "") : "";
		}
		
		public static String getProperties(Object source) {
			FieldAnnotation an = source instanceof FieldAnnotation ? (FieldAnnotation) source : source instanceof Field ? ((Field) source).getAnnotation(FieldAnnotation.class) : null;
			return an != null && !Utils.isEmpty(an.properties()) ? an.properties() : an != null && an.annotation() != Object.class ? annotationInfo(an.annotation(), "properties", "") : "";
		}

		public static IValidationResult validate(Class<?> clazz, ICell cell, Object value, int type) {
			try {
				// Needs a public static validate(ICell, Object, int) on the helper class; any
				// Throwable, including an exception raised inside that method, ends in
				// ValidationResult.OK.
				Method method = clazz.getMethod("validate", ICell.class, Object.class, int.class);
				method.setAccessible(true);
				return (IValidationResult) method.invoke(null, cell, value, type);
			} catch (Throwable e) {
			}
			return ValidationResult.OK;
		}

		public static IValidationResult validate(Object source, ICell cell, Object value, int type) {
			FieldAnnotation an = source instanceof FieldAnnotation ? (FieldAnnotation) source : source instanceof Field ? ((Field) source).getAnnotation(FieldAnnotation.class) : null;
			if (an != null && an.annotation() != Object.class)
				return ValidationResult.validOnNull(validate(an.annotation(), cell, value, type));
			return ValidationResult.OK;
		}

		public static Object defaultValue(Class<?> clazz, ITlkPart call, ICell parent) {
			try {
				// A null from the helper cannot be told apart from a missing method or a failure,
				// since those also return null.
				Method method = clazz.getMethod("defaultValue", ITlkPart.class, ICell.class);
				method.setAccessible(true);
				return method.invoke(null, call, parent);
			} catch (Throwable e) {
			}
			return null;
		}

		public static Object defaultValue(Object source, ITlkPart call, ICell parent) {
			FieldAnnotation an = source instanceof FieldAnnotation ? (FieldAnnotation) source : source instanceof Field ? ((Field) source).getAnnotation(FieldAnnotation.class) : null;
			if (an != null && an.annotation() != Object.class)
				return defaultValue(an.annotation(), call, parent);
			return null;
		}

		public static IPropertyModel propertyModel(Class<?> clazz, ITlkPart call, ICell parent) {
			try {
				// Same reflective pattern for a public static propertyModel(ITlkPart, ICell), with
				// null on any failure.
				Method method = clazz.getMethod("propertyModel", ITlkPart.class, ICell.class);
				method.setAccessible(true);
				return (IPropertyModel) method.invoke(null, call, parent);
			} catch (Throwable e) {
			}
			return null;
		}

		public static IPropertyModel propertyModel(Object source, ITlkPart call, ICell parent) {
			FieldAnnotation an = source instanceof FieldAnnotation ? (FieldAnnotation) source : source instanceof Field ? ((Field) source).getAnnotation(FieldAnnotation.class) : null;
			if (an != null && an.annotation() != Object.class)
				return propertyModel(an.annotation(), call, parent);
			return null;
		}

	}

}
