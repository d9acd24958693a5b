/*
 * Declares a license cell that carries tags and an enabled state, reports its properties, validity
 * and acceptance, and checks a certificate message against a key.
 */
package de.brariro.toolkits.pattern.license;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.general.IEnabled;
import de.brariro.toolkits.pattern.general.ITagged;
import de.brariro.toolkits.utils.keys.IKey;

import java.util.List;

public interface ILicenseCell extends ICell, ITagged.SimpleTags, IEnabled {
	public String[] getProperties();
	public boolean checkValidiy(List<ILicenseCell> cells);
	public boolean isValid();
	public boolean isAccepted();
	public Object checkCertificate(String message, IKey key);
	
}
