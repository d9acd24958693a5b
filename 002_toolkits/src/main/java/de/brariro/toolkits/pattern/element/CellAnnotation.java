/*
 * Runtime annotation carrying metadata for a cell class: display texts, icon, group, allowed
 * parent and child type ids, instancer classes and additional cell classes. Its annotation member
 * can name a class whose public static fields supply fallback values. The nested Access helpers
 * accept either the annotation itself or a class carrying it. They resolve a value in three steps:
 * the member if set, else the static field of the same name on the referenced class, read by
 * reflection, else an empty string or null.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

@Retention(RetentionPolicy.RUNTIME)
public @interface CellAnnotation {

    /**
     * Object.class is the default and means that no fallback class is referenced; the Access
     * helpers check for it before using reflection.
     */
    Class<?> annotation() default Object.class;

    String id() default "";

    String label() default "";

    String description() default "";

    String iconId() default "";

    String helpURL() default "";

    String group() default "";

    /**
     * Type ids of the cells this one may contain or sit inside, split into static and dynamic
     * relations; CellDescriptors compares them by string equality, and for dynamic relations "any"
     * matches every type.
     */
    String[] staticChildren() default {};

    String[] dynamicChildren() default {};

    String[] staticChildOf() default {};

    String[] dynamicChildOf() default {};

    String[] properties() default {};

    Class<? extends IInstancer>[] instancer() default {};

    Class<? extends ICell>[] additional() default {};

    public class Access {

        /**
         * getField finds only public fields, including inherited ones, and get(null) reads a
         * static field. Any failure, such as a missing field or an instance field, yields def. The
         * cast is unchecked, so a field of the wrong type surfaces as a ClassCastException at the
         * caller's assignment rather than here.
         */
        private static <T> T annotationInfo(Class<?> annotation, String field, T def) {
            try {
                Field f = annotation.getField(field);
                if (f == null)
                    return def;
                f.setAccessible(true);
                return (T) f.get(null);
            } catch (Throwable t) {
                return def;
            }
        }

        /**
         * Resolves the CellAnnotation from an instance or from a Class. Any other argument, a
         * class without the annotation, or an unset fallback class returns def without reflection.
         */
        public static <T> T annotationInfo(Object annotation, String field, T def) {
            CellAnnotation cellAnnotation = annotation instanceof CellAnnotation ? (CellAnnotation) annotation : (annotation instanceof Class ? ((Class<?>) annotation).getAnnotation(CellAnnotation.class) : null);
            if (cellAnnotation != null && cellAnnotation.annotation() != Object.class) {
                return annotationInfo(cellAnnotation.annotation(), field, def);
            }
            return def;
        }

        public static String getId(Object annotation) {
            CellAnnotation cellAnnotation = annotation instanceof CellAnnotation ? (CellAnnotation) annotation : (annotation instanceof Class ? ((Class<?>) annotation).getAnnotation(CellAnnotation.class) : null);
            // Example: id is empty and annotation names a class with a public static id field
            // holding "x"; the result is "x". Without a fallback class the result is "", never
            // null.
            return cellAnnotation != null && !Utils.isEmpty(cellAnnotation.id()) ? cellAnnotation.id() : (cellAnnotation != null && cellAnnotation.annotation() != Object.class ? annotationInfo(cellAnnotation.annotation(), "id", "") : "");
        }

        public static String getLabel(Object annotation) {
            CellAnnotation cellAnnotation = annotation instanceof CellAnnotation ? (CellAnnotation) annotation : (annotation instanceof Class ? ((Class<?>) annotation).getAnnotation(CellAnnotation.class) : null);
            return cellAnnotation != null && !Utils.isEmpty(cellAnnotation.label()) ? cellAnnotation.label() : (cellAnnotation != null && cellAnnotation.annotation() != Object.class ? annotationInfo(cellAnnotation.annotation(), "label", "") : "");
        }

        public static String getDescription(Object annotation) {
            CellAnnotation cellAnnotation = annotation instanceof CellAnnotation ? (CellAnnotation) annotation : (annotation instanceof Class ? ((Class<?>) annotation).getAnnotation(CellAnnotation.class) : null);
            return cellAnnotation != null && !Utils.isEmpty(cellAnnotation.description()) ? cellAnnotation.description() : (cellAnnotation != null && cellAnnotation.annotation() != Object.class ? annotationInfo(cellAnnotation.annotation(), "description", "") : "");
        }

        public static String getIconId(Object annotation) {
            CellAnnotation cellAnnotation = annotation instanceof CellAnnotation ? (CellAnnotation) annotation : (annotation instanceof Class ? ((Class<?>) annotation).getAnnotation(CellAnnotation.class) : null);
            return cellAnnotation != null && !Utils.isEmpty(cellAnnotation.iconId()) ? cellAnnotation.iconId() : (cellAnnotation != null && cellAnnotation.annotation() != Object.class ? annotationInfo(cellAnnotation.annotation(), "iconId", "") : "");
        }

        public static String getHelpURL(Object annotation) {
            CellAnnotation cellAnnotation = annotation instanceof CellAnnotation ? (CellAnnotation) annotation : (annotation instanceof Class ? ((Class<?>) annotation).getAnnotation(CellAnnotation.class) : null);
            return cellAnnotation != null && !Utils.isEmpty(cellAnnotation.helpURL()) ? cellAnnotation.helpURL() : (cellAnnotation != null && cellAnnotation.annotation() != Object.class ? annotationInfo(cellAnnotation.annotation(), "helpURL", "") : "");
        }

        /**
         * An empty instancer array counts as unset, so the fallback field is tried; unlike the
         * string getters, the result can be null.
         */
        public static Class<? extends IInstancer>[] getInstancer(Object annotation) {
            CellAnnotation cellAnnotation = annotation instanceof CellAnnotation ? (CellAnnotation) annotation : (annotation instanceof Class ? ((Class<?>) annotation).getAnnotation(CellAnnotation.class) : null);
            return cellAnnotation != null && cellAnnotation.instancer().length != 0 ? cellAnnotation.instancer() : (cellAnnotation != null && cellAnnotation.annotation() != Object.class ? annotationInfo(cellAnnotation.annotation(), "instancer", null) : null);
        }

        public static Class<? extends ICell>[] getAdditional(Object annotation) {
            CellAnnotation cellAnnotation = annotation instanceof CellAnnotation ? (CellAnnotation) annotation : (annotation instanceof Class ? ((Class<?>) annotation).getAnnotation(CellAnnotation.class) : null);
            return cellAnnotation != null && cellAnnotation.additional().length != 0 ? cellAnnotation.additional() : (cellAnnotation != null && cellAnnotation.annotation() != Object.class ? annotationInfo(cellAnnotation.annotation(), "additional", null) : null);
        }

    }
}
