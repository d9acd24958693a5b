/*
 * Generic tree writer that walks a cell and, recursively, each child the parent allows to be
 * saved. It reads every field through a per-class CellInfo that is built on first use and cached.
 * This base reads field values but writes none of them, so subclasses must extend writeCell to
 * produce output. The public write logs failures and rethrows them unchecked.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractGenericCellWriter extends AbstractCellWriter {

	/**
	 * Field metadata keyed by the cell's concrete class, so the reflection data is built once per
	 * class and reused for every later cell of that class.
	 */
	Map<Class<? extends ICell>, CellInfo> cellInfo = new HashMap<Class<? extends ICell>, CellInfo>(); 

	public AbstractGenericCellWriter() {
		super();
	}

	public AbstractGenericCellWriter(ISerializerDescriptor descriptor, String key, String[][] overrides, IPropertyModel propertyModel, OutputStream out) {
		super(descriptor, key, overrides, propertyModel, out);
	}


	@Override
	public int isApplicable(String absPath, String uri, String cls) {
		// Claims a target only when a class name is given. The enabled check of the parent is not
		// applied here.
		if (!Utils.isEmpty(cls))
			return 1;
		else
			return -1;
	}

	/* (non-Javadoc)
	 * @see de.brariro.toolkits.pattern.element.serializer.AbstractCellWriter#write(de.brariro.toolkits.pattern.threading.IProgress, de.brariro.toolkits.pattern.element.ICover, de.brariro.toolkits.pattern.element.ICell, java.util.List, int)
	 */
	@Override
	public void write(IProgress progress, ICover cover, ICell cell, List<ICell> children, int flags) {
		// Every failure, including those thrown by subclasses, is logged and passed on to the
		// caller.
		try {
			write(progress, cover ,cell, children, flags, this.out);
		} catch (Throwable e) {
			SystemLog.error(e);
			throw new RuntimeException(e);
		}
	}

	protected void write(IProgress progress, ICover cover, ICell cell, List<ICell> children, int flags, OutputStream out) throws Throwable{
		// A cancelled progress or a null cell ends the write silently.
		if(progress != null && progress.isCanceled())
			return;
		if(cell == null)
			return;
		
		writeCell(progress, cell, children, flags);
	}

	protected void writeCell(IProgress progress, ICell cell, int flags) throws Throwable {
		writeCell(progress, cell, cell.getChildren(), flags);
	}

	/**
	 * @param progress
	 * @param cell
	 * @param children
	 * @param flags
	 * @throws Throwable 
	 */
	protected void writeCell(IProgress progress, ICell cell, List<ICell> children,  int flags) throws Throwable {
		Class cls = cell.getClass();
		CellInfo info = cellInfo.get(cls);
		if(info==null)
			cellInfo.put(cell.getClass(),info=new CellInfo(cell.getClass()));
		for(CellInfo.FieldInfo field : info.getFields()) {
			
			try {
				int type = field.getType();
				Object value =  field.get(cell);
				// Fields that isRef reports for this type and value are skipped.
				if(field.isRef(type, value))
					continue;
				if(value != null ||  type == 17) {
					// For type 17 a null value becomes an empty string instead of being skipped.
					if(value == null && type == 17)
						value = "";
					// field values are not written by this base writer
					switch (type) {
					default:
						break;
					}
				}
			} catch (IllegalArgumentException e) {
			}
		}

		// Cancellation is checked again before descending, so a cancelled write stops at the
		// current cell and skips its children.
		if(progress != null && progress.isCanceled())
			return;

		if(children!=null)
			for(ICell child : children) 
				if(cell.canBeSaved(child))
					writeCell(progress, child, flags);


	}


}
