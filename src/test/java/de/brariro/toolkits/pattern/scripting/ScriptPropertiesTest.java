/*
 * Checks the script properties on a scripted cell's preference model: the defaults are the JS
 * language, no method script structure and major-level logging. Choosing option labels changes the
 * logging flags that ScriptProperties derives, and a null model reads as no structure and no
 * logging. A configuration whose descriptor has no scripted model gets four generic string
 * parameters.
 */
package de.brariro.toolkits.pattern.scripting;

import static org.junit.jupiter.api.Assertions.*;

import de.brariro.toolkits.pattern.element.producer.CellProducerDescriptor;
import de.brariro.toolkits.pattern.element.producer.ScriptedCellProducer;
import de.brariro.toolkits.pattern.ide.ConfiguredConsoleStream;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;

import org.junit.jupiter.api.Test;

/**
 * The script properties a scripted cell offers on its preference, and the parameters of its configurations.
 */
class ScriptPropertiesTest {

	@Test
	void preferenceOfAScriptedCellCarriesLanguageStructureAndLogging() {
		// A null descriptor is enough to get the preference model for the Preference class.
		IPropertyModel pm = ScriptedCellProducer.getPropertyModel(null, IRegistryObject.Preference.class);
		assertEquals(IScripting.LANGUAGE_JS, pm.getVal("language"));
		assertFalse(ScriptProperties.methodScriptStructure(pm));
		assertEquals(ConfiguredConsoleStream.LOG_ENABLE_MAJORS, ScriptProperties.logging(pm));

		pm.setVal(ScriptProperties.PROPERTY_METHOD_SCRIPT_STRUCTURE, "true");
		// Options are chosen by their visible labels; each label maps to a flag value.
		pm.get("enableLogging").setOption("From warnings onwards");
		pm.get("showLogOutput").setOption("For errors only");
		assertTrue(ScriptProperties.methodScriptStructure(pm));
		// Logging ORs the flag from "enableLogging" with the flag from "showLogOutput".
		assertEquals(IScripting.IScriptInitInterface.LOG_ENABLE_WARNINGS | IScripting.IScriptInitInterface.LOG_SHOW_ERROR, ScriptProperties.logging(pm));

		// A null model yields false and 0 rather than failing.
		assertFalse(ScriptProperties.methodScriptStructure(null));
		assertEquals(0, ScriptProperties.logging(null));
	}

	@Test
	void configurationWithoutScriptedModelGetsGenericParameters() {
		IPropertyModel pm = ScriptedCellProducer.getPropertyModel(new CellProducerDescriptor(), IRegistryObject.Configuration.class);
		assertArrayEquals(new String[] { "p0", "p1", "p2", "p3" }, pm.getAllIds());
		// Each generic parameter's label is its id in upper case, typed as String.
		assertEquals("P2", pm.getLabel("p2"));
		assertEquals(String.class, pm.getType("p2"));
	}
}
