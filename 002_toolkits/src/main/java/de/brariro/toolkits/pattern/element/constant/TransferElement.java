/*
 * Wraps an existing bound element so it can be handed around as a constant element. Name, kind,
 * description and document data are forwarded to the wrapped element on each call, while parent
 * and children are the wrapper's own. create wraps each element of a list, and add builds a
 * separate tree whose parents are transfer wrappers, not the originals.
 */
package de.brariro.toolkits.pattern.element.constant;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TransferElement extends AbstractConstantElement {

	protected transient IElement element;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param element
	 */
	public TransferElement(IElement element) {
		// Only bound elements may be wrapped, since the forwarded calls read the wrapped element.
		Assert.isTrue(element.isBound());
		this.element = element;
		container = IElement.NONE;
		// Its own list, unlike the shared EMPTY default, so add can append directly.
		children = new ArrayList<IElement>();
	}

	/**
	 * Creates the transfer elements for the given elements.
	 * 
	 */
	public static List<IElement> create(List<IElement> elements) {
		List<IElement> transfers = new ArrayList<IElement>();
		// The result keeps input order; an empty list gives an empty list, and an unbound element
		// fails the constructor's assertion.
		for (int i = 0; i < elements.size(); i++) {
			transfers.add(new TransferElement(elements.get(i)));
		}
		return transfers;
	}

	public void add(TransferElement transfer) {
		// Only the wrapper tree changes; the wrapped elements keep their own parents and children.
		transfer.container = this;
		children.add(transfer);
	}

	@Override
	public ICell asCell() {
		// A transferred cell is the wrapped cell itself.
		return element.asCell();
	}

	@Override
	public ICell getCell() {
		// Like the other document calls here, this goes through asDocument(), so the wrapped
		// element must be a document.
		return element.asDocument().getCell();
	}

	@Override
	public InputStream getCellStream(IProgress progress) {
		return element.asDocument().getCellStream(progress);
	}

	@Override
	public ICover getCover() {
		// Throws if the wrapped element is no document; check isDocument() first.
		return element.asDocument().getCover();
	}

	@Override
	public InputStream getStream(IProgress progress) {
		return element.asDocument().getStream(progress);
	}

	@Override
	public String getDescription() {
		return element.getDescription();
	}

	@Override
	public String getCellType() {
		return element.asDocument().getCellType();
	}

	@Override
	public String getName() {
		return element.getName();
	}

	public Object getProperty(String name) {
		// Reads a named value from the wrapped cell; other kinds give null.
		return element.isCell() ? element.asCell().getValue(name) : null;
	}

	@Override
	public Object getResource() {
		// No resource object is exposed, although hasResource() reports true; data is available
		// only through getResourceStream().
		return null;
	}

	@Override
	public String getResourceScheme() {
		// Marks data that comes from a wrapped element rather than from bytes held here.
		return "Transfer";
	}

	@Override
	public InputStream getNoInitResourceData(IProgress progress) {
		// The stream is taken from the wrapped document on each call; nothing is stored in this
		// wrapper.
		return element.asDocument().getResourceStream(progress);
	}

	@Override
	public boolean hasCell() {
		// isDocument is checked first, so a non-document reports false without reaching
		// asDocument().
		return element.isDocument() && element.asDocument().hasCell();
	}

	@Override
	public boolean hasResource() {
		return true;
	}

	@Override
	public boolean isCell() {
		return element.isCell();
	}

	@Override
	public boolean isDocument() {
		return element.isDocument();
	}

	@Override
	public boolean isFolder() {
		return element.isFolder();
	}

	@Override
	public boolean isProject() {
		return element.isProject();
	}

	@Override
	public boolean isWorkspace() {
		return element.isWorkspace();
	}

}
