package de.brariro.toolkits.ui.part.dialog;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.ui.controller.base.HtmlController;
import de.brariro.toolkits.ui.controller.source.ValueSource;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

/**
 * The dialog de.brariro.toolkits.dialog.about: the about text, imprint, readme and changelog that
 * /ide init registers in Registry.texts, each given one in an html control.
 */
public class AboutDialog extends ControlProviderDialog {

	/** The ids of the registered texts with the label each is shown with. */
	private final static String[][] TEXTS = { { "de.brariro.impulse.html.backend.about", null }, { "de.brariro.impulse.platform.imprint", null },
			{ "de.brariro.impulse.platform.readme", I18n.General_Readme }, { "de.brariro.impulse.platform.changelog", I18n.General_Changelog } };

	public AboutDialog(ITlkPartContainer container, int style) {
		super(container, new AbstractControlProvider() {
			@Override
			protected boolean fillThis() {
				// Controls follow the order of TEXTS; a text that is unregistered or empty adds
				// nothing, so the dialog may show none.
				for (String[] text : TEXTS) {
					String html = Registry.texts.getText(text[0]);
					if (Utils.isEmpty(html))
						continue;
					ValueSource source = new ValueSource(text[0]);
					source.changeValue(html, false);
					// a leading label (style 1) only where the toolkit has one
					tlk().addHtml(container(), new HtmlController(editor(), source), tlk().ld(cols(), true, true), text[1] != null ? 1 : 0, text[1]);
				}
				// Returns true even when no text was added.
				return true;
			}
		}, style);
	}

}
