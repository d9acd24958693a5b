/*
 * Mirrors a tree of elements into a tree control. The root is the element given to initElements
 * or, failing that, the bound cell. An inner Synchronizer walks the source elements against the
 * tree items and creates, matches, removes and updates items through this controller's sync
 * methods. Its makeVisible and select entry points record which items match the requested elements
 * during a pass, then reveal or select them in a single call. Expand and check states are kept as
 * hints on bound elements, and drag data and drop targets are resolved to elements from the items'
 * data.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.disclosure.IDisclosure;
import de.brariro.toolkits.pattern.element.synchronization.AbstractElement2ObjectSynchronizer;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkItem;
import de.brariro.toolkits.ui.tlk.controls.ITlkTree;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Controlling element tree like a Eclipse MVC concept.
 */
public class ElementTreeController extends AbstractTreeController<IElement, ITlkTree, ITlkTreeItem> {

	/* ****************************************************************************
	 * Fields
	 **************************************************************************** */

	protected IElement rootElement;

	/* ****************************************************************************
	 * Constructors
	 **************************************************************************** */

	public ElementTreeController(ITlkPart part, Object source) {
		super(part, source);
		// The synchronizer starts with a fixed element-type value, which initElements can replace.
		synchronizer = new Synchronizer(58);
	}

	/**
	 * Returns this so it can be chained; the types are handed to the synchronizer.
	 */
	public ElementTreeController initElements(IElement rootElement, int types) {
		this.rootElement = rootElement;
		((Synchronizer) synchronizer).setElementTypes(types);
		return this;
	}

	/* ****************************************************************************
	 * Methods: Driven
	 **************************************************************************** */
	@Override
	protected IElement getRoot() {
		// Falls back to the bound cell, and gives null when there is neither a root element nor a
		// cell.
		return rootElement != null ? rootElement : getCell() != null ? getCell() : null;
	}

	@Override
	public boolean isAffected(IElementEvent event) {
		if (!super.isAffected(event)) {
			// Even when the superclass rejects an event, a change to a bound element whose
			// containers include the root still counts, so changes deep below the root refresh the
			// tree.
			if (event != null && event.getElement().isBound() && event.getElement().getContainers(null).contains(rootElement)) {
				return true;
			}
			return false;
		}
		return true;
	}

	@Override
	protected void initExpandState(ITlkTreeItem item) {

		Object data = item.getData();
		if (data instanceof IElement && ((IElement) data).isBound()) {

			// Get persisted state
			String expanded = ((IElement) data).getHint("EXPANDED");
			// A "true" hint expands the item and "false" collapses it. With no hint or any other
			// text, only a top-level item (one with no parent item) is expanded, so a child item
			// without a hint stays collapsed.
			item.setExpanded(Boolean.TRUE.toString().equals(expanded) || (!Boolean.FALSE.toString().equals(expanded) && item.getParentItem() == null));
		}
	}

	@Override
	protected void storeExpandState(ITlkTreeItem item, boolean expanded) {

		Object data = item.getData();
		if (data instanceof IElement && ((IElement) data).isBound()) {

			// Persist state
			((IElement) data).setHint("EXPANDED", String.valueOf(expanded));
		}

	}

	@Override
	protected int readCheckState(IElement element) {
		// Check states are supported only when checkSource is a String starting with "#", and that
		// string is used as the hint key. The method returns 1 for checked, 0 for unchecked and -1
		// when check states are not supported.
		if (element != null && element.isBound() && checkSource instanceof String && ((String) checkSource).startsWith("#")) {
			return Boolean.TRUE.toString().equals(element.getHint((String) checkSource)) ? 1 : 0;
		}
		return -1;
	}

	@Override
	protected void checkChanged(ITlkTreeItem item, int status) {
		Object data = item.getData();
		if (data instanceof IElement && ((IElement) data).isBound() && checkSource instanceof String && ((String) checkSource).startsWith("#")) {
			((IElement) data).setHint((String) checkSource, String.valueOf(status == 1));
		}
	}

	@Override
	protected Object syncGetColumnValue(IElement element, Object disclosure) {
		Object columnValue = null;
		try {
			if (disclosure instanceof IDisclosure) {
				// The element is disclosed with fixed arguments. Anything thrown is caught, and
				// the column value then stays null.
				columnValue = ((IDisclosure) disclosure).disclose(element, 1, null, null);
			}
		} catch (Throwable t) {
		}
		return columnValue;
	}

	@Override
	protected boolean syncMakeVisible(IElement element, List<IElement> makeVisible) {
		for (IElement visible : makeVisible) {
			// Returns true when this element contains one of the requested elements, meaning it
			// lies on the path down to one of them.
			if (visible.getContainers(null).contains(element)) {
				return true;
			}
		}
		return false;
	}

	protected ITlkTreeItem syncAdd(IElement pk, Object root, int index) {
		ITlkTreeItem res = null;
		if (root instanceof ITlkTreeItem && ((ITlkTreeItem) root).getControl() != null) {
			// Under a parent item the child is created through that item's tree control; when the
			// target is the tree itself, a top-level item is created.
			res = ((ITlkTreeItem) root).getControl().create((ITlkTreeItem) root, 0);
		} else if (root instanceof ITlkTree) {
			res = ((ITlkTree) root).create(0);
		}
		if (res != null) {
			// The data must be set first, because initExpandState reads the element from the
			// item's data.
			res.setData(pk);
			initExpandState(res);
		}
		return res;
	}

	/*************************************************************************************
	 * Accessing
	 * **********************************************************************************/

	@Override
	public List<IElement> getSelectedElements() {
		ArrayList<IElement> elements = new ArrayList<IElement>();
		access((ITlkTree tree) -> {
			// Only selected items whose data is an IElement are returned; any others are skipped.
			for (ITlkTreeItem item : tree.getSelection()) {
				if (item.getData() instanceof IElement) {
					elements.add((IElement) item.getData());
				}
			}
		});
		return elements;
	}

	/*************************************************************************************
	 * Methods: Drag and drop
	 * **********************************************************************************/

	@Override
	protected AbstractController.DndData getDragData(String operation, Object... params) {
		AbstractController.DndData data = super.getDragData(operation, params);
		// The drag carries the element behind the first parameter, if that parameter is an item
		// holding an IElement.
		if (params != null && params.length >= 1 && params[0] instanceof ITlkItem && ((ITlkItem) params[0]).getData() instanceof IElement) {
			data.elements = Elements.getElements(new IElement[] { (IElement) ((ITlkItem) params[0]).getData() });
		}
		return data;
	}

	@Override
	protected Object getDropItem(Object item, int x, int y) {
		if (item instanceof ITlkItem && ((ITlkItem) item).getData() instanceof ICell) {
			// The drop target is the element of the item's cell data; any other item gives null.
			return Elements.getElement((ICell) ((ITlkItem) item).getData());
		}
		return null;
	}

	/* *************************************************************************
	 * Sub classes
	 * ************************************************************************* */

	public class Synchronizer extends AbstractElement2ObjectSynchronizer<ITlkTreeItem> implements IVisibilitySynchronizer<IElement, ITlkTree, ITlkTreeItem> {

		/* *************************************************************************
		 * Fields
		 * ************************************************************************* */

		private List<IElement> makeVisible;
		private List<ITlkTreeItem> madeVisible;

		/* *************************************************************************
		 * Constructors
		 * ************************************************************************* */
		public Synchronizer(int elementTypes) {
			super(true, true, elementTypes);
		}

		/* *************************************************************************
		 * Methods
		 * ************************************************************************* */

		@Override
		public boolean synchronizeTree(IElement element, IElement selected, ITlkTree tree, boolean selectionOnly) {
			makeVisible = null;
			madeVisible = null;
			// Clearing both lists first stops sync from collecting items against a request left
			// over from an earlier makeVisible or select call.
			return (selectionOnly || selected != element) ? ElementTreeController.this.synchronizer.synchronizeFromFirstChild(selected, tree) : ElementTreeController.this.synchronizer.synchronize(selected, tree);
		}

		@Override
		public boolean makeVisible(IElement element, IElement selected, List<IElement> elementsToMakeVisible, ITlkTree tree, boolean selectionOnly) {

			makeVisible = elementsToMakeVisible;
			madeVisible = new ArrayList<ITlkTreeItem>();
			boolean res = (selectionOnly || selected != element) ? ElementTreeController.this.synchronizer.synchronizeFromFirstChild(selected, tree) : ElementTreeController.this.synchronizer.synchronize(selected, tree);

			// The tree is asked to reveal items only when at least one of them was matched during
			// the pass.
			if (!madeVisible.isEmpty()) {
				tree.makeVisible(madeVisible);
			}

			return res;
		}

		@Override
		public boolean select(IElement element, IElement selected, List<IElement> elementsToSelect, ITlkTree tree, boolean appendSelection, boolean selectionOnly) {

			makeVisible = elementsToSelect;
			madeVisible = new ArrayList<ITlkTreeItem>();
			boolean res = (selectionOnly || selected != element) ? ElementTreeController.this.synchronizer.synchronizeFromFirstChild(selected, tree) : ElementTreeController.this.synchronizer.synchronize(selected, tree);

			// The collected items and the appendSelection flag go to the tree in one call, even
			// when nothing matched.
			tree.select(madeVisible, appendSelection);
			return res;
		}

		@Override
		protected Iterable<? extends ITlkTreeItem> getTargetChildren(Object parent, Object target) {
			// Get the target children
			return syncGetTargetChildren(parent, target);
		}

		@Override
		protected boolean matches(IElement pk, ITlkTreeItem architecture, int index) {
			return syncMatches(pk, architecture, index);
		}

		@Override
		protected boolean remove(ITlkTreeItem treeItem) {
			return syncRemove(treeItem);
		}

		@Override
		protected boolean recursive(IElement pk, ITlkTreeItem item) {
			// Passes the requested elements along; outside makeVisible and select this list is
			// null.
			return syncRecursive(pk, item, makeVisible);
		}

		@Override
		protected ITlkTreeItem add(IElement pk, Object target, int index) {
			return syncAdd(pk, target, index);
		}

		@Override
		protected boolean sync(IElement pk, ITlkTreeItem item, int index) {

			// Check column etc.
			boolean res = ElementTreeController.this.sync(pk, item, index);

			// The expandable flag is recomputed from the element's source children, and a change
			// to it counts as a change in the result.
			boolean expandable = syncIsExpandable(pk, getSourceChildren(pk, item));
			if (item.isExpandable() != expandable) {
				item.setExpandable(expandable);
				res = true;
			}

			// Items are recorded only for elements requested by the current makeVisible or select
			// call.
			if (makeVisible != null && madeVisible != null && makeVisible.contains(pk)) {
				madeVisible.add(item);
			}

			return res;
		}

	}

}
