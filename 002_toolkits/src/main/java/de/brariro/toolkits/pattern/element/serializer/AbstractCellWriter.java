/*
 * Base for cell writers that hold the output stream. Writing a cover resolves to its root cell and
 * then to that cell's children, ending in the five-argument write that subclasses implement. An
 * enabled writer claims any target, and scripts see the stream as "out" except while editing.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.AbstractDescriptedObject;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.IScripting;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.OutputStream;

public abstract class AbstractCellWriter extends AbstractDescriptedObject implements ICellSerializer.ICellWriter {

	protected OutputStream out;
	
	public AbstractCellWriter() {
		super();
	}

	public AbstractCellWriter(ISerializerDescriptor descriptor, String key, String[][] overrides, IPropertyModel propertyModel, OutputStream out) {
		super(descriptor, key, overrides, propertyModel);
		this.out = out;
	}

	@Override
	public void write(IProgress progress, ICover cover, int flags) {
		// The cover is checked before its root cell is read, since the next call dereferences it.
		Assert.isNotNull(cover);
		write(progress, cover, cover.getCell(), flags);
	}

	@Override
	public void write(IProgress progress, ICover cover, ICell cell, int flags) {
		// A null cell is passed on with null children, so the subclass decides how to handle it.
		write(progress, cover, cell, cell != null ? cell.getChildren() : null, flags);
	}
	

	/* (non-Javadoc)
	 * @see de.brariro.toolkits.pattern.element.serializer.ICellSerializer.ICellWriter#isApplicable(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public int isApplicable(String absPath, String uri, String cls) {
		try {
			if(isEnabled())
				return 1;
			else
				return -1;
		} catch (Throwable e2) {
			return -1;
		}
	}

	public static void provideToScriptContext(IScriptContextProvider.IScriptContextInterface context) {
		AbstractDescriptedObject.provideToScriptContext(context);
		context.addSymbol("out", OutputStream.class);

	}
	
	@Override
	public void initScripting(IScripting.IScriptInitInterface init, boolean isEditing) {
		// The stream is bound as "out" only when the script is not being edited.
		if(!isEditing) {
			init.setSymbol("out",out);
		}
	}
	
}
