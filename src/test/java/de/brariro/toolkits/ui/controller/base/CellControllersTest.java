package de.brariro.toolkits.ui.controller.base;

import static de.brariro.toolkits.ui.HtmlPartHarness.created;
import static de.brariro.toolkits.ui.HtmlPartHarness.find;
import static org.junit.jupiter.api.Assertions.*;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.ElementHierarchyModifier;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.cells.IconEnableDescriptionCell;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;
import de.brariro.toolkits.ui.HtmlPartHarness;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.Objects;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * The cell table and cell tree controllers on a small cell tree, in a view driven by a client.
 */
class CellControllersTest {

	/**
	 * Each description comes from the name, so every row carries its own text.
	 */
	static ICell cell(ICell parent, String name) {
		IconEnableDescriptionCell cell = new IconEnableDescriptionCell();
		cell.setName(name);
		cell.description = "about " + name;
		if (parent != null)
			parent.addChild(cell);
		return cell;
	}

	/** The name column of the table rows sent, by row. */
	static Map<Integer, Object> names(List<Object> sent, Object table) {
		Map<Integer, Object> names = new TreeMap<>();
		// Only the first cell of each row, the name, is kept.
		HtmlPartHarness.rows(sent, table).forEach((row, cells) -> names.put(row, cells.get(0)));
		return names;
	}

	@Test
	void childTableListsTheTreeAndFollowsAChange() throws Exception {
		ICell root = cell(null, "root");
		ICell a = cell(root, "a");
		cell(a, "a1");
		cell(root, "b");
		// a child table with the "recursive children" check, as preference cells fill it
		HtmlPartHarness harness = new HtmlPartHarness(root, root, new AbstractControlProvider(ICell.class) {
			@Override
			protected boolean fillThis() {
				fillChildTable(container(), ICell.class, cols(), 1);
				return true;
			}
		});
		// The row count comes from background work, so the test waits for it.
		List<Object> sent = harness.await(m -> "Rows".equals(Messages.op(m)));
		Object table = created(sent, "TlkTable").get(0);
		Object check = created(sent, "TlkCheck").get(0);
		// Only the direct children a and b count at first: 2 rows.
		assertEquals(2, Messages.i0(find(sent, table, "Rows")));
		// Asks for rows 0 to 1 inclusive; below, three rows are asked as 0 to 2.
		harness.channel.receive(table, "RowData", 0, 1, 0, 20);
		assertEquals(Map.of(0, "a", 1, "b"), names(harness.channel.sent(), table));

		// the client asks for all descendants
		harness.channel.receive(check, "Selection", 1);
		int ref = Objects.getRef(table);
		// With all descendants in tree order, a, a1 and b give 3 rows.
		harness.await(m -> Messages.getRef(m) == ref && "Rows".equals(Messages.op(m)) && Messages.i0(m) == 3);
		harness.channel.receive(table, "RowData", 0, 2, 0, 20);
		assertEquals(Map.of(0, "a", 1, "a1", 2, "b"), names(harness.channel.sent(), table));

		// a cell added deep in the tree through the part shows up
		harness.view.apply(null, null, null, null, true, null, ElementHierarchyModifier.add(a, cell(null, "a2"), "a2"));
		// a2 goes under a after a1, so there are 4 rows with a2 before b.
		harness.await(m -> Messages.getRef(m) == ref && "Rows".equals(Messages.op(m)) && Messages.i0(m) == 4);
		harness.channel.receive(table, "RowData", 0, 3, 0, 20);
		assertEquals(Map.of(0, "a", 1, "a1", 2, "a2", 3, "b"), names(harness.channel.sent(), table));
	}

	@Test
	void cellTreeExpandsAnItem() throws Exception {
		Cell root = (Cell) cell(null, "prefs");
		ICell a = cell(root, "a");
		cell(a, "a1");
		cell(a, "a2");
		cell(root, "b");
		HtmlPartHarness harness = new HtmlPartHarness(root, root, AbstractPreferencesCell.getControls());
		List<Object> sent = harness.channel.sent();
		// the root is shown and open, its children are there but closed
		List<String> items = texts(sent);
		assertEquals(List.of("prefs", "a", "b"), items);
		// Index 1 is a, coming after the root prefs.
		Object itemA = created(sent, "TlkTreeItem").get(1);
		assertTrue(Messages.t0(find(sent, itemA, "Expandable")));
		assertEquals(1, Messages.i0(find(sent, itemA, "Check")));

		// the client opens a and asks for its children
		Object tree = created(sent, "TlkTree").get(0);
		// Expansion is sent before the sync request, as a client opening the item does.
		harness.channel.receive(tree, "ItemExpansion", itemA, true);
		harness.channel.receive(tree, "ItemSyncRequested", itemA);
		sent = harness.channel.sent();
		assertEquals(List.of("a1", "a2"), texts(sent));
		for (Object item : created(sent, "TlkTreeItem"))
			assertSame(itemA, Messages.o1(find(sent, item, "!")));
		// The expansion is kept as a hint on the cell, as text.
		assertEquals("true", a.getHint("EXPANDED"));
	}

	/** The labels of the tree items announced in the messages, in order. */
	static List<String> texts(List<Object> sent) {
		List<String> texts = new ArrayList<>();
		for (Object item : created(sent, "TlkTreeItem"))
			texts.add(Messages.s1(find(sent, item, "Text")));
		return texts;
	}
}
