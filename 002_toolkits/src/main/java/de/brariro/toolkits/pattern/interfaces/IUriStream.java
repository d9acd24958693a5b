/*
 * Contract exposing a location as a URI and a charset name as a String.
 */
package de.brariro.toolkits.pattern.interfaces;

import java.net.URI;

public interface IUriStream {

	public URI getLocation();

	public String getCharSet();

}
