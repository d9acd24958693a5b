/*
 * Defines how a container hosts parts through sessions. A session exposes its part, toolkit,
 * composite and descriptor, and can open child sessions. It takes its id, label, description, icon
 * and help link either one at a time or from an information object. Editor, dialog and view
 * sessions extend the base session, and a dialog reports no descriptor.
 */
package de.brariro.toolkits.ui.tlk;

import de.brariro.toolkits.pattern.general.IDisposable;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.ITlkPartDescriptor;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

public interface ITlkPartContainer {

	public interface ITlkPartSession extends IDisposable {

		ITlkPart getPart();

		TLK getTlk();

		ITlkComposite getComposite();

		ITlkPartSession createChildSession(ITlkPart part, int index);

		/**
		 * Copies only the non-null fields, so values set earlier survive a partly filled
		 * information object; a null argument itself throws on the first getter.
		 */
		default void setInformation(IInformation information) {
			if (information.getId() != null)
				setId(information.getId());
			if (information.getLabel() != null)
				setLabel(information.getLabel());
			if (information.getDescription() != null)
				setDescription(information.getDescription());
			if (information.getIconId() != null)
				setIconId(information.getIconId());
			if (information.getHelpURL() != null)
				setHelpURL(information.getHelpURL());
		}

		void setId(String infoId);

		void setLabel(String infoLabel);

		void setIconId(String infoIconId);

		void setDescription(String infoDescription);

		void setHelpURL(String infoHelpUrl);

		ITlkPartDescriptor getDescriptor();

		/**
		 * Casts whatever the descriptor returns to Preference, and yields null when there is no
		 * descriptor, as for every dialog session by default.
		 */
		default ITlkPartDescriptor.Preference getPreferences() {
			ITlkPartDescriptor d = getDescriptor();
			return d != null ? (ITlkPartDescriptor.Preference) d.getPreferences() : null;
		}

		default IRegistryObject.Configuration getConfiguration(String id) {
			ITlkPartDescriptor d = getDescriptor();
			return d != null ? d.getConfiguration(id) : null;
		}
	}

	public interface ITlkEditorSession extends ITlkPartSession {

		void elementModified();

		void elementUnbound();

	}

	public interface ITlkDialogSession extends ITlkPartSession {
		default ITlkPartDescriptor getDescriptor() {
			return null;
		}

	}

	public interface ITlkViewSession extends ITlkPartSession {

	}

	/**
	 * On the container the second argument is named styleBits, while the session's own
	 * createChildSession names it index.
	 */
	ITlkPartSession createChildSession(ITlkPart part, int styleBits);

	/**
	 * Returns null unless an implementation overrides it.
	 */
	default ITlkPart getCurrentChildEditor() {
		return null;
	};
}
