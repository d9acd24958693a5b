/*
 * Contract for a text control: its text and placeholder message, each with a boolean-returning
 * setter. It also covers selecting a character range and reading it back as Ranges, and
 * clipboard-style edit commands. Listeners report text changes and selection changes by start and
 * end. The string constants name the control's properties and edit actions.
 */
package de.brariro.toolkits.ui.tlk.controls;

import de.brariro.toolkits.core.Ranges;

public interface ITlkText extends ITlkControl, ITlkControl.Options {

	final static String	Text		= "Text";
	final static String	Options		= "Options";
	final static String	Editable	= "Editable";
	final static String	Message		= "Message";

	final static String	EditCopy	= "Copy";
	final static String	EditCut		= "Cut";
	final static String	EditPaste	= "Paste";
	final static String	EditDelete	= "Delete";

	boolean setText( String text , boolean isText );

	String getText( );

	void onTextChanged( final ITextChangedListener l );

	public void select( int selectionStart , int selectionEnd );

	public Ranges getSelection( );

	public void onSelection( final ITextSelectListener l );

	void selectAll( );

	void editCopy( );

	void editPaste( );

	void editCut( );

	void editDelete( );

	boolean setMessage( String message );

	String getMessage( );

	public interface ITextSelectListener extends ITlkListener {
		void handle( int start , int end );
	}

	public interface ITextChangedListener extends ITlkListener {
		void handle( String text );
	}

}
