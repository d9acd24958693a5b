/*
 * Marker annotation with no members, kept in class files but not visible to runtime reflection.
 */
package de.brariro.toolkits.pattern.js;

public @interface JsMethod {
}
