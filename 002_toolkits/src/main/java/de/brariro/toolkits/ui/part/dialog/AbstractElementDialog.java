/*
 * Extends the dialog cycle to dialogs that edit a set of elements. Each open variant unregisters,
 * clears dialogElements and the inherited modifications, and then fills dialogElements. The source
 * is a single element, a list, a controller's selection, or the result of adding or inserting a
 * new child under a parent. For the creation variants, filling and opening happen inside the apply
 * callback, and instancing becomes true. Cancel sends the recorded modifications through apply,
 * newest first, and an edited element that is about to unbind force-closes the dialog.
 */
package de.brariro.toolkits.ui.part.dialog;

import de.brariro.toolkits.pattern.element.ElementHierarchyModifier;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.IElementModifier;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base class for Element based dialogs.
 * 
 */
public abstract class AbstractElementDialog extends AbstractDialog {
	
	/**
	 * Elements being edited. The list is reset on each open, and installListener removes null or
	 * unbound entries from it.
	 */
	protected List<IElement> dialogElements = new ArrayList<IElement>();
	/**
	 * Extra elements watched for the dialog's whole life, filled in the constructor.
	 * listenElementsInstalled records whether they are registered; instancing records whether the
	 * current elements were created by this dialog.
	 */
	protected List<IElement> listenElements = new ArrayList<IElement>();
	protected boolean listenElementsInstalled, instancing;

	/**
	 * Instatiates a new AbstractElementDialog.
	 * @param container the part container
	 * @param style the style bits
	 */
	public AbstractElementDialog(ITlkPartContainer container, int style) {
		// This class's own default replaces -1 before AbstractDialog sees the style, so
		// AbstractDialog's default never applies here.
		super(container, style==-1?defaultStyle():style);
		// Called from a constructor, so a subclass override runs before that subclass's own fields
		// and constructor body are set.
		collectElementsToListen(listenElements);
	}

	public AbstractElementDialog() {
		collectElementsToListen(listenElements);
	}

	public static int defaultStyle() {
		return 196616;
	}


	@Override
	public boolean open(IElement element, ITlkDialogListener dialogListener) {
		// Stops listening to the previous elements before the list is cleared; otherwise they
		// would keep notifying this dialog. Clearing modifications limits a later cancel to
		// changes made in this session.
		removeListener(true);
		dialogElements.clear();
		modifications.clear();
		dialogElements.add(element);
		installListener();
		// Existing elements are edited, not created.
		instancing = false;
		return open(dialogListener);
	}

	@Override
	public boolean open(List<? extends IElement> elements, ITlkDialogListener dialogListener) {
		removeListener(true);
		dialogElements.clear();
		modifications.clear();
		dialogElements.addAll(elements);
		installListener();
		instancing = false;
		return open(dialogListener);
	}

	@Override
	public boolean open(IController controller, ITlkDialogListener dialogListener) {
		removeListener(true);
		dialogElements.clear();
		modifications.clear();
		dialogElements.addAll(controller.getSelectedElements());
		installListener();
		instancing = false;
		return open(dialogListener);
	}

	@Override
	public boolean open(IElement parent, ICell cellDescriptor, ITlkDialogListener dialogListener) {
		removeListener(true);
		dialogElements.clear();
		modifications.clear();
		// Builds a modifier that adds a new child described by cellDescriptor under parent.
		// dialogElements is filled from its results only inside the apply callback, and
		// open(listener) there registers listeners on them. Returning true means the request was
		// started, not that the dialog is already open.
		ElementHierarchyModifier handleElem = ElementHierarchyModifier.add(parent, cellDescriptor, null);
		apply(null, null, null, null, true, (modfs) -> {
			dialogElements.addAll(handleElem.getResults());
			instancing = true;
			open(dialogListener);
		}, new IElementModifier[]{handleElem});
		return true;
	}

	@Override
	public boolean open(IElement parent, ICell cellDescriptor, int position, ITlkDialogListener dialogListener) {
		removeListener(true);
		dialogElements.clear();
		modifications.clear();
		ElementHierarchyModifier modifier;	
		// A position of 0 or more inserts at that index; a negative one appends, so -1 acts like
		// the three-argument open.
		if(position>=0) modifier = ElementHierarchyModifier.insert(parent, cellDescriptor, position, null); 
		else modifier = ElementHierarchyModifier.add(parent, cellDescriptor, null);
		apply(null, null, null, null, true, (modfs) -> {
			dialogElements.addAll(modifier.getResults());
			instancing = true;
			open(dialogListener);
		}, new IElementModifier[]{modifier});
		return true;
	}
	
	@Override
	public boolean open(ITlkDialogListener dialogListener) {
		return super.open(dialogListener);
	}

	@Override
	public boolean close(boolean discard,boolean force) {
		// Passes on the superclass result, which AbstractDialog gives as true.
		if(super.close(discard, force)) return true;
		return false;
	}
	
	@Override
	protected void installListener() {
		super.installListener();
		Iterator<IElement> it = dialogElements.iterator();
		while (it.hasNext()) {
			IElement elem = it.next();
			// Null or unbound entries are removed while iterating, so getElements shows only
			// elements that were bound at open time.
			if(elem!=null && elem.isBound())elem.addListener(this);
			else it.remove();
		}
		
		// Registered only once. The flag stays true across reopens because open calls
		// removeListener(true), which leaves these elements registered.
		if(!listenElementsInstalled){
			 for(IElement elem : listenElements) elem.addListener(this);
		} 
		listenElementsInstalled = true;
	}
	
	@Override
	protected void removeListener(boolean keepShell) {
		super.removeListener(keepShell);
		
		for(IElement elem : dialogElements) elem.removeListener(this);
		
		// These listeners are dropped only when the shell is not kept.
		if(listenElementsInstalled && !keepShell){
			 for(IElement elem : listenElements) elem.removeListener(this);
			 listenElementsInstalled = false;
		}
	}	

	
	protected void collectElementsToListen(List<IElement> listenElements){
		
	}


	@Override
	protected void cancelPressed() {
		
		// Stops listening before the modifications are sent through apply, so the events that
		// result are not delivered back to this dialog.
		for(IElement elem : dialogElements) elem.removeListener(this);
		undoAllModifications();
		super.cancelPressed();
	}
	
	@Override
	protected void okPressed() {
		
		for(IElement elem : dialogElements) elem.removeListener(this);
		super.okPressed();
	}	


	protected void undoAllModifications() {
		// Walks from the last recorded modification to the first; for [a, b, c] apply receives c,
		// then b, then a.
		for(int i = modifications.size()-1; i >= 0; i--){
			apply(modifications.get(i));
		}
	}


	@Override
	public boolean isInstancing() {
		return instancing;
	}

	
	@Override
	protected void updateControllers(IElementEvent eventSession) {
		// Refreshes the controls for all edited elements with this event.
		tlk().update(dialogElements, eventSession);
	}	
	
	@Override
	public List<IElement> getElements() {
		// Read-only view; changes go through the open methods.
		return Collections.unmodifiableList(dialogElements);
	}

	@Override
	public IElement getElement() {
		// Exactly one element returns it; zero or several return null.
		return dialogElements.size()==1?dialogElements.get(0):null;
	}	
	
	@Override
	public IElement getActiveElement() {
		return getElement();
	}	
	
	
	
	
	@Override
	public void elementAboutToUnbind(IElement element, boolean simpleRemove) {
	    // An edited element about to unbind closes the dialog with discard false and force true,
	    // so the listener gets CLOSE before the superclass handles the unbind.
	    if(dialogElements.contains(element)) close(false, true); 
	    super.elementAboutToUnbind(element, simpleRemove);
	}	
	
	

}
