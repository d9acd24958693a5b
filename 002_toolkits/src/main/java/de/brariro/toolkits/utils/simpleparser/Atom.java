/*
 * Common base for parse-tree nodes, where tokens and expressions each report an integer id.
 */
package de.brariro.toolkits.utils.simpleparser;

public abstract class Atom {
	public boolean isToken() {
		return this instanceof Token;
	}

	public boolean isExpression() {
		return this instanceof Expression;
	}

	abstract public int getId();
}
