/*
 * Contract for a resource-backed document whose content is a cover holding a root cell, with
 * loading and saving that may run asynchronously, progress reporting, and readers and writers for
 * serialized cell data.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.pattern.element.initializer.IElementInitializer;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.threading.IProgressStatus;

import java.io.InputStream;

public interface IDocument extends IBeing {

	public static interface LoadSaveListener {

		public void handle(IDocument document);

	}

	public IDocument addInitializer(IElementInitializer initializer);

	public boolean hasCover();

	public boolean hasCell();

	/**
	 * False when there is no cell, as in each hasCell overload below.
	 */
	default public boolean hasCell(Class<? extends ICell> clazz) {
		ICell cell = getCell();
		return cell != null && cell.isInstance(clazz);
	}

	default public boolean hasCell(Class<? extends ICell>[] clazzes) {
		ICell cell = getCell();
		return cell != null && cell.isInstance(clazzes);
	}

	default public boolean hasCell(String name) {
		ICell cell = getCell();
		return cell != null && cell.getType().equals(name);
	}

	/**
	 * True as soon as one name equals the cell's type; an empty array gives false.
	 */
	default public boolean hasCell(String[] names) {
		for (String name : names)
			if (hasCell(name))
				return true;
		return false;
	}

	public String getCellType();

	public ICover getCover();

	public ICell getCell();

	/**
	 * Returns null both when no cell is present and when the cell is not an instance of clazz.
	 */
	default public <T extends ICell> T getCell(Class<T> clazz) {
		ICell cell = getCell();
		return cell != null && cell.isInstance(clazz) ? (T) cell : null;
	}

	public void clearResourceData(IProgress progress);

	public InputStream getResourceStream(IProgress progress);

	public InputStream getCellStream(IProgress progress);

	public InputStream getStream(IProgress progress);

	public boolean isDirty();

	/**
	 * load() runs asynchronously and loadSync() synchronously; both pass no listener and a null
	 * serializer to the four-argument load.
	 */
	default public IDocument load() {
		return load(true, null);
	}

	default public IDocument loadSync() {
		return load(false, null);
	}

	default public IDocument load(boolean async, LoadSaveListener listener) {
		return load(null, async, listener);
	}

	public IDocument load(String serializer, boolean async, LoadSaveListener listener);

	/**
	 * Saves asynchronously with no listener.
	 */
	default public void save() {
		save(true, null);
	}

	public void save(boolean async, LoadSaveListener listener);

	public void set(ICover cover);

	public void reset();

	public boolean isLoading();

	public IProgressStatus getLoadProgress();

	public boolean isSaving();

	public IProgressStatus getSaveProgress();

	public ICellSerializer.ICellReader createReader(String type, InputStream stream, boolean useCurrent);

	public ISerializerDescriptor getWriter();

}
