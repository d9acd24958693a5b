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
		// Only bound elements can be transferred.
		Assert.isTrue(element.isBound());
		this.element = element;
		container = IElement.NONE;
		// A private list replaces the shared EMPTY, so add() can append without a check.
		children = new ArrayList<IElement>();
	}

	/**
	 * Creates the transfer elements for the given elements.
	 * 
	 */
	public static List<IElement> create(List<IElement> elements) {
		List<IElement> transfers = new ArrayList<IElement>();
		for (int i = 0; i < elements.size(); i++) {
			// Order is kept: each result is the transfer of the element at the same index.
			transfers.add(elements.get(i).getTransfer(true));
		}
		return transfers;
	}

	public void add(TransferElement transfer) {
		transfer.container = this;
		children.add(transfer);
	}

	@Override
	public ICell getCell() {
		return element.getCell();
	}

	@Override
	public InputStream getCellData(IProgress progress) {
		return element.getCellData(progress);
	}

	@Override
	public ICover getCover() {
		// Throws if the wrapped element has no cell; check hasCell() first.
		return getCell().getCover();
	}

	@Override
	public InputStream getData(IProgress progress) {
		return element.getData(progress);
	}

	@Override
	public String getDescription() {
		return element.getDescription();
	}

	@Override
	public String getCellType() {
		return element.getCellType();
	}

	@Override
	public String getName() {
		return element.getName();
	}

	@Override
	public Object getProperty(String name) {
		return element.getProperty(name);
	}

	@Override
	public Object getResource() {
		// No resource object is exposed, although hasResource() reports true; data is available
		// only through getResourceData().
		return null;
	}

	@Override
	public String getResourceClass() {
		return "Transfer";
	}

	@Override
	public InputStream getResourceData(IProgress progress) {
		return element.getResourceData(progress);
	}

	@Override
	public boolean hasCell() {
		return element.hasCell();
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
