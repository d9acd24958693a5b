/*
 * Annotation with a native flag, a namespace and a name, which default to false, empty and empty.
 */
package de.brariro.toolkits.pattern.js;

public @interface JsType {
    public boolean isNative() default false;
    public String namespace() default "";
    public String name() default "";
}
