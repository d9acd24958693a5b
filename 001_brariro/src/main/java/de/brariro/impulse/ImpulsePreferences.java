package de.brariro.impulse;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.preferences.Preferences;

/**
 * The preferences of the program: the documents in the preference folders that /ide init sets
 * (global, local and workspace). Loading this class loads each document of each volume once, so
 * that the cells of the documents can be addressed by uri.
 */
public class ImpulsePreferences {

	static {
		// Runs once, when the class is loaded; each document loads synchronously, so the first use
		// of this class waits until all preference documents are read.
		for (String prefix : new String[] { Preferences.globalResourcePrefix, Preferences.localResourcePrefix, Preferences.workspaceResourcePrefix }) {
			IElement root = Elements.getElement(prefix);
			// A prefix with no element or no volumes is skipped.
			if (root != null && root.hasChildren())
				for (IElement volume : root.getChildren())
					for (IElement document : volume.getChildren())
						if (document.isDocument())
							document.asDocument().loadSync();
		}
	}
}
