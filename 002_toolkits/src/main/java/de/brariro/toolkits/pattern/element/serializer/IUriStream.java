package de.brariro.toolkits.pattern.element.serializer;

import java.net.URI;

/**
 * Describes a stream source by its location and character set.
 * 
 */
public interface IUriStream {

	/**
	 * Location of the stream; getCharSet gives the character set to decode it with.
	 */
	URI getLocation();
	
	String getCharSet() ;
	
}
