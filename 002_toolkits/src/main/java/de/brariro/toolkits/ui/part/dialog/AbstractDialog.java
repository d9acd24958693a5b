/*
 * Gives dialog parts built on AbstractPart their shared open and close cycle. open(listener)
 * refreshes the listener registration, sends REOPEN to any listener being replaced, stores the new
 * listener and calls the part's open(). On a panel composite, the ok and cancel selections run the
 * okPressed or cancelPressed hook and then close the dialog. close reports CLOSE or DISCARD to the
 * listener before it disposes the part, and notifyChange lets subclasses report CHANGED to the
 * same listener.
 */
package de.brariro.toolkits.ui.part.dialog;

import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.part.AbstractPart;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkPanel;

/**
 * Abstract implementation base class for dialogs.
 *
 */
public abstract class AbstractDialog extends AbstractPart implements ITlkDialog {

	/**
	 * The one listener that gets ITlkDialogListener codes; every send checks for null, so with no
	 * listener the events are dropped.
	 */
	protected ITlkDialogListener dialogListener;
	
	/**
	 * Instantiates a new AbstractDialog.
	 * @param container the part container
	 * @param style the style bits
	 */
	public AbstractDialog(ITlkPartContainer container, int style) {
		// A style of -1 selects this class's defaultStyle(); any other value is passed on
		// unchanged.
		super(container,style==-1?defaultStyle():style);

	}

	/**
	 * Instantiates a new AbstractDialog within a part session.
	 * @param session the part session
	 * @param style the style bits
	 */
	public AbstractDialog(ITlkPartContainer.ITlkPartSession session, int style) {
		super(session, style);
	}

	/**
	 * @see AbstractPart#AbstractPart()
	 */
	public AbstractDialog(){
		super();
	}
	

	/**
	 * Static, so calls are bound at compile time: the -1 check in this class's constructor always
	 * uses this version, even when a subclass declares its own defaultStyle.
	 */
	protected static int defaultStyle() {
		return 65544;
	}	

	/* (non-Javadoc)
	 * @see de.brariro.toolkits.ui.part.dialog.ITlkDialog#open(de.brariro.toolkits.ui.part.dialog.ITlkDialog.ITlkDialogListener)
	 */
	@Override
	public boolean open(ITlkDialogListener dialogListener) {
		// Unregistering before registering keeps repeated opens from adding the dialog twice;
		// keepShell true leaves the listeners that AbstractElementDialog ties to the shell in
		// place.
		removeListener(true); 
		installListener();
		// The previous listener hears REOPEN before it is replaced, so whoever opened the dialog
		// before learns that it no longer owns it.
		if(this.dialogListener!=null)this.dialogListener.handle(ITlkDialogListener.REOPEN);
		this.dialogListener = dialogListener;
		return open();
	}

	@Override
	protected void beforeCreation(){
		super.beforeCreation();
		
	}

	/* (non-Javadoc)
	 * @see de.brariro.toolkits.ui.part.dialog.ITlkDialog#close(boolean, boolean)
	 */
	@Override
	public boolean close(boolean discard,boolean force) {
		// discard true sends DISCARD and false sends CLOSE, before dispose. force is not read
		// here, and the result is true in every case.
		if(dialogListener!=null)dialogListener.handle(discard?ITlkDialogListener.DISCARD:ITlkDialogListener.CLOSE);
		super.dispose();
		return true;
	}

	
	protected void notifyChange(){
		if(dialogListener!=null)dialogListener.handle(ITlkDialogListener.CHANGED);
	}
	
	@Override
	protected void installListener() {
		super.installListener();
	}
	
	@Override
	protected void removeListener(boolean keepShell) {
		super.removeListener(keepShell);
	}
	

	@Override
	protected void createControls(ITlkPartContainer.ITlkPartSession session) {
		super.createControls(session);
		// Dialog controls are built only when the superclass has produced a composite.
		if(composite!=null)createControls(composite);
	}
	
	protected void createControls(ITlkComposite composite) {
		// 65536: ok button, 131072: cancel button
		if(composite instanceof ITlkPanel)((ITlkPanel)composite).onSelection(i->{
					  if(i==65536){
						  okPressed();
						  close(false,false);
					  	}
					  else if(i==131072){
						  cancelPressed();
						  close(true,false);
					  	} 
					  
				  });
	}	
	

	/**
	 * Empty hook, run before the closing call on cancel.
	 */
	protected void cancelPressed() {}
	
	/**
	 * Empty hook, run before the closing call on ok.
	 */
	protected void okPressed() {}

	@Override
	public void validationChanged(IController controller, IValidationResult result) {
		
		
	}	
	

	
	
}
