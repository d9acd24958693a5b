package de.brariro.toolkits.pattern.print;

/**
 * IPresenter extends this interface, so every presenter can print itself.
 */
public interface IPrintable {

	/**
	 * Print this object.
	 */
	void print();

}
