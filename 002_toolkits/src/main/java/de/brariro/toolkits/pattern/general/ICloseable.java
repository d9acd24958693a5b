package de.brariro.toolkits.pattern.general;

/**
 * The Interface ICloseable.
 *
 */
public interface ICloseable extends AutoCloseable {

	/* (non-Javadoc)
	 * @see java.lang.AutoCloseable#close()
	 */
	public void close();

}
