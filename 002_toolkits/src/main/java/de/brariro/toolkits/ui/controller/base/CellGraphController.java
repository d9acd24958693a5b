/*
 * Mirrors a cell tree into a graph control: cells of the node classes given to initCells become
 * graph nodes, their connector-class children become ports, and edge cells gathered from the root
 * become edges. The inner Synchronizer walks the cells, matching, creating, moving or removing
 * items, and after each node runs a port synchronizer and an edge synchronizer for it. Before a
 * full pass it builds an edge map that files each edge, with the cell path from its source to its
 * target, under the container whose item holds it. During the pass it records which item shows
 * each cell, so each edge is wired to the nearest shown cell at either end. The controller side
 * supplies item creation, expand and check state kept in cell hints, tooltips, drag and drop, and
 * moving the displayed top into or out of a node.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.synchronization.AbstractCell2ObjectSynchronizer;
import de.brariro.toolkits.pattern.element.synchronization.AbstractSynchronizer;
import de.brariro.toolkits.pattern.element.synchronization.ICellSynchronizer;
import de.brariro.toolkits.pattern.general.ITooltipProvider;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraph;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphConnectable;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphEdge;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphItem;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphNode;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphNodeAccess;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphPort;
import de.brariro.toolkits.ui.tlk.controls.ITlkItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CellGraphController extends AbstractTreeController<ICell, ITlkGraph, ITlkGraphItem> {

    /**
     * An {@link ICell} for all element based cell graphs like nodes and ports and edges.
     * 
     */
    public interface IGraphCell extends ICell {
        /**
         * An {@link IGraphCell} for node elements.
         * 
         */
        public interface Node extends IGraphCell {
        }

        /**
         * An {@link IGraphCell} for port elements.
         * 
         */
        public interface Port extends IGraphCell {
        }

        /**
         * An {@link IGraphCell} for edge elements.
         * 
         */
        public interface Edge extends IGraphCell {
            /**
             * Gets the edge source cell.
             * 
             * @return The edge source.
             */
            public ICell getEdgeSource();

            /**
             * Gets the edge target cell.
             * 
             * @return The edge target.
             */
            public ICell getEdgeTarget();

        }
    }

    /**
     * A {@link ICellSynchronizer} implementation for nodes with additional edge and port synchronizers.
     * 
     */
    public class Synchronizer extends AbstractCell2ObjectSynchronizer<ITlkGraphItem> implements IVisibilitySynchronizer<ICell, ITlkGraph, ITlkGraphItem>, ICellSynchronizer<ITlkGraphItem> {

        /**
         * Cells that the current makeVisible or select pass must reveal; null during a plain
         * synchronizeTree pass, so sync collects nothing then.
         */
        private List<ICell> makeVisible;

        /**
         * Items found for the cells in makeVisible during the current pass, handed to the graph to
         * reveal or select once the walk ends.
         */
        private List<ITlkGraphItem> madeVisible;

        /**
         * Lookup from cell to the item that can take an edge end, filled by the node and port sync
         * steps and read by the edge synchronizer, so an edge's endpoints must be recorded earlier
         * in the same pass.
         */
        private Map<ICell, ITlkGraphConnectable> connectableMap;

        protected PortSynchronizer portSynchornizer = new PortSynchronizer();

        protected EdgeSynchronizer edgeSynchornizer = new EdgeSynchronizer();

        /**
         * Edge paths grouped by the cell whose item holds them; post looks up each node's source
         * here, and a source with no entry gets no edges.
         */
        private Map<ICell, List<List<ICell>>> edgeMap;

        public Synchronizer() {
            super(true, true);
            setMaxSources(1000);
        }

        @Override
        public boolean synchronizeTree(final ICell rootSource, final ICell source, final ITlkGraph target, final boolean allCells) {
            // A full synchronization reveals nothing, so the reveal lists are cleared and sync
            // skips them.
            makeVisible = null;
            madeVisible = null;

            clearSynchronized();
            connectableMap = new HashMap<ICell, ITlkGraphConnectable>();
            // Lookups are rebuilt on every full pass, and the edge map is always built from the
            // root even when the walk starts lower.
            edgeMap = createEdgeMap(rootSource);
            // The source itself gets an item only when allCells is false and it is the root; in
            // every other case the walk starts at its first child. Example: source equal to root
            // with allCells true goes to synchronizeFromFirstChild.
            return !allCells && source == rootSource ? CellGraphController.this.synchronizer.synchronize(source, target) : CellGraphController.this.synchronizer.synchronizeFromFirstChild(source, target);
        }

        @Override
        public boolean makeVisible(final ICell rootSource, final ICell source, final List<ICell> makeVisible, final ITlkGraph target, final boolean allCells) {
            // Unlike synchronizeTree, the connectable and edge maps from the last full pass are
            // kept, and sync keeps adding to the connectable map.
            this.makeVisible = makeVisible;
            this.madeVisible = new ArrayList<ITlkGraphItem>();
            boolean synced = !allCells && source == rootSource ? CellGraphController.this.synchronizer.synchronize(source, target) : CellGraphController.this.synchronizer.synchronizeFromFirstChild(source, target);
            // The graph is asked to reveal only when at least one requested cell got an item.
            if (!madeVisible.isEmpty()) {
                target.makeVisible(madeVisible);
            }
            return synced;
        }

        @Override
        public boolean select(final ICell rootSource, final ICell source, final List<ICell> makeVisible, final ITlkGraph target, final boolean clear, final boolean allCells) {
            this.makeVisible = makeVisible;
            this.madeVisible = new ArrayList<ITlkGraphItem>();
            // The map is rebuilt so edges resolve their endpoints from this selection pass.
            this.connectableMap = new HashMap<ICell, ITlkGraphConnectable>();
            boolean synced = !allCells && source == rootSource ? CellGraphController.this.synchronizer.synchronize(source, target) : CellGraphController.this.synchronizer.synchronizeFromFirstChild(source, target);
            // Called even when no requested cell was found, passing an empty list with the clear
            // flag.
            target.select(madeVisible, clear);
            return synced;
        }

        @Override
        protected Iterable<? extends ITlkGraphItem> getTargetChildren(final Object target, final Object parent) {
            // Only node items are matched at this level; ports and edges under the same parent are
            // left to their own synchronizers.
            return parent instanceof ITlkGraphNodeAccess ? ((ITlkGraphNodeAccess) parent).getItems(ITlkGraphNode.class) : Collections.EMPTY_LIST;
        }

        @Override
        protected boolean matches(final ICell source, final ITlkGraphItem target, final int index) {
            return syncMatches(source, target, index);
        }

        @Override
        protected boolean remove(final ITlkGraphItem target) {
            return syncRemove(target);
        }

        @Override
        protected boolean recursive(final ICell source, final ITlkGraphItem target) {
            return syncRecursive(source, target, makeVisible);
        }

        @Override
        protected ITlkGraphItem add(final ICell child, final Object target, final int index) {
            return syncAdd(ITlkGraphNode.class, child, target, index);
        }

        @Override
        protected boolean sync(final ICell source, final ITlkGraphItem target, final int index) {
            // Records the pair in the synchronized set that synchronizeTree clears at the start of
            // each full pass.
            addSynchronized(source, target);

            // Index -1 keeps the shared step from repositioning; moving within siblings is done
            // below.
            boolean changed = CellGraphController.this.sync(source, target, -1);

            // The item is moved only when moving is allowed and a real index was given that
            // differs from its current one; the move counts as a change.
            if (allowsMove && target.index(ITlkGraphPort.class) != index && index >= 0) {
                if (target.getParentItem() != null) {
                    target.getParentItem().moveItem(target, index, ITlkGraphNode.class);
                } else if (target.getControl() != null) {
                    target.getControl().moveItem(target, index, ITlkGraphNode.class);
                }
                changed = true;
            }

            if (target instanceof ITlkGraphNode) {
                // The expand flag follows whether the cell has child sources for this
                // synchronizer.
                boolean expandable = syncIsExpandable(source, getSourceChildren(source, target));
                changed |= ((ITlkGraphNode) target).setExpandable(expandable);
            }

            if (makeVisible != null && madeVisible != null) {
                if (makeVisible.contains(source)) {
                    madeVisible.add(target);
                }

            }

            if (connectableMap != null) {
                // Recording connectable nodes lets an edge whose end lies inside this node fall
                // back to the node when that end has no item of its own.
                if (target instanceof ITlkGraphConnectable) {
                    connectableMap.put(source, (ITlkGraphConnectable) target);
                }
            }
            return changed;
        }

        @Override
        protected boolean post(final ICell source, final ITlkGraphItem target, final int index) {

            // The non-short-circuit | runs the edge synchronizer even when ports changed; a source
            // without an edge map entry yields null, which the edge synchronizer treats as no
            // edges.
            final boolean changed = portSynchornizer.synchronize(source, target) | edgeSynchornizer.synchronize(edgeMap.get(source), target);

            return changed;
        }

        /*
         * Creates the edge map for the Graphs edges from a parent cell.
         */
        private Map<ICell, List<List<ICell>>> createEdgeMap(final ICell parent) {
            // The linked map keeps keys in the order their first edge was seen.
            final Map<ICell, List<List<ICell>>> map = new LinkedHashMap<ICell, List<List<ICell>>>();
            final List<? extends IGraphCell.Edge> edges = parent != null ? parent.getTribe(true, IGraphCell.Edge.class) : Collections.EMPTY_LIST;

            // Each path starts with the edge and its source, climbs to the nearest container
            // shared with the target, then descends to the target. Example: source S in node A,
            // target T in node B, both in R, T's containers [B, R]: the climb adds A then stops at
            // R, index 1 adds B, and the path is [E, S, A, R, B, T] filed under R.
            edgeLoop: for (final IGraphCell.Edge e : edges) {
                final ICell source = e.getEdgeSource();
                final ICell target = e.getEdgeTarget();
                // Edges missing either end are skipped.
                if (source != null && target != null) {
                    final List<ICell> l = new ArrayList<ICell>();
                    l.add(e);
                    l.add(source);

                    ICell common = source;
                    final List<ICell> targets = target.getCellContainers(null);
                    // Each container passed on the way up is appended; if the climb runs out of
                    // containers before reaching one of the target's, the edge is dropped.
                    while (common != null && (!targets.contains(common))) {
                        common = common.getCellContainer();
                        if (common == null) {
                            continue edgeLoop;
                        }
                        l.add(common);
                    }
                    // When both ends sit directly in the same container, such as two ports of one
                    // node A inside P, the key is raised one more level: the path becomes [E, S,
                    // A, P, A, T] and the edge is filed under P.
                    if (source.getCellContainer() == common && target.getCellContainer() == common) {
                        common = common.getCellContainer();
                        if (common != null) {
                            l.add(common);
                        }
                    }

                    final ICell key = common;
                    final int index = targets.indexOf(common);
                    // The target's containers below the common one are appended from index - 1
                    // down to 0, so the path descends from the common cell back toward the target.
                    if (index > 0) {
                        for (int i = index - 1; i >= 0; i--) {
                            l.add(targets.get(i));
                        }
                    } else if (index < 0) {
                        continue;
                    }

                    l.add(target);

                    List<List<ICell>> mapped;
                    // Creates the group list for a new key the first time it is seen and reuses it
                    // for later edges under the same key.
                    if (!map.containsKey(key)) {
                        mapped = new ArrayList<List<ICell>>();
                        map.put(key, mapped);
                    } else {
                        mapped = map.get(key);
                    }
                    mapped.add(l);
                }
            }
            return map;
        }

        /* 
         * A Synchronizer for edges.
         */
        class EdgeSynchronizer extends AbstractSynchronizer<List<ICell>, ITlkGraphEdge> {
            /**
             * Source children are whole edge paths; element 0 is always the edge cell, used for
             * adding, matching, item data and reveal checks.
             */
            public EdgeSynchronizer() {
                super(false, true);
            }

            @Override
            protected Iterable<? extends List<ICell>> getSourceChildren(final Object source, final Object originalSource) {
                // A null group from a missing map entry fails the instanceof check and gives no
                // edges.
                return source instanceof List ? (Iterable<List<ICell>>) source : Collections.EMPTY_LIST;
            }

            @Override
            protected Iterable<? extends ITlkGraphEdge> getTargetChildren(final Object target, final Object parent) {
                // Only edge items among the node's items are matched against the paths.
                return parent instanceof ITlkGraphNodeAccess ? ((ITlkGraphNodeAccess) parent).getItems(ITlkGraphEdge.class) : Collections.EMPTY_LIST;
            }

            @Override
            protected ITlkGraphEdge add(final List<ICell> source, final Object target, final int index) {
                return syncAdd(ITlkGraphEdge.class, source.get(0), target, index);
            }

            @Override
            protected boolean matches(final List<ICell> source, final ITlkGraphEdge target, final int index) {
                return syncMatches(source.get(0), target, index);
            }

            @Override
            protected boolean remove(final ITlkGraphEdge target) {
                return syncRemove(target);
            }

            @Override
            protected boolean sync(final List<ICell> source, final ITlkGraphEdge target, final int index) {
                Synchronizer.this.addSynchronized(source.get(0), target);

                boolean changed = CellGraphController.this.sync(source.get(0), target, -1);

                if (allowsMove && target.index(ITlkGraphEdge.class) != index && index >= 0) {
                    if (target.getParentItem() != null) {
                        target.getParentItem().moveItem(target, index, ITlkGraphPort.class);
                    } else if (target.getControl() != null) {
                        target.getControl().moveItem(target, index, ITlkGraphPort.class);
                    }
                    changed = true;
                }

                if (makeVisible != null && madeVisible != null) {
                    if (makeVisible.contains(source.get(0))) {
                        madeVisible.add(target);
                    }

                }

                // first connectable after the edge cell itself
                ITlkGraphConnectable from;

                // Walks forward from index 1, the source cell, to the first path cell with a
                // recorded item. With path [E, S, A, R, B, T], if S has no item but node A does,
                // the edge starts at A.
                for (int i = 1; (from = connectableMap.get(source.get(i))) == null; i++) {
                }

                // last connectable from the end of the path
                ITlkGraphConnectable to;

                // Mirrors the walk above from the target end, so an unshown target falls back to
                // its nearest shown container on the way up.
                for (int i = source.size() - 1; (to = connectableMap.get(source.get(i))) == null; i--) {
                }

                // Both ends are connected on every sync, and either change marks the edge changed.
                changed |= target.connectFrom(from) | target.connectTo(to);

                return changed;
            }
        }

        /*
         * A Synchronizer for ports.
         */
        class PortSynchronizer extends AbstractCell2ObjectSynchronizer<ITlkGraphPort> {
            /**
             * Runs once per node from post, matching the node's child cells of the connector
             * classes against its port items.
             */
            public PortSynchronizer() {
                super(false, true);
                setMaxSources(1000);
            }

            @Override
            protected boolean filterSourceChild(final ICell parent, final ICell child) {
                // Returning false here leaves every child in; the connector classes are the only
                // selection.
                return false;
            }

            @Override
            protected Iterable<? extends ITlkGraphPort> getTargetChildren(final Object target, final Object parent) {
                // Only port items among the node's items are matched against the child cells.
                return parent instanceof ITlkGraphNodeAccess ? ((ITlkGraphNodeAccess) parent).getItems(ITlkGraphPort.class) : Collections.EMPTY_LIST;
            }

            @Override
            protected ITlkGraphPort add(final ICell source, final Object target, final int index) {
                return syncAdd(ITlkGraphPort.class, source, target, index);
            }

            @Override
            protected boolean remove(final ITlkGraphPort target) {
                return syncRemove(target);
            }

            @Override
            protected boolean matches(final ICell source, final ITlkGraphPort target, final int index) {
                return syncMatches(source, target, index);
            }

            @Override
            protected boolean sync(final ICell source, final ITlkGraphPort target, final int index) {
                Synchronizer.this.addSynchronized(source, target);

                boolean changed = CellGraphController.this.sync(source, target, -1);

                if (allowsMove && target.index(ITlkGraphPort.class) != index && index >= 0) {
                    if (target.getParentItem() != null) {
                        target.getParentItem().moveItem(target, index, ITlkGraphPort.class);
                    } else if (target.getControl() != null) {
                        target.getControl().moveItem(target, index, ITlkGraphPort.class);
                    }
                    changed = true;
                }

                if (makeVisible != null && madeVisible != null) {
                    if (makeVisible.contains(source)) {
                        madeVisible.add(target);
                    }

                }

                if (connectableMap != null) {
                    if (target instanceof ITlkGraphConnectable) {
                        // Ports are recorded so an edge ending at a port cell connects to the port
                        // item rather than its node.
                        connectableMap.put(source, target);
                    }
                }

                return changed;
            }
        }
    }

    /**
     * Cell shown at the base of the graph; while null the controller's own cell is used instead.
     */
    protected ICell rootCell;

    public CellGraphController(final ITlkPart part, final Object control) {
        super(part, control);
        this.synchronizer = new Synchronizer();
    }

    /**
     * Connector classes are applied only together with node classes; a null node array changes
     * neither synchronizer. Returns this so calls can be chained.
     */
    public CellGraphController initCells(final ICell root, final Class<? extends ICell>[] nodeClasses, final Class<? extends ICell>[] connectorClasses) {
        this.rootCell = root;

        if (nodeClasses != null) {
            ((Synchronizer) synchronizer).setSourceClasses(nodeClasses);
            ((Synchronizer) synchronizer).portSynchornizer.setSourceClasses(connectorClasses);
        }

        return this;
    }

    @Override
    protected ICell getRoot() {
        return rootCell != null ? rootCell : getCell();
    }

    @Override
    public boolean isAffected(final IElementEvent event) {

        if (event instanceof ElementModifierEvent) {
            final ElementModifierEvent modEv = (ElementModifierEvent) event;
            // Any modifier event on the root or on a cell contained in it counts, whatever kind of
            // modification it carries.
            if (modEv.getCell() == getRoot() || (modEv.getCell() != null && modEv.getCell().getCellContainers(null).contains(getRoot()))) {
                return true;
            }
        }

        return super.isAffected(event);
    }

    @Override
    public boolean needsUpdate(final IElementEvent event) {
        // Every affecting event also forces an update, on top of whatever the base check decides.
        return super.needsUpdate(event) || isAffected(event);
    }

    @Override
    protected void initExpandState(final ITlkGraphItem item) {
        final Object data = item.getData();
        // The EXPANDED hint decides for bound node cells: "true" expands, "false" collapses, and
        // anything else expands only items with no parent item.
        if (data instanceof ICell && ((ICell) data).isBound() && item instanceof ITlkGraphNode) {
            final String expanded = ((ICell) data).getHint("EXPANDED");
            final boolean expand = Boolean.TRUE.toString().equals(expanded) || (!Boolean.FALSE.toString().equals(expanded) && item.getParentItem() == null);
            ((ITlkGraphNode) item).setExpanded(expand);
        }
    }

    @Override
    protected void storeExpandState(final ITlkGraphItem item, final boolean expand) {
        final Object data = item.getData();
        // Only bound cells keep the state, as a string hint that initExpandState reads back when
        // the item is created again.
        if (data instanceof ICell && ((ICell) data).isBound()) {
            ((ICell) data).setHint("EXPANDED", String.valueOf(expand));
        }
    }

    @Override
    protected int readCheckState(final ICell source) {
        // Passes null for the argument that sits between the false value and the default.
        return readCheckState(source, checkSource, checkTrue, checkFalse, null, checkDefault);
    }

    @Override
    protected void checkChanged(final ITlkGraphItem target, final int newCheckValue) {
        final Object data = target.getData();
        if (data instanceof ICell && ((ICell) data).isBound()) {
            // Check changes reach only bound cells; items for unbound cells keep no check state.
            storeCheckState(getPart(), (ICell) data, checkSource, newCheckValue, checkTrue, checkFalse, null);
        }
    }

    @Override
    protected Object syncGetColumnValue(final ICell source, final Object finalValue) {
        // Column values come straight from the cell; the final value passed in goes along
        // unchanged.
        return readCellValue(source, finalValue);
    }

    @Override
    protected boolean syncMakeVisible(final ICell source, final List<ICell> makeVisible) {
        // Returns true when any cell to reveal lies inside source, so the walk must open source to
        // reach it.
        for (final ICell cell : makeVisible) {
            if (cell.getCellContainers(null).contains(source)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ports and edges are created like nodes: through the parent node's control when the parent is
     * a node with a control, otherwise directly in the graph. New items are created at index 0.
     * Any other parent or class gives null.
     */
    protected <T extends ITlkGraphItem> T syncAdd(final Class<T> cls, final ICell source, final Object parent, final int index) {
        ITlkGraphItem item = null;
        if (ITlkGraphNode.class.equals(cls)) {
            if (parent instanceof ITlkGraphNode && ((ITlkGraphNode) parent).getControl() != null) {
                item = ((ITlkGraphNode) parent).getControl().create(ITlkGraphNode.class, (ITlkGraphNode) parent, 0);
            } else if (parent instanceof ITlkGraph) {
                item = ((ITlkGraph) parent).create(ITlkGraphNode.class, 0);
            }
        } else if (ITlkGraphPort.class.equals(cls)) {
            if (parent instanceof ITlkGraphNode && ((ITlkGraphNode) parent).getControl() != null) {
                item = ((ITlkGraphNode) parent).getControl().create(ITlkGraphPort.class, (ITlkGraphNode) parent, 0);
            } else if (parent instanceof ITlkGraph) {
                item = ((ITlkGraph) parent).create(ITlkGraphPort.class, 0);
            }
        } else if (ITlkGraphEdge.class.equals(cls)) {
            if (parent instanceof ITlkGraphNode && ((ITlkGraphNode) parent).getControl() != null) {
                item = ((ITlkGraphNode) parent).getControl().create(ITlkGraphEdge.class, (ITlkGraphNode) parent, 0);
            } else if (parent instanceof ITlkGraph) {
                item = ((ITlkGraph) parent).create(ITlkGraphEdge.class, 0);
            }
        }
        if (item != null) {
            // The data link lets later lookups, tooltips and drag and drop map the item back to
            // its cell; expand state only acts on node items.
            item.setData(source);
            initExpandState(item);
        }
        return (T) item;
    }

    @Override
    protected void tooltipRequested(final ITlkGraphItem item, final int column) {
        final ICell cell = item != null ? item.getData(ICell.class) : null;
        if (cell == null) {
            return;
        }
        // Cells that are not tooltip providers still call applyTooltip, passing a null message.
        applyTooltip(cell instanceof ITooltipProvider ? ((ITooltipProvider) cell).providerTooltipMessage() : null, 0, null, 16);
    }

    @Override
    protected AbstractController.DndData getDragData(final String dragIdentifier, final Object... data) {
        final AbstractController.DndData dndData = super.getDragData(dragIdentifier, data);
        // Only the first dragged item's cell is carried, and it overwrites the elements field of
        // the base drag data.
        if (data != null && data.length >= 1 && data[0] instanceof ITlkItem && ((ITlkItem) data[0]).getData() instanceof ICell) {
            dndData.elements = Elements.getElements(new IElement[] { (ICell) ((ITlkItem) data[0]).getData() });
        }
        return dndData;
    }

    @Override
    protected Object getDropItem(final Object evContainer, final int operation, final int model) {
        // Drops resolve only onto items that carry a cell; any other container gives null.
        if (evContainer instanceof ITlkItem && ((ITlkItem) evContainer).getData() instanceof ICell) {
            return Elements.getElement((ICell) ((ITlkItem) evContainer).getData());
        }

        return null;
    }

    @Override
    public ICell getValueBaseCell() {
        // Falls back to the value cell only when neither a root cell nor the controller's cell is
        // set.
        return getRoot() != null ? getRoot() : super.getValueAsCell();
    }

    @Override
    protected ICell getIntoTop(final String select, final String type) {
        final ICell selection = getSelectedCell();
        // The selection becomes the new top only if it has children of the node classes, is not
        // already the top and lies within the current top.
        if (selection != null
                && selection.hasChildren(((Synchronizer) synchronizer).getSourceClasses())
                && selection != getTop() && selection.isTribe(getTop())) {
            return selection;
        }
        return null;
    }

    @Override
    protected ICell getOutTop(final String select, final String type) {
        final ICell top = getTop();
        final ICell root = getRoot();
        // A "root" request jumps straight to the root whenever the top differs from it; otherwise
        // the top moves to its container, provided it lies within the root, and null is returned
        // when it does not.
        if ("root".equals(select) && top != root) {
            return getRoot();
        }
        return top != null && top != null && top.isTribe(root) ? top.getCellContainer() : null;
    }
}
