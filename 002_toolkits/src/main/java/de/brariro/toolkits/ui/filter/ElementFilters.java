/*
 * Static helpers that turn ElementFilterCell configurations into live filters and apply them.
 * Filters are instantiated from the shared descriptor registry by id and then synced from their
 * cell. syncFilters keeps a caller-owned filter list in step with a cell, and filter keeps each
 * element that no filter in the list rejects.
 */
package de.brariro.toolkits.ui.filter;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.synchronization.AbstractCell2ObjectSynchronizer;
import de.brariro.toolkits.pattern.registry.AbstractRegisteredDescriptors;

import java.util.ArrayList;
import java.util.List;

public class ElementFilters {

	/**
	 * Registry of filter descriptors read from the "de.brariro.toolkits.ui.filter" registry.
	 */
	public static AbstractRegisteredDescriptors<ElementFilterDescriptor, IElementFilter> filters = new AbstractRegisteredDescriptors<ElementFilterDescriptor, IElementFilter>(
			"de.brariro.toolkits.ui.filter", ElementFilterDescriptor.class, true, false);


	public static IElementFilter createFilter(String id) {
		return filters.newInstance(id);
	}

	public static IElementFilter createFilter(ElementFilterCell fCell) {
		IElementFilter filter = createFilter(fCell.id);
		// An id with no registered filter yields null, which is returned without syncing and
		// skipped by createFilters.
		if (filter != null)
			filter.sync(fCell, -1);
		return filter;
	}

	public static List<IElementFilter> createFilters(List<ICell> cells) {
		List<IElementFilter> rc = new ArrayList<IElementFilter>();
		for (ICell c : cells) {
			if (c instanceof ElementFilterCell) {
				IElementFilter filter = createFilter((ElementFilterCell) c);
				if (filter != null)
					rc.add(filter);
			}
		}

		return rc;
	}

	/**
	 * Mutates the passed list in place, since the remove, sync and add callbacks delete from and
	 * append to it. The result is whatever synchronize reports.
	 */
	public static boolean syncFilters(ICell cell,
			final List<IElementFilter> filters) {
		AbstractCell2ObjectSynchronizer<IElementFilter> synchronizer = new AbstractCell2ObjectSynchronizer<IElementFilter>(
				new Class[] { ElementFilterCell.class }) {
			@Override
			protected Iterable<IElementFilter> getTargetChildren(Object parent,
					Object parentContainer) {
				// Only the given list is treated as having children. A copy is returned so the
				// list itself can be modified while the synchronizer walks the copy.
				if (parentContainer == filters) {
					List<IElementFilter> rc = new ArrayList<IElementFilter>();
					rc.addAll(filters);
					return rc;
				} else
					return EMPTY;
			}

			@Override
			protected boolean remove(IElementFilter t) {
				filters.remove(t);
				return true;
			}

			@Override
			protected boolean sync(ICell c, IElementFilter t, int mode) {
				boolean result = false;
				// A disabled cell drops its existing filter, as add() creates none for it.
				if (!((ElementFilterCell) c).enabled) {
					filters.remove(t);
					return true;
				}
				// As in needSync, properties is compared by reference. Enabled is not checked here
				// because disabled cells have already returned above.
				if (t.getProperties() != ((ElementFilterCell) c).properties
						|| t.getMode() != ((ElementFilterCell) c).mode) {
					t.sync((ElementFilterCell) c, -1);
					result = true;
				}
				return result;
			}

			@Override
			protected IElementFilter add(ICell c, Object parentContainer,
					int mode) {
				if (!((ElementFilterCell) c).enabled)
					return null;
				IElementFilter filter = ElementFilters.createFilter((ElementFilterCell) c);
				if (filter != null) {
					filters.add(filter);
					return filter;
				}
				return null;
			}
		};
		return synchronizer.synchronize(cell, filters);
	}

	public static List<IElement> filter(List<IElementFilter> filters, List<IElement> objects) {		
		List<IElement> rc = new ArrayList<IElement>();

		for (IElement o : objects) {
			boolean matches = true;
			for (IElementFilter filter : filters) {
				// A filter returning true rejects the element, so an empty filter list keeps every
				// element. For example, with filters [a, b] where b returns true for x, x is
				// dropped.
				if (filter.filter(null, o)) {
					matches = false;
					break;
				}
			}
			if (matches)
				rc.add(o);
		}
		return rc;
	}

}
