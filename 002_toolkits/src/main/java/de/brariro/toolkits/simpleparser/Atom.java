package de.brariro.toolkits.simpleparser;

/*
 * 
 * Low level classes for parsing
 * 
 */
/**
 * Atom model class.
 * 
 *
 */
public abstract class Atom {

	/**
	 * getId is the class id for tokens and the packed option id for expressions.
	 */
	public boolean isToken() {
		return this instanceof Token;

	}

	public boolean isExpression() {
		return this instanceof Expression;
	}

	public abstract int getId();

}
