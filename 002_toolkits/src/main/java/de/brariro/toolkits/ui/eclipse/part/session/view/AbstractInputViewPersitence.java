/*
 * Cell holding view input settings as public fields; the full constructor chains to the
 * no-argument one, so the cell name is set before all five values are assigned.
 */
package de.brariro.toolkits.ui.eclipse.part.session.view;

import de.brariro.toolkits.pattern.element.Cell;

/**
 * Persistence cell to save the controller settings
 */
public class AbstractInputViewPersitence extends Cell {


	public int inputMode, inputSource;
	/**
	 * Both sync flags stay true when only the no-argument constructor runs.
	 */
	public boolean syncInput=true;
	public boolean syncSelection=true;
	public boolean refreshInput;

	public AbstractInputViewPersitence() {
		setName("View Persitence");
	}
	
	public AbstractInputViewPersitence(int inputMode, int inputSource, final boolean syncInput,
			final boolean refreshInput,final boolean syncSelection ) {
		this();
		this.inputMode=inputMode;
		this.inputSource=inputSource;
		this.syncInput=syncInput;
		this.refreshInput=refreshInput;
		this.syncSelection=syncSelection;
	}
}
