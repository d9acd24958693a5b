package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * The implementation of {@link IElementModifier} to handle all structural changes within {@link IElement} and {@link ICell}. The {@link IElement} may be
 * reordered, inserted, removed or added.
 * <p>
 * Modification codes: 0 add, 1 remove, 2 insert, 3 reorder, 4 remove all (converted to remove of all children).
 * Status codes of the modification data: 0 new, 1 done, 2 undone, 3 redone.
 * Phase codes passed to the element operations: 0 do, 2 undo, 3 redo.
 * 
 * 
 */
public class ElementHierarchyModifier extends AbstractElementModifier {

    /*************************************************************************
     *
     * Private
     *
     ************************************************************************/

    static ElementHierarchyModifier lastModifier;

    /** Contains since constructing the main modification */
    int mainModification;
    /** Contains since constructing the data modifications to manage this hierarchy modifier */
    protected List<ModificationData> data;

    /**
     * Retrieves the data for an underlying {@link IElement}. Returns null if the data was not found.
     * 
     * @param element
     *            The underlying {@link IElement}.
     * @return The data for this {@link IElement} or null.
     */
    protected ModificationData dataFor(IElement element) {
        for (ModificationData mod : data)
            if (mod.element == element)
                return mod;
        return null;
    }

    /**
     * Retrieves the parent data for an underlying {@link IElement}. Returns null if the data was not found.
     * 
     * @param element
     *            The underlying {@link IElement}.
     * @return The parent data for this {@link IElement} or null.
     */
    protected ModificationData parentDataFor(IElement element) {
        return element.isBound() ? dataFor(element.getContainer()) : null;
    }

    /**
     * Retrieves the predecessor data for an underlying {@link IElement}. Returns null if the data was not found.
     * 
     * @param element
     *            The underlying {@link IElement}.
     * @return The predecessor data for this {@link IElement} or null.
     */
    protected ModificationData predecessorDataFor(IElement element) {
        ModificationData predecessor = null;
        if (element.isBound())
            for (ModificationData mod : data)
                if (mod.parent != null && mod.parent.element == element.getContainer())
                    predecessor = mod;
        return predecessor;
    }

    /*************************************************************************
     *
     * Protected
     *
     ************************************************************************/

    /**
     * Minimal constructor.
     * 
     * @param element
     *            The underlying {@link IElement}.
     * @param modification
     *            The modification code.
     */
    public ElementHierarchyModifier(IElement element, int modification) {
        super(element);
        this.mainModification = modification;
        this.type = 1;
        this.data = new ArrayList<ModificationData>();
    }

    /**
     * Constructor.
     * 
     * @param element
     *            The underlying {@link IElement}.
     * @param modification
     *            The modification code.
     * @param children
     *            The children to changed.
     * @param at
     *            The indicated position.
     * @param names
     *            Optional array of new child names.
     */
    protected ElementHierarchyModifier(IElement element, int modification, List<? extends IElement> children, int at, String[] names) {
        this(element, modification);
        Assert.isTrue(modification == 0 || modification == 1 || modification == 2
                || modification == 3 || modification == 4);

        // A remove-all becomes a plain remove over the children present at construction. Children
        // added later are not included.
        if (mainModification == 4) {
            children = element.getChildren();
            mainModification = 1;
        }

        this.addModifications(children, at, names);

    }

    /**
     * Add a bunch of child.
     * 
     * @param children
     *            The children to add.
     * @param at
     *            The indicated position.
     * @param names
     *            Optional array of new child names.
     */
    protected void addModifications(List<? extends IElement> children, int at, String[] names) {
        Assert.isTrue(mainModification == 0 || mainModification == 1 || mainModification == 2
                || mainModification == 3);
        Assert.isNotNull(children);

        // When names is given, it must be at least as long as children, because it is indexed in
        // step with it.
        for (int i = 0; i < children.size(); i++)
            this.addModification(children.get(i), at, names == null ? null : names[i]);

    }

    /**
     * Add data for a single {@link IElement}.
     * 
     * @param element
     *            The {@link IElement} to add data to.
     * @param at
     *            The indicated position.
     * @param name
     *            The new name.
     */
    protected void addModification(IElement element, int at, String name) {
        // A null name keeps the element's own name, but only an explicit name triggers the
        // replacement of a conflicting child.
        String newName = name == null ? element.getName() : name;
        Assert.isTrue(mainModification == 0 || mainModification == 1 || mainModification == 2
                || mainModification == 3);
        Assert.isNotNull(element);
        Assert.isNotNull(newName);

        // an existing child with the requested name is removed first
        if ((mainModification == 0 || mainModification == 2) && this.element.isBound() && this.element.hasChild(newName)
                && name != null) {
            IElement conflicting = this.element.getChild(newName);
            Assert.isFalse(conflicting == null);
            addModificationTree(1, conflicting, 0, null);
        }
        addModificationTree(mainModification, element, at, name);

    }

    /**
     * Adds modifications data.
     * 
     * @param modification
     *            The modification code.
     * @param element
     *            The {@link IElement} to be added.
     * @param at
     *            The indicated position.
     * @param name
     *            The new name
     */
    protected void addModificationTree(int modification, IElement element, int at, String name) {
        Assert.isTrue(modification == 0 || modification == 1 || modification == 2
                || modification == 3);
        Assert.isNotNull(element);

        // elements.get(0) is the subtree root and the rest are its descendants. Each gets its own
        // data entry so parent and predecessor links can be resolved.
        List<IElement> elements = Elements.getElements(new IElement[] { element });
        if (modification == 0)
            for (int i = 0; i < elements.size(); i++)
                addModificationNode(modification, elements.get(0), elements.get(i), 0, name);
        else if (modification == 2)
            for (int i = 0; i < elements.size(); i++)
                addModificationNode(i == 0 ? 2 : 0, elements.get(0), elements.get(i), at, name);
        else if (modification == 1)
            for (int i = elements.size() - 1; i >= 0; i--)
                addModificationNode(modification, elements.get(0), elements.get(i), 0, name);
        else if (modification == 3)
            addModificationNode(modification, elements.get(0), elements.get(0), at, null);

    }

    /**
     * Adds a modification node.
     * 
     * @param modification
     *            The modification code.
     * @param root
     *            The root {@link IElement} of the modified tree.
     * @param element
     *            The {@link IElement} to add data for.
     * @param at
     *            The indicated position.
     * @param name
     *            The new name or null.
     */
    protected void addModificationNode(int modification, IElement root, IElement element, int at, String name) {
        // The entry resolves its parent and predecessor from entries already in data, so the order
        // of these calls matters.
        data.add(new ModificationData(modification, element, at, name));
    }

    /**
     * Creates a add {@link IElement}s modifier.
     * 
     * @param underlyingElement
     *            The underlying {@link IElement}.
     * @param childrenToAdd
     *            The children {@link IElement}.
     * @param names
     *            Optional array of new child names.
     * @return The {@link ElementHierarchyModifier}.
     */
    public static ElementHierarchyModifier add(IElement underlyingElement, List<? extends IElement> childrenToAdd, String[] names) {
        return new ElementHierarchyModifier(underlyingElement, 0, childrenToAdd, 0, names);
    }

    /**
     * Creates a add {@link IElement} modifier.
     * 
     * @param underlyingElement
     *            The underlying {@link IElement}.
     * @param childToAdd
     *            The child {@link IElement}.
     * @param name
     *            The new name.
     * @return The {@link ElementHierarchyModifier}.
     */
    public static ElementHierarchyModifier add(IElement underlyingElement, IElement childToAdd, String name) {
        return new ElementHierarchyModifier(underlyingElement, 0, Elements.getElements(new IElement[] { childToAdd }), 0, new String[] { name });
    }

    /**
     * Creates a insert {@link IElement}s modifier.
     * 
     * @param underlyingElement
     *            The underlying {@link IElement}.
     * @param elementsToInsert
     *            The children {@link IElement}.
     * @param insertBefore
     *            The position.
     * @param names
     *            Optional array of new child names.
     * @return The {@link ElementHierarchyModifier}.
     */
    public static ElementHierarchyModifier insert(IElement underlyingElement, List<? extends IElement> elementsToInsert, int insertBefore, String[] names) {
        return new ElementHierarchyModifier(underlyingElement, 2, elementsToInsert, insertBefore, names);
    }

    /**
     * Creates a insert {@link IElement} modifier.
     * 
     * @param underlyingElement
     *            The underlying {@link IElement}.
     * @param elementToInsert
     *            The child {@link IElement}.
     * @param insertBefore
     *            The position.
     * @param name
     *            The new name.
     * @return The {@link ElementHierarchyModifier}.
     */
    public static ElementHierarchyModifier insert(IElement underlyingElement, IElement elementToInsert, int insertBefore, String name) {
        return new ElementHierarchyModifier(underlyingElement, 2, Elements.getElements(new IElement[] { elementToInsert }), insertBefore, new String[] { name });
    }

    /**
     * Creates a reorder {@link IElement}s modifier.
     * 
     * @param underlyingElement
     *            The underlying {@link IElement}.
     * @param elementsToReorder
     *            The children {@link IElement}s.
     * @param reorderBefore
     *            The position.
     * @return The {@link ElementHierarchyModifier}.
     */
    public static ElementHierarchyModifier reorder(IElement underlyingElement, List<? extends IElement> elementsToReorder, int reorderBefore) {
        return new ElementHierarchyModifier(underlyingElement, 3, elementsToReorder, reorderBefore, null);
    }

    /**
     * Creates a reorder {@link IElement} modifier.
     * 
     * @param underlyingElement
     *            The underlying {@link IElement}.
     * @param elementToReorder
     *            The child {@link IElement}.
     * @param reorderBefore
     *            The position.
     * @return The {@link ElementHierarchyModifier}.
     */
    public static ElementHierarchyModifier reorder(IElement underlyingElement, IElement elementToReorder, int reorderBefore) {
        return new ElementHierarchyModifier(underlyingElement, 3, Elements.getElements(new IElement[] { elementToReorder }), reorderBefore, null);
    }

    /**
     * Creates a removal modifier.
     * 
     * @param underlyingElement
     *            The parent {@link IElement}.
     * @param elementsToRemove
     *            The list with children {@link IElement}.
     * @return The {@link ElementHierarchyModifier}.
     */
    public static ElementHierarchyModifier remove(IElement underlyingElement, List<? extends IElement> elementsToRemove) {
        return new ElementHierarchyModifier(underlyingElement, 1, elementsToRemove, 0, null);
    }

    /**
     * Creates a removal modifier.
     * 
     * @param underlyingElement
     *            The parent {@link IElement}.
     * @param elementToRemove
     *            The child {@link IElement}.
     * @return The {@link ElementHierarchyModifier}.
     */
    public static ElementHierarchyModifier remove(IElement underlyingElement, IElement elementToRemove) {
        return new ElementHierarchyModifier(underlyingElement, 1, Elements.getElements(new IElement[] { elementToRemove }), 0, null);
    }

    /**
     * Creates a removal all modifier.
     * 
     * @param underlyingElement
     *            The parent {@link IElement}.
     * @return The {@link ElementHierarchyModifier}.
     */
    public static ElementHierarchyModifier removeAll(IElement underlyingElement) {
        return new ElementHierarchyModifier(underlyingElement, 4, (List<IElement>) null, 0, null);
    }

    /**
     * Extends the modifier by some {@link IElement}s.
     * 
     * @param elements
     *            The children.
     * @param at
     *            The indicated position.
     * @param newNames
     *            Optional array of new child names.
     */
    public void extend(List<? extends IElement> elements, int at, String[] newNames) {
        // The remove-all code was already turned into 1 in the constructor; the assert rejects
        // only a raw 4.
        Assert.isTrue(mainModification != 4);
        if (!canExtend())
            return;

        this.addModifications(elements, at, newNames);
        // Entries added to a modifier that is already applied are executed now. The status check
        // in doItConcrete skips entries that were already done.
        if (isApplied()) {
            doItConcrete();
            extended(true);
        }
    }

    /**
     * Extends the modifier by an {@link IElement}.
     * 
     * @param element
     *            The child {@link IElement}.
     * @param at
     *            The indicated position.
     * @param newName
     *            The new name.
     */
    public void extend(IElement element, int at, String newName) {
        Assert.isTrue(mainModification != 4);
        this.extend(Elements.getElements(new IElement[] { element }), at, new String[] { newName });
    }

    @Override
    protected void doItConcrete() {
        for (int i = 0; i < data.size(); i++) {
            ModificationData d = data.get(i);
            if (d.status == 0) {
                Assert.isTrue(d.modification == 0 || d.modification == 1 || d.modification == 2
                        || d.modification == 3);
                IElement pe = null;
                if (d.parent != null)
                    pe = d.parent.element;
                // Nested entries act on the element their parent entry produced; root entries act
                // on this modifier's element.
                if (pe == null || pe instanceof Element) {

                    if (pe != null)
                        d.subBase = (Element) pe;
                    else
                        d.subBase = element;

                    switch (d.modification) {
                        case 0:
                            if (d.subBase.isBound()) {
                                // A name clash with no explicit name gets a unique name, and that
                                // name is kept for redo.
                                if (d.subBase.hasChild(d.element.getName()) && d.changedName == null)
                                    d.changedName = d.subBase.uniqueChildName(d.element.getName());
                                // addChild may return a different instance, so the stored element
                                // is replaced with the attached one.
                                d.element = d.subBase.addChild(d.element, d.changedName, 0);
                            }
                            break;
                        case 1:
                            if (d.element.isBound() && d.subBase.isBound())
                                d.index = d.subBase.removeChild(d.element, 0, true);
                            break;
                        case 2:
                            if (d.subBase.isBound()) {
                                if (d.subBase.hasChild(d.element.getName()) && d.changedName == null)
                                    d.changedName = d.subBase.uniqueChildName(d.element.getName());
                                // Each sibling after the first goes right after its predecessor,
                                // so a group keeps its order. For example, at 2 gives indices 2,
                                // 3, 4.
                                if (d.predecessor != null) d.index = d.predecessor.index + 1;
                                d.element = d.subBase.insertChild(d.element, d.changedName, d.index, 0);
                            }
                            break;
                        case 3:
                            if (d.element.isBound() && d.predecessor != null) d.index = d.predecessor.index + 1;
                            d.index = d.subBase.reorderChild(d.element, d.index, 0);
                            break;
                    }
                }
            }
            // The status is set to 1 even for entries that were skipped or that had no Element
            // parent.
            d.status = 1;
        }
    }

    @Override
    protected void undoConcrete() {
        // Undo walks the entries in reverse, so removed children come back parents first and added
        // ones leave children first.
        for (int i = data.size() - 1; i >= 0; i--) {
            ModificationData d = data.get(i);
            if (d.status == 1 || d.status == 3) {
                Assert.isTrue(d.modification == 0 || d.modification == 2 || d.modification == 1
                        || d.modification == 3);
                switch (d.modification) {
                    case 0:
                    case 2:
                        if (d.element.isBound() && d.subBase.isBound())
                            d.subBase.removeChild(d.element, 2, true);
                        break;
                    case 1:
                        if (d.subBase.isBound())
                            d.subBase.insertChild(d.element, d.changedName, d.index, 2);
                        break;
                    case 3:
                        if (d.element.isBound())
                            d.index = d.subBase.reorderChild(d.element, d.index, 2);
                        break;
                }
            }
            d.status = 2;
        }
    }

    @Override
    public boolean canUndo() {
        if (!super.canUndo()) return false;

        for (ModificationData d : data)
            switch (d.modification) {
                case 0:
                case 2:
                case 3:
                    // Undoing an add, insert or reorder needs the element and its base still
                    // bound.
                    if (!d.subBase.isBound() || !d.element.isBound()) return false;
            }
        return true;
    }

    @Override
    protected void redoConcrete() {
        for (int i = 0; i < data.size(); i++) {
            ModificationData d = data.get(i);
            if (d.status == 2) {
                Assert.isTrue(d.modification == 0 || d.modification == 2 || d.modification == 1
                        || d.modification == 3);
                switch (d.modification) {
                    case 0:
                        if (d.subBase.isBound())
                            d.subBase.addChild(d.element, d.changedName, 3);
                        break;
                    case 1:
                        if (d.element.isBound() && d.subBase.isBound()) {
                            d.subBase.removeChild(d.element, 3, true);
                        }
                        break;
                    case 2:
                        if (d.subBase.isBound())
                            d.subBase.insertChild(d.element, d.changedName, d.index, 3);
                        break;
                    case 3:
                        if (d.element.isBound())
                            d.index = d.subBase.reorderChild(d.element, d.index, 3);
                        break;
                }
            }
            d.status = 3;
        }
    }

    @Override
    public boolean canRedo() {
        if (!super.canRedo()) return false;

        for (ModificationData d : data)
            switch (d.modification) {
                case 1:
                    // Redoing a removal needs the removed element still bound.
                    if (!d.subBase.isBound() || !d.element.isBound()) return false;
            }
        return true;
    }

    @Override
    public List<IElement> getResults() {
        List<IElement> result = new ArrayList<IElement>();
        for (ModificationData d : data)
            if (d.modification == 0 || d.modification == 2) result.add(d.element);
        return result;
    }

    @Override
    public IElement getResult() {
        for (ModificationData d : data)
            if (d.modification == 0 || d.modification == 2) return d.element;
        return null;
    }

    /**
     * Contains since constructing the state of this modification
     */
    protected class ModificationData {

        public int modification;
        public ModificationData parent;
        public ModificationData predecessor;
        public IElement subBase;
        public IElement element;
        public int index;
        public String changedName;
        public int status;

        public ModificationData(int modification, IElement element, int index, String changedName) {
            // The parent and predecessor are looked up while the entry is being built, so the
            // search only sees earlier entries and never finds this one.
            parent = parentDataFor(element);
            predecessor = predecessorDataFor(element);

            this.modification = modification;
            this.element = element;
            this.changedName = changedName;

            this.status = 0;
            this.index = index;
        }

    }

};
