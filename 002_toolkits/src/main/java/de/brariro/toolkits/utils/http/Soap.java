/*
 * Declares an empty public class with no fields or methods.
 */
package de.brariro.toolkits.utils.http;

public class Soap {

}
