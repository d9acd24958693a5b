package de.brariro.toolkits.pattern.element.serializer;

/**
 * The input request can be used to describe the source of the input.
 * 
 */
public interface IInputRequest {

	/**
	 * Returns the data in text format (using the charset of the input).
	 * 
	 * @param maxSize the maximal size to read
	 * @return the text content
	 */
	String text(int maxSize);
	
	
	/**
	 * Returns the data in text format using the given character set.
	 * 
	 * @param maxSize the maximal size to read
	 * @param charSet the character set to use
	 * @return the text content
	 */
	String text(int maxSize,String charSet);
	
	/**
	 * Returns the data in binary format.
	 * 
	 * @param maxSize the maximal size to read
	 * @return the binary content
	 */
	byte[] bytes(int maxSize);
	
	/**
	 * Returns the character set.
	 * 
	 * @return the character set
	 */
	String charSet();
	
}
