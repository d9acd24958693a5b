/*
 * Entry point with an empty main; running it does nothing.
 */
package de.brariro.toolkits.pattern.pageable;

public class Test {

	public static void main(String[] args) {
	}

}
