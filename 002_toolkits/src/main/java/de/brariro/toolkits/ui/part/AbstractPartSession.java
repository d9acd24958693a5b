package de.brariro.toolkits.ui.part;

import de.brariro.toolkits.pattern.information.Information;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.TLK;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

/**
 * An abstract session implementation for a part.
 *
 * @param <T>
 *            the part class
 */
public abstract class AbstractPartSession<T extends ITlkPart> extends Information implements ITlkPartContainer.ITlkPartSession {

	/**
	 * The part style.
	 */
	protected int style;

	/**
	 * The part.
	 */
	protected T part;

	/**
	 * This part container's {@link TLK TLK}.
	 */
	protected TLK tlk;

	/**
	 * This part container's table layout top control composite.
	 */
	protected ITlkComposite composite;

	/**
	 * The part's descriptor.
	 */
	protected ITlkPartDescriptor descriptor;

	@Override
	public ITlkPartDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public T getPart() {
		return part;
	}

	@Override
	public void dispose() {

		// The composite is disposed before the TLK, and both are nulled so isDisposed reports true
		// afterwards.
		if (composite != null)
			composite.dispose();

		if (tlk != null)
			tlk.dispose();

		tlk = null;
		composite = null;

		// Unregisters the part from preference changes of its descriptor once the session is gone.
		if (descriptor != null)
			descriptor.removePreferenceListener(part);

	}

	@Override
	public boolean isDisposed() {
		// Disposal is judged solely by the TLK reference, so a session whose TLK was never set
		// counts as disposed.
		return this.tlk == null;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setHelpURL(String helpURL) {
		this.helpURL = helpURL;
	}

	// *******************************************************
	// Implementation of {@link Object}.
	// *******************************************************

	@Override
	public boolean equals(Object obj) {
		return this == obj;
	}

}
