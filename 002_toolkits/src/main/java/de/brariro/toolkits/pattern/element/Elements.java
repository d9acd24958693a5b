package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.pattern.classifier.Classifiers;
import de.brariro.toolkits.pattern.command.CommandDesciptors;
import de.brariro.toolkits.pattern.element.adaptor.CellAdaptorDesciptors;
import de.brariro.toolkits.pattern.element.disclosure.Disclosures;
import de.brariro.toolkits.pattern.element.exploits.ExploitDescriptors;
import de.brariro.toolkits.pattern.element.instancer.Instancers;
import de.brariro.toolkits.pattern.element.producer.CellProducerDesciptors;
import de.brariro.toolkits.pattern.element.serializer.SerializerDesciptors;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegisteredObjects;
import de.brariro.toolkits.ui.part.PartDescriptors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Class Elements.
 */
public class Elements {

    /**
     * This is a raw, shared, immutable list. Adding to it throws UnsupportedOperationException.
     */
    public static final List<IElement> EMPTY = Collections.EMPTY_LIST;

    /**
     * The notifier starts its background worker as soon as this class is initialised.
     */
    public static ElementNotifier notifier = new ElementNotifier();
    public static ElementProviders providers = new ElementProviders();

    /**
     * Static fields are initialised in declaration order. The static block below relies on cells
     * and instancers already existing.
     */
    public static CellDescriptors cells = new CellDescriptors();
    public static CoverDescriptors covers = new CoverDescriptors();

    public static ExploitDescriptors exploits = new ExploitDescriptors();

    public static Disclosures disclosures = new Disclosures();

    public static Classifiers classifier = new Classifiers();
    public static Instancers instancers = new Instancers();

    public static SerializerDesciptors serializers = new SerializerDesciptors();
    public static CellProducerDesciptors producers = new CellProducerDesciptors();
    public static CellAdaptorDesciptors adapters = new CellAdaptorDesciptors();

    public static CommandDesciptors commands = new CommandDesciptors();

    public static PartDescriptors parts = new PartDescriptors();

    public static TemplateObjects templates = new TemplateObjects();
    public static LicenseObjects licenses = new LicenseObjects();

    static {
        // Registers every cell descriptor known when the class loads with the instancers. Cells
        // added later go through addAdditionalCell.
        for (
                CellDescriptor descriptor : cells) {
            instancers.loadAdditional(descriptor);
        }
    }

    /**
     * Adds the additional cells.
     *
     * @param descriptor
     *            the descriptor
     */
    public static void addAdditionalCell(Class<? extends ICell> descriptor) {
        // Only the descriptors loaded by this call are passed on to the instancers.
        for (CellDescriptor cell : cells.loadAdditional(descriptor)) {
            instancers.loadAdditional(cell);
        }
    }

    /**
     * Gets the element.
     *
     * @param object the object
     * @return the element
     */
    public static IElement getElement(Object object) {
        // Resolution order is: null gives null, an element is returned as is, then providers are
        // tried in registry order and the first non-null result wins.
        if (object == null) {
            return null;
        }

        if (object instanceof IElement) {
            return (IElement) object;
        }

        for (IElementProvider p : providers.getAll()) {
            IElement e = p.getElement(object);
            if (e != null) {
                return e;
            }
        }

        return null;
    }

    /**
     * Gets the document.
     *
     * @param object
     *            the object
     * @return the document
     */
    public static IDocument getDocument(Object object) {
        IElement e = Elements.getElement(object);
        // Returns null when the object resolves to no element or to one that is not a document.
        return e != null && e.isDocument() ? (IDocument) e : null;
    }

    /**
     * Gets the cell.
     *
     * @param object
     *            the object
     * @return the cell
     */
    public static ICell getCell(Object object) {
        IElement e = Elements.getElement(object);
        return e != null && e.isCell() ? (ICell) e : null;
    }

    /**
     * Gets the cell.
     *
     * @param <T>
     *            the generic type
     * @param object
     *            the object
     * @return the cell
     */
    public static <T extends ICell> T getCell(Object object, Class<T> clazz) {
        IElement e = Elements.getElement(object);
        // isCell(clazz) alone decides the result. The cast itself is unchecked.
        return e != null && e.isCell(clazz) ? (T) e : null;
    }

    /**
     * Gets the cell.
     *
     * @param <T>
     *            the generic type
     * @param object
     *            the object
     * @return the cell
     */
    public static <T extends ICell> T getCell(IElement object, Class<T> clazz) {
        return object != null && object.isCell(clazz) ? (T) object : null;
    }

    /**
     * Gets the elements.
     *
     * @param objects
     *            the objects
     * @return the elements
     */
    public static List<IElement> getElements(Object... objects) {
        // A null array gives null. Entries that do not resolve stay in the result as null, so each
        // result index matches its input index.
        if (objects == null) {
            return null;
        }

        List<IElement> result = new ArrayList<IElement>();
        for (Object o : objects) {
            result.add(Elements.getElement(o));
        }
        return result;
    }

    /**
     * Adds the element listener to the global listeners set.
     *
     * @param l
     *            the l
     */
    public static void addElementListener(IElementListener l) {
        // Duplicates are ignored. The list is created on the first add, so the parameterless fire
        // methods do nothing until then.
        Assert.isNotNull(l);

        if (listeners == null) {
            listeners = new ArrayList<IElementListener>();
        }
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Removes the element listener from the global listeners set.
     *
     * @param l
     *            the l
     */
    public static void removeElementListener(IElementListener l) {
        Assert.isNotNull(l);

        if (listeners == null) {
            return;
        }

        listeners.remove(l);
    }

    /**
     * Null until the first listener is added. The fire methods pass this list to the notifier,
     * which snapshots it.
     */
    protected static List<IElementListener> listeners;

    /**
     * Fire element modified to all element listeners within the global listeners set.
     *
     * @param event
     *            the event
     */
    public static void fireElementModified(ElementModifierEvent event) {
        clearDoNotDependCache();
        // Only queues the notification. Listeners are called later on the main thread.
        if (listeners != null) {
            notifier.fireElementModified(event, listeners);
        }
    }

    /**
     * Fire element about to be modified to all element listeners within the global listeners set.
     *
     * @param event
     *            the event
     */
    public static void fireElementAboutToBeModified(ElementModifierEvent event) {
        if (listeners != null) {
            notifier.fireElementAboutToBeModified(event, listeners);
        }
    }

    /**
     * Fire element resseted to all element listeners within the global listeners set.
     *
     * @param element
     *            the element
     */
    public static void fireElementResetted(IElement element) {
        clearDoNotDependCache();
        if (listeners != null) {
            notifier.fireElementResetted(element, listeners);
        }
    }

    public static void fireElementSaved(IElement element) {
        if (listeners != null) {
            notifier.fireElementSaved(element, listeners);
        }
    }

    public static void fireElementLoading(IElement element, int flags) {
        if (listeners != null) {
            notifier.fireElementLoading(element, flags, listeners);
        }
    }

    public static void fireElementLoaded(IElement element, int flags) {
        if (listeners != null) {
            notifier.fireElementLoaded(element, flags, listeners);
        }
    }

    public static void fireElementBound(IElement element) {
        clearDoNotDependCache();
        if (listeners != null) {
            notifier.fireElementBound(element, listeners);
        }
    }

    public static void fireElementUnbound(IElement element, boolean dispose) {
        clearDoNotDependCache();
        if (listeners != null) {
            notifier.fireElementUnbound(element, dispose, listeners);
        }
    }

    /**
     * Fire element modified to all element listeners within the given listeners set.
     *
     * @param event
     *            the event
     * @param listeners
     *            the listeners
     */
    public static void fireElementModified(ElementModifierEvent event, List<IElementListener> listeners) {
        clearDoNotDependCache();
        if (listeners != null) {
            notifier.fireElementModified(event, listeners);
        }
    }

    /**
     * Fire element about to be modified to all element listeners within the given listeners set.
     *
     * @param event
     *            the event
     * @param listeners
     *            the listeners
     */
    public static void fireElementAboutToBeModified(ElementModifierEvent event, List<IElementListener> listeners) {
        if (listeners != null) {
            notifier.fireElementAboutToBeModified(event, listeners);
        }
    }

    /**
     * Fire element resseted to all element listeners element listeners within the given listeners set.
     *
     * @param element
     *            the element
     * @param listeners
     *            the listeners
     */
    public static void fireElementResetted(IElement element, List<IElementListener> listeners) {
        clearDoNotDependCache();
        if (listeners != null) {
            notifier.fireElementResetted(element, listeners);
        }
    }

    public static void fireElementSaved(IElement element, List<IElementListener> listeners) {
        if (listeners != null) {
            notifier.fireElementSaved(element, listeners);
        }
    }

    public static void fireElementLoading(IElement element, int flags, List<IElementListener> listeners) {
        if (listeners != null) {
            notifier.fireElementLoading(element, flags, listeners);
        }
    }

    public static void fireElementLoaded(IElement element, int flags, List<IElementListener> listeners) {
        if (listeners != null) {
            notifier.fireElementLoaded(element, flags, listeners);
        }
    }

    public static void fireElementBound(IElement element, List<IElementListener> listeners) {
        clearDoNotDependCache();
        if (listeners != null) {
            notifier.fireElementBound(element, listeners);
        }
    }

    public static void fireElementUnbound(IElement element, boolean dispose, List<IElementListener> listeners) {
        clearDoNotDependCache();
        if (listeners != null) {
            notifier.fireElementUnbound(element, dispose, listeners);
        }
    }

    /**
     * Gets the listener.
     *
     * @param listener
     *            the listener
     * @return the listener
     */
    public static List<IElementListener> getListener(IElementListener... listener) {
        // Returns a fixed-size list backed by the given array. Adding or removing throws
        // UnsupportedOperationException.
        return Arrays.asList(listener);
    }

    /**
     * Checks if the target can be added to the container.
     *
     * @param container
     *            the container
     * @param targets
     *            the targets
     * @return true, if not null and the container allows added of the given targets
     */
    public static boolean allowsAdd(IElement container, List<? extends IElement> targets) {
        // The container must be non-null and bound.
        if (container == null || !container.isBound()) {
            return false;
        }
        for (IElement target : targets) {
            if (target == null || !container.canBeAdded(target)) {
                return false;
            }
        }

        // An empty list is never allowed, even though no target refused. The other list checks
        // below follow the same rule.
        return !targets.isEmpty();
    }

    /**
     * Allows remove.
     *
     * @param targets
     *            the targets
     * @return true, if successful
     */
    public static boolean allowsRemove(List<? extends IElement> targets) {
        for (IElement target : targets) {
            if (target == null || !target.isBound()) {
                return false;
            }
            // A target with no container has no one to ask, so it cannot be removed.
            if ((!target.hasContainer() || !target.getContainer().canBeRemoved(target))) {
                return false;
            }
        }

        return !targets.isEmpty();
    }

    /**
     * Allows move.
     *
     * @param container
     *            the container
     * @param targets
     *            the targets
     * @return true, if successful
     */
    public static boolean allowsMove(IElement container, List<? extends IElement> targets) {
        if (container == null || !container.isBound()) {
            return false;
        }
        for (IElement target : targets) {
            if (target == null || !container.canBeMoved(target)) {
                return false;
            }
        }

        return !targets.isEmpty();
    }

    /**
     * Can be modified.
     *
     * @param targets
     *            the targets
     * @return true, if successful
     */
    public static boolean canBeModified(List<? extends IElement> targets) {
        for (IElement target : targets) {
            if (target == null || !target.isBound()) {
                return false;
            }
            if (!target.canBeModified()) {
                return false;
            }
        }

        return !targets.isEmpty();
    }

    /**
     * Can be renamed.
     *
     * @param targets
     *            the targets
     * @return true, if successful
     */
    public static boolean canBeRenamed(List<? extends IElement> targets) {
        for (IElement target : targets) {
            if (target == null || !target.isBound()) {
                return false;
            }
            // As with removal, a target with no container cannot be renamed.
            if ((!target.hasContainer() || !target.getContainer().canBeRenamed(target))) {
                return false;
            }
        }

        return !targets.isEmpty();
    }

    // cache of the last doNotDepend query and its result
    static List<IElement> doNotDependProxyIn;
    static boolean doNotDependProxyOut;

    private static synchronized void clearDoNotDependCache() {
        doNotDependProxyIn = null;
    }

    /**
     * Do not depend. No containment relation between the given elements exist.
     *
     * @param list
     *            the elements
     * @return true, if no containment relation exist
     */
    public static synchronized boolean doNotDepend(List<? extends IElement> list) {
        // An empty list counts as dependent and returns false. This result is not cached.
        if (list.isEmpty()) {
            return false;
        }

        // A cache hit needs list equality, meaning equal elements in the same order. The same
        // elements in another order miss the cache and are computed again.
        if (list.equals(doNotDependProxyIn)) {
            return doNotDependProxyOut;
        }
        // The cache is primed with false before checking. Every early return below therefore
        // leaves false cached for this list.
        doNotDependProxyOut = false;
        // Copies the input, so later changes to the caller's list do not alter the cached key.
        doNotDependProxyIn = new ArrayList<IElement>();
        doNotDependProxyIn.addAll(list);

        Set<IElement> check = new HashSet<IElement>();
        check.addAll(list);

        // Duplicates count as a dependency, so [a, a] yields false.
        if (check.size() < list.size()) {
            return false;
        }

        for (IElement e : list) {
            if (e == null || !e.isBound()) {
                return false;
            }
            IElement i = e.getContainer();
            // Walks each element's ancestor chain and stops at a null or unbound container. Any
            // ancestor that is also in the list means a dependency. For example, [folder, child of
            // folder] gives false.
            while (i != null && i.isBound()) {
                if (check.contains(i)) {
                    return false;
                }
                i = i.getContainer();
            }
        }
        doNotDependProxyOut = true;
        return true;
    }

    /**
     * Checks if the given container is container (direct) of the list of elements.
     *
     * @param container
     *            the container
     * @param elements
     *            the elements
     * @param direct
     *            the direct
     * @return true, if it (is only) direct container
     */
    public static boolean isContainerOf(IElement container, List<? extends IElement> elements, boolean direct) {

        // With direct true, the method returns true as soon as one bound target has this
        // container. With direct false, every target must have it. In both modes, a null or
        // unbound target met before that decision gives false, and an empty list gives false.
        for (IElement target : elements) {
            if (target == null || !target.isBound()) {
                return false;
            }
            if (target.getContainer() != container) {
                if (!direct) {
                    return false;
                }
                continue;
            }
            if (direct) {
                return true;
            }
        }
        if (direct) {
            return false;
        }
        return !elements.isEmpty();
    }


    /**
     * Checks if the given element is one of.
     *
     * @param element
     *            the element
     * @param list
     *            the elements list
     * @return true, if successful
     */
    public static boolean isOneOf(IElement element, List<? extends IElement> list) {
        for (IElement e : list) {
            // Compares by identity, not equals.
            if (e == element) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a collection of cells from the given list of elements.
     *
     * @param elements
     *            the elements
     * @param blank
     *            blank if allowed, if if unknown elements a mixed in, the list of cells are mixed with blank(s)!
     * @return collection elements, which are cells
     */
    public static List<ICell> asCells(Collection<? extends IElement> elements, boolean blank) {
        List<ICell> result = new ArrayList<ICell>();
        for (IElement e : elements) {
            // With blank true, the result keeps one entry per input entry, with null for each
            // skipped one. With blank false, skipped entries are dropped and the indices shift.
            if (e == null || !e.isBound() || !e.isCell()) {
                if (blank) {
                    result.add(null);
                }
            } else {
                result.add(e.asCell());
            }
        }
        return result;
    }

    /**
     * Returns a collection of documents from the given list of elements.
     *
     * @param elements
     *            the elements
     * @param blank
     *            blank if allowed, if if unknown elements a mixed in, the list of cells are mixed with blank(s)!
     * @return collection documents.
     */
    public static List<IDocument> asDocuments(Collection<? extends IElement> elements, boolean blank) {
        List<IDocument> result = new ArrayList<IDocument>();
        for (IElement e : elements) {
            if (!e.isBound() || !e.isDocument()) {
                if (blank) {
                    result.add(null);
                }
            } else {
                result.add(e.asDocument());
            }
        }
        return result;
    }


    /**
     * Extracts the elements which are bound from the given list of elements.
     *
     * @param elements
     *            the elements
     * @param blank
     *            blank if allowed, if if unknown elements a mixed in, the list of cells are mixed with blank(s)!
     * @return list of bound elements
     */
    public static List<IElement> extractBoundElements(Collection<? extends IElement> elements, boolean blank) {
        List<IElement> result = new ArrayList<IElement>();
        for (IElement e : elements) {
            if (e.isBound()) {
                result.add(e);
            } else {
                if (blank) {
                    result.add(null);
                }
            }
        }
        return result;
    }

    /**
     * Returns all containers from the given collection of elements.
     *
     * @param elements
     *            the elements
     * @param blank
     *            blank if allowed, if if unknown elements a mixed in, the list of cells are mixed with blank(s)!
     * @return model list
     */
    public static List<IElement> extractContainer(Collection<? extends IElement> elements, boolean blank) {
        List<IElement> result = new ArrayList<IElement>();
        for (IElement e : elements) {
            if (e == null || !e.isBound()) {
                if (blank) {
                    result.add(null);
                }
            } else {
                // One entry per bound element. Siblings produce the same container several times.
                result.add(e.getContainer());
            }
        }
        return result;
    }

    /**
     * Returns all container from the given collection of elements which are bound.
     *
     * @param elements
     *            the elements
     * @return model list
     */
    public static Set<IElement> extractContainerSet(Collection<? extends IElement> elements) {
        Set<IElement> result = new HashSet<IElement>();
        for (IElement e : elements) {
            if (e == null || !e.isBound()) {
                continue;
            }
            // The set collapses shared containers, so three siblings give a single entry.
            result.add(e.getContainer());
        }
        return result;
    }

    /**
     * Returns all elements which are contained by the given container from a list.
     *
     * @param elements
     *            the elements
     * @param container
     *            the container
     * @return model list
     */
    public static List<IElement> extractWithContainer(Collection<? extends IElement> elements, IElement container) {
        List<IElement> result = new ArrayList<IElement>();
        for (IElement e : elements) {
            if (e == null || !e.isBound()) {
                continue;
            }
            // Matches containers by identity.
            if (e.getContainer() == container) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Gets the elements.
     *
     * @param elements
     *            the elementss
     * @return the elements
     */
    public static List<IElement> getElements(IElement... elements) {
        List<IElement> result = new ArrayList<IElement>();
        for (IElement e : elements) {
            result.add(e);
        }
        return result;
    }

    /**
     * Gets all elements into an array.
     *
     * @param elements
     *            the elements
     * @return the element array
     */
    public static IElement[] getElementArray(Collection<? extends IElement> elements) {
        return elements.toArray(new IElement[elements.size()]);
    }

    /**
     * Gets list of a cell.
     *
     * @param <T> the generic type
     * @param cell the cell
     * @return the cells
     */
    public static <T extends ICell> List<T> getCells(T cell) {
        List<T> result = new ArrayList<T>();
        if (cell != null) {
            result.add(cell);
        }
        return result;
    }

    /**
     * Gets all cells.
     *
     * @param <T> the generic type
     * @param elements the elements
     * @return the cells
     */
    public static <T extends ICell> List<T> getCells(List<? extends IElement> elements) {
        if (elements == null) {
            // A null input returns the shared immutable empty list. Any other input gets a fresh
            // mutable list.
            return Collections.EMPTY_LIST;
        }
        List<T> result = new ArrayList<T>();
        for (IElement e : elements) {
            if (e.isCell()) {
                result.add((T) e);
            }
        }
        return result;
    }

    /**
     * Gets all cells of type.
     *
     * @param <T> the generic type
     * @param elements the elements
     * @param type the type
     * @return the cells
     */
    public static <T extends ICell> List<T> getCells(List<? extends IElement> elements, Class<T> type) {
        if (elements == null) {
            return Collections.EMPTY_LIST;
        }
        List<T> result = new ArrayList<T>();
        for (IElement e : elements) {
            if (e.isCell(type)) {
                result.add((T) e);
            }
        }
        return result;
    }

    /**
     * Gets all cells of type.
     *
     * @param <T> the generic type
     * @param elements the elements
     * @param type the type
     * @return the cells
     */
    public static <T extends ICell> List<T> getCells(List<? extends IElement> elements, String type) {
        if (elements == null) {
            return Collections.EMPTY_LIST;
        }
        List<T> result = new ArrayList<T>();
        for (IElement e : elements) {
            if (e instanceof ICell) {
                ICell cell = (ICell) e;
                // A null type accepts every ICell. The filter uses instanceof rather than isCell,
                // unlike the other overloads.
                if (type == null || cell.getType().equals(type)) {
                    result.add((T) e);
                }
            }
        }
        return result;
    }


    /**
     * Are bound.
     *
     * @param targets the targets
     * @return true, if all elements in list are bound
     */
    public static boolean areBound(List<? extends IElement> targets) {
        // Null or unbound entries give false, and an empty list also gives false.
        for (IElement target : targets) {
            if (target == null || !target.isBound()) {
                return false;
            }
        }
        return !targets.isEmpty();
    }

    /**
     * Are elements.
     *
     * @param targets the targets
     * @return true, if all are elements
     */
    public static boolean areElements(List<? extends Object> targets) {
        // A null entry is not an instance of IElement, so any null gives false.
        for (Object target : targets) {
            if (!(target instanceof IElement)) {
                return false;
            }

        }
        return !targets.isEmpty();
    }

    /**
     * Are cells.
     *
     * @param targets the targets
     * @return true, if all elements in the list are cells
     */
    public static boolean areCells(List<? extends IElement> targets) {
        for (IElement target : targets) {
            if (target == null) {
                return false;
            }
            if (!target.isCell()) {
                return false;
            }
        }
        return !targets.isEmpty();
    }

    /**
     * Are cells.
     *
     * @param targets the targets
     * @param cellType the cell type
     * @return true, if all elements in the list are cells and have this cell type
     */
    public static boolean areCells(List<? extends IElement> targets, Class<? extends ICell> cellType) {
        for (IElement target : targets) {
            if (target == null) {
                return false;
            }
            if (!target.isCell(cellType)) {
                return false;
            }
        }
        return !targets.isEmpty();
    }

    /**
     * Are cells.
     *
     * @param targets the targets
     * @param cellType the cellType
     * @return true, if this elements are cells or of a type
     */
    public static boolean areCells(List<? extends IElement> targets, Class<? extends ICell>... cellType) {
        for (IElement target : targets) {
            if (target == null) {
                return false;
            }
            // The whole type array is handed to isCell in a single call.
            if (!target.isCell(cellType)) {
                return false;
            }
        }
        return !targets.isEmpty();
    }

    /**
     * The Class TemplateObjects.
     */
    public static class TemplateObjects extends RegisteredObjects<IRegistryObject> {

        /**
         * Instantiates a new template objects.
         */
        public TemplateObjects() {
            super("de.brariro.toolkits.general.templates", true, false, "template");
        }
    }

    /**
     * The Class LicenseObjects.
     */
    public static class LicenseObjects extends RegisteredObjects<IRegistryObject> {

        /**
         * Instantiates a new license objects.
         */
        public LicenseObjects() {
            super("de.brariro.toolkits.general.licenses", true, false, "license");
        }
    }

}
