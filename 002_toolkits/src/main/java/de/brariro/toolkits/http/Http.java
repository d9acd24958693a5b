/*
 * Declares an empty class with no fields or methods.
 */
package de.brariro.toolkits.http;

public class Http {

}
