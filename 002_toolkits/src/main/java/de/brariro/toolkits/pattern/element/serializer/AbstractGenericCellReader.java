/*
 * Reader base whose three-argument isApplicable is final, so subclasses can decide applicability
 * only through the path and byte hooks. Results are reduced to -1, 0 or 1, and failures become -1.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.pattern.properties.IPropertyModel;

import java.io.InputStream;

public class AbstractGenericCellReader extends  AbstractCellReader {

	public AbstractGenericCellReader(ISerializerDescriptor descriptor, String name, String[][] overrides, IPropertyModel model, InputStream in) {
		super(descriptor, name, overrides, model, in);
	}

	public AbstractGenericCellReader() {
	}
	

	@Override
	public final int isApplicable(String absPath, String uri, String cls) {
		try {
			if (!isEnabled())
				return -1;
			
			int control = isApplicable(absPath, uri, cls, new InputRequest(this.in));
			if (control <= -1)
				return -1;
			if (control == 1)
				return 1;
			if (control == 0)
				return 0;
		} catch (Throwable e) {
			return -1;
		}
	
		return -1;
	}

}
