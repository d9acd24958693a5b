package de.brariro.toolkits.ui.provider.control;

import static de.brariro.toolkits.ui.HtmlPartHarness.created;
import static de.brariro.toolkits.ui.HtmlPartHarness.find;
import static de.brariro.toolkits.ui.HtmlPartHarness.rows;
import static org.junit.jupiter.api.Assertions.*;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.cells.IconEnableDescriptionCell;
import de.brariro.toolkits.pattern.element.serializer.SingletonSerializerPreference.DefaultSerializerConfiguration;
import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.ui.HtmlPartHarness;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.Objects;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The controls of a serializer configuration cell, built through the html toolkit of a view and
 * edited from the client.
 */
class AbstractControlProviderTest {

	/**
	 * Copies a JSON array into a list so it can be compared with List.of.
	 */
	static List<Object> strings(Object jsonArray) {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < Json.length(jsonArray); i++)
			list.add(Json.get(jsonArray, i));
		return list;
	}

	/**
	 * Controls are tried in the order of texts, so the first one showing the text wins.
	 */
	static Object withText(List<Object> sent, List<Object> texts, String text) {
		for (Object t : texts)
			for (Object m : sent)
				if (Messages.getRef(m) == Objects.getRef(t) && "Text".equals(Messages.op(m)) && text.equals(Messages.s0(m)))
					return t;
		return fail("no text control shows " + text);
	}

	@Test
	void configurationControlsAreBuiltAndClientEditsChangeTheFields() throws Exception {
		DefaultSerializerConfiguration config = new DefaultSerializerConfiguration();
		config.setName("cfg");
		config.namePattern = "*.rec";
		for (String name : new String[] { "a", "b" }) {
			IconEnableDescriptionCell child = new IconEnableDescriptionCell();
			child.setName(name);
			child.description = "about " + name;
			child.tags = "t" + name;
			config.addChild(child);
		}
		// the serializer configuration's own controls, plus a combo on its name pattern
		ITlkControlProvider controls = DefaultSerializerConfiguration.getControls().append(new AbstractControlProvider(DefaultSerializerConfiguration.class) {
			@Override
			protected boolean fillThis() {
				// Labels and values pair by index: recordings is *.rec, dumps is *.vcd.
				tlk().addCombo(container(), new ComboController(editor(), field("namePattern"), new String[] { "recordings", "dumps" }, new Object[] { "*.rec", "*.vcd" }), cols(), 1048577);
				return true;
			}
		});
		HtmlPartHarness harness = new HtmlPartHarness(config, config, controls);

		// the table of child cells gets its row count from a background job
		List<Object> sent = harness.await(m -> "Rows".equals(Messages.op(m)));
		// The name pattern and the name must each show in a text control.
		Object text = withText(sent, created(sent, "TlkText"), "*.rec");
		withText(sent, created(sent, "TlkText"), "cfg");
		Object check = created(sent, "TlkCheck").get(0);
		// The enable check starts selected; unchecking it below clears enabled.
		assertEquals(1, Messages.i0(find(sent, check, "Selection")));
		Object combo = created(sent, "TlkCombo").get(0);
		assertEquals(List.of("recordings", "dumps"), strings(Messages.x0(find(sent, combo, "Options"))));
		// *.rec is the first value, so the combo starts at 0.
		assertEquals(0, Messages.i0(find(sent, combo, "Selection")));
		Object table = created(sent, "TlkTable").get(0);
		// The columns are name, tags and description; the row cells below follow that order.
		assertEquals(List.of(I18n.General_Name, I18n.General_Tags, I18n.General_Description), strings(Messages.x1(find(sent, table, "Columns"))));
		assertEquals(2, Messages.i0(find(sent, table, "Rows")));
		// the client asks for the rows it shows
		harness.channel.receive(table, "RowData", 0, 1, 0, 20);
		assertEquals(Map.of(0, List.of("a", "ta", "about a"), 1, List.of("b", "tb", "about b")), rows(harness.channel.sent(), table));
		// the layout of the part's dialog container
		assertTrue(sent.stream().anyMatch(m -> "SetLayout".equals(Messages.op(m)) && "TlkPanelLayout".equals(Messages.s0(m))));

		// typing and toggling in the client change the fields through the part's modification job
		harness.channel.receive(text, "Text", "*.vcd");
		// The edit is applied by a job, so the field is polled rather than read at once.
		HtmlPartHarness.awaitTrue(() -> "*.vcd".equals(config.namePattern));
		// leaving the text finishes the change
		harness.channel.receive(text, "Focus", false);
		harness.channel.receive(check, "Selection", 0);
		HtmlPartHarness.awaitTrue(() -> !config.enabled);
		// the combo follows the finished change of the pattern
		int comboRef = Objects.getRef(combo);
		// *.vcd is the second value, so the combo moves to 1.
		harness.await(m -> Messages.getRef(m) == comboRef && "Selection".equals(Messages.op(m)) && Messages.i0(m) == 1);
	}
}
