/*
 * Checks the property model rules that preferences, configurations and the property table depend
 * on. Defaults replace initial values but still count as defaults and stay out of the total. Ids
 * the model does not know are kept aside as by-passed entries. A value's type is checked before
 * any custom rule, and option labels map to typed values. A common model over several models hides
 * values that differ and leaves them unchanged when it is applied.
 */
package de.brariro.toolkits.pattern.properties;

import static org.junit.jupiter.api.Assertions.*;

import de.brariro.toolkits.pattern.validation.ValidationResult;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of the property model that preferences, configurations and the property table rely on.
 */
class PropertyModelTest {

	private static PropertyModel model() {
		// Declares "size" with initial value 4 and "name" with "a"; each test gets a fresh
		// instance.
		return new PropertyModel().add("size", 4, null, null, null, "Size").add("name", "a", null, null, "Name");
	}

	@Test
	void defaultsAreKeptOutOfTheTotalAndUnknownIdsAreByPassed() {
		PropertyModel m = model();
		m.setDefaults(new String[][] { { "size", "8" } });
		assertEquals("8", m.getVal("size"));
		assertTrue(m.isDefault("size"));

		// The total names only "name", so "size" keeps its default "8"; "extra" is unknown and is
		// not added as a property.
		m.setTotal(new String[][] { { "name", "b" }, { "extra", "x" } });
		assertEquals("8", m.getVal("size"));
		assertFalse(m.isDefault("name"));
		assertFalse(m.containsId("extra"));
		// total() gives back exactly the pairs that were applied, the by-passed pair included,
		// while the defaulted size is left out.
		assertArrayEquals(new String[][] { { "name", "b" }, { "extra", "x" } }, m.total());

		// reset restores "name" to its declared "a", but by-passed entries survive it.
		m.reset();
		assertEquals("a", m.getVal("name"));
		assertEquals("x", m.getByPassed().get("extra"));
	}

	@Test
	void validationChecksTheTypeBeforeTheCustomRule() {
		PropertyModel m = new PropertyModel().add("size", 4, null, null, (v, l) -> "7".equals(v) ? ValidationResult.error("no seven") : null);
		assertTrue(m.validate("size", "5", 0).isOk());
		// "five" fails as an integer, so the shared NUMBER_FORMAT_ERROR instance comes back and
		// the custom rule never runs.
		assertSame(ValidationResult.NUMBER_FORMAT_ERROR, m.validate("size", "five", 0));
		assertEquals("no seven", m.validate("size", "7", 0).getDescription());
	}

	@Test
	void optionLabelsMapToTypedValues() {
		// Labels and values pair by index, so the initial 4 shows as "major".
		PropertyModel m = new PropertyModel().add("level", 4, new String[] { "none", "warn", "major" }, new Object[] { 0, 3, 4 }, null);
		IPropertyModel.IProperty p = m.get("level");
		assertEquals("major", p.getOption());
		assertTrue(p.validateOption("warn", 0).isOk());
		p.setOption("warn");
		// Choosing "warn" stores its value 3, read as the string "3" or as the Integer 3.
		assertEquals("3", m.getVal("level"));
		assertEquals(3, m.getTyped("level"));
	}

	@Test
	void typedValuesAreParsedAndMissingIdsGiveNeutralValues() {
		PropertyModel m = new PropertyModel().add("on", false, null).add("f", 1.5, null, null, null);
		m.setTyped("on", Boolean.TRUE);
		assertEquals(Boolean.TRUE, m.getTyped("on", Boolean.class));
		assertEquals(1.5, m.getTyped("f"));
		// For an id that is not in the model, the requested type decides the neutral value: 0 for
		// Integer, FALSE for Boolean, null for String.
		assertEquals(Integer.valueOf(0), m.getTyped("missing", Integer.class));
		assertEquals(Boolean.FALSE, m.getTyped("missing", Boolean.class));
		assertNull(m.getTyped("missing", String.class));
	}

	@Test
	void commonModelHidesDifferingValuesAndLeavesThemUnchangedWhenApplied() {
		PropertyModel m1 = model(), m2 = model(), target = model();
		// Only m2 changes size, so the common model marks size as indeterminate and gives null for
		// it; target's "9" must survive setAllCommon, while the edited name is applied.
		m2.setVal("size", "5");
		target.setVal("size", "9");
		List<IPropertyModel> models = Arrays.asList(m1, m2);
		PropertyModel common = PropertyModel.createCommon(models);
		assertTrue(common.isIndeterminate("size"));
		assertNull(common.getVal("size"));
		common.setVal("name", "c");

		target.setAllCommon(common);
		assertEquals("c", target.getVal("name"));
		assertEquals("9", target.getVal("size"));
	}
}
