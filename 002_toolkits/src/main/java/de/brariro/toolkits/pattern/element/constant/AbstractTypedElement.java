/*
 * Named element whose kind is a fixed int compared against kind constants such as DOCUMENT, FOLDER
 * and CELL, and which builds a tree of constant elements through add.
 */
package de.brariro.toolkits.pattern.element.constant;

import de.brariro.toolkits.pattern.element.IElement;

import java.util.ArrayList;

public class AbstractTypedElement extends AbstractConstantElement {

	protected transient String name;
	protected transient int type;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param name
	 * @param type
	 */
	public AbstractTypedElement(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public AbstractTypedElement add(AbstractTypedElement element) {
		// The first add swaps the shared EMPTY list for this element's own list, so nothing is
		// appended to the shared one.
		if (children == EMPTY)
			children = new ArrayList<IElement>();
		// Links the child back so its getContainer() returns this element; the child is not taken
		// out of any earlier parent.
		element.container = this;
		children.add(element);
		// Returning the child lets callers chain down a branch, e.g. root.add(folder).add(doc).
		return element;
	}

	public String getName() {
		return name;
	}

	public boolean isDocument() {
		if (type == DOCUMENT) {
			return true;
		}
		return false;
	}

	public boolean isFolder() {
		if (type == FOLDER) {
			return true;
		}
		return false;
	}

	public boolean isProject() {
		if (type == PROJECT) {
			return true;
		}
		return false;
	}

	public boolean isWorkspace() {
		if (type == WORKSPACE) {
			return true;
		}
		return false;
	}

	public boolean isCell() {
		if (type == CELL) {
			return true;
		}
		return false;
	}

	public int getType() {
		return type;
	}
}
