/*
 * Contract for string operations selected by name, given one or two string operands.
 */
package de.brariro.toolkits.pattern.transform;

public interface ITransformerExtension {

	String call(String op, String v1);

	String call(String op, String v1, String v2);

}
