/*
 * Turns changes in other parts (activation, selection, show-in requests, element loads, becoming
 * visible) into a typed input for this view and reapplies it lazily. Every trigger goes through
 * handleSourceChanged, which asks filterSource, then setInputs, which runs the extractInput and
 * selectInput hooks, may snapshot the old input into the back history, stores the new input and
 * requests a control update. The input, filter and presentation steps run later in
 * updateControllers, each driven by its own dirty flag, and only while the view is visible. Three
 * boolean controllers created in createControls hold the input-sync, input-refresh and
 * selection-sync toggles that the command IDs switch.
 */
package de.brariro.toolkits.ui.part.view;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ElementLoadEvent;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.ValueController;
import de.brariro.toolkits.ui.controller.source.HintSource;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

import java.util.ArrayList;
import java.util.List;

public class AbstractInputViewPart<T> extends AbstractViewPart {
	
	/**
	 * Source type codes passed through handleSourceChanged to every hook; SOURCE_BACK is kept
	 * apart so that history restores neither record nor clear history.
	 */
	public final static int SOURCE_PART_ACTIVATION = 0;
	public final static int SOURCE_PART_SELECTION = 1;	
	public final static int SOURCE_PART_CONTENT_CHANGE = 2;		
	public final static int SOURCE_SHOWIN = 3;		
	
	public final static int SOURCE_BACK = 10;		
	
	
	protected int sourceType;
	protected Object source;
	protected Object sourceData;
	
	protected T inputObjects;
		
	/**
	 * All three flags start true, so the first visible update runs input, filter and presentation.
	 */
	protected boolean inputChanged = true;
	protected boolean filterChanged = true;
	protected boolean presentationChanged = true;
	
	/**
	 * True only from applyPresentation until the end of the same updateControllers pass.
	 */
	protected boolean presentationApplied;
	
	protected IController inputController;
	protected IController syncInputController;
	protected IController refreshInputController;
	protected IController syncSelectionController;
	
	protected List<HistoryStatus> history = new ArrayList<HistoryStatus>();
	
	public AbstractInputViewPart(ITlkPartContainer ts, int style) {
		super(ts, style);
	}

	public AbstractInputViewPart(ITlkPartContainer.ITlkPartSession session, int style) {
		super(session, style);
	}
	
	public AbstractInputViewPart() {		
	}
	
	@Override
	protected void createControls(Object input) {
		super.createControls(input);
		// Each controller is created in its own try block, so if one cannot be made its field
		// stays null while the others are still created, and the getters below report false for
		// it. Each hint key is prefixed with the part id.
		try {
			this.syncInputController = tlk().addController(new ValueController(this,new HintSource(1, getId()+"syncInput", true)));
		} catch (Throwable e) {
		}
		try {
			this.refreshInputController = tlk().addController(new ValueController(this,new HintSource(1, getId()+"refreshInput", true)));
		} catch (Throwable e) {
		}
		try {
			this.syncSelectionController = tlk().addController(new ValueController(this,new HintSource(1, getId()+"syncSelection", true)));
		} catch (Throwable e) {
		}
	}
	
	public void dispose() {
		super.dispose();
	}
	
	@Override
	protected void updateControllers(IElementEvent cet) {
		
		// A null event forces the presentation step to run in this pass.
		if(cet == null)
			this.presentationChanged = true;
		
		// While hidden, the dirty flags stay set, so the work is done on the first update after
		// the view becomes visible.
		if(isVisible()) {
			// The steps cascade: applyInput sets filterChanged and applyFilter sets
			// presentationChanged, so with only inputChanged true all three steps still run, in
			// this order, within one pass.
			if(this.inputChanged)
				applyInput();
	
			if(this.filterChanged)
				applyFilter();
			
			if(this.presentationChanged)
				applyPresentation();
		}
		
		super.updateControllers(cet);
		this.presentationApplied = false;
	}
	
	

	protected void applyInput() {
		this.inputChanged = false;
		this.filterChanged = true;
		
		applyInputText();
	}
	
	protected void applyFilter() {
		this.filterChanged = false;
		this.presentationChanged = true;
		
	}

	protected void applyPresentation() {
		this.presentationChanged = false;
		this.presentationApplied = true;
		
	}

	protected void applyInputText() {
		// implement
	}

	/**
	 * Marks the presentation dirty and triggers a final update of the controls.
	 */
	protected void updatePresentation() {
		super.refresh();
		this.presentationChanged = true;
		finallyUpdateControls();
	}
	
	/**
	 * Marks the filter dirty and triggers a final update of the controls.
	 */
	protected void updateFilter() {
		super.refresh();
		this.filterChanged = true;
		finallyUpdateControls();
	}
	
	/**
	 * Marks the input dirty and triggers a final update of the controls.
	 */
	protected void updateInput() {
		super.refresh();
		this.inputChanged = true;
		finallyUpdateControls();
	}
	

	protected void setInputSync(boolean value) {
		if(this.syncInputController!=null)
			this.syncInputController.setValue(value);
		 
	}
	
	protected void setInputRefresh(boolean value) {
		if(this.refreshInputController!=null)
			this.refreshInputController.setValue(value);
	}
	
	protected void setSelectionSync(boolean value) {
		if(this.syncSelectionController!=null)
			this.syncSelectionController.setValue(value);
	}
	
	
	protected boolean getInputSync() {
		return (this.syncInputController!=null) ? this.syncInputController.getValueAsBoolean() : false;
	}
	
	protected boolean getInputRefresh() {
		return (this.refreshInputController!=null) ? this.refreshInputController.getValueAsBoolean() : false;
	}
	
	protected boolean getSelectionSync() {
		return (this.syncSelectionController!=null) ? this.syncSelectionController.getValueAsBoolean() : false;
	}
	
	public Object getSource() {
		return this.source;
	}

	public T getInputObjects() {
		return this.inputObjects;
	}

	protected final void handleSourceChanged(int type, Object source, Object data) {
		if(filterSource(type, source, data))
			setInputs(type, source, data);
	}
	
	protected boolean filterSource(int type, Object source, Object data) {
		return true;
	}

	protected final void setInputs(int type, Object source, Object data) {
		// A null from extractInput or selectInput ends the call with input, history and flags
		// unchanged and no update requested.
		Object inputObjects = extractInput(type, source, data);
		if(inputObjects == null)
			return;
		
		inputObjects = selectInput(type, source, (T) inputObjects);
		if(inputObjects == null)
			return;
		
		// The snapshot is added before setInputObjects so it records the previous input;
		// SOURCE_BACK skips both history hooks.
		if(type != SOURCE_BACK && shallAddHistoryStatus(type, source, data, (T) inputObjects))
			addHistoryStatus();
		
		if(setInputObjects(type, source, data, (T) inputObjects) )
			this.inputChanged = true;
		
		if(type != SOURCE_BACK && shallClearHistoryStatus(type, source, data, (T) inputObjects))
			clearHistoryHistory();
		
		finallyUpdateControls();
	}
	
	/**
	 * Returns null here, so setInputs stops at its first check unless a subclass extracts an
	 * input.
	 */
	protected T extractInput(int type, Object source, Object data) {
		return null;
	}
	
	protected T selectInput(int type, Object source, T inputObject) {
		return inputObject;
	}


	/**
	 * The source is compared by reference and the input by Utils.equals; sourceType and sourceData
	 * are always overwritten but never count as a change. Example: same source object, equal input
	 * and new data give false, so inputChanged is not set.
	 */
	protected boolean setInputObjects(int type, Object source, Object data, T inputObjects) {
		boolean changed = false;

		this.sourceType = type;
		if(this.source!=source) {
			this.source = source;
			changed = true;
		}
		
		this.sourceData = data;
		
		if(!Utils.equals(this.inputObjects, inputObjects)) {
			this.inputObjects = inputObjects;
			changed = true; 
		}
		
		return changed;
	}
	
	protected boolean shallClearHistoryStatus(int type, Object source, Object data, T inputObjects) {
		return false;
	}
	
	protected boolean shallAddHistoryStatus(int type, Object source, Object data, T inputObjects) {
		return false;
	}

	public void setSelection(Object object) {
		
	}
	
	public void selectionChanged(Object source, Object data)  {
		if(!isValid())
				return;
		
		handleSourceChanged(SOURCE_PART_SELECTION, source, data);
	}

	protected void syncSelection(List<T> selected) {
		
	}

	@Override
	public void activationChanged(ITlkPart container, boolean activation) {
		super.activationChanged(container, activation);
	
		// Activations of this part itself and all deactivations are ignored; only another part
		// becoming active is taken as the new source.
		if(container!=this && activation)
			handleSourceChanged(SOURCE_PART_ACTIVATION, container, null);
	}
	
	@Override
	public void visibilityChanged(boolean visible) {
		if(visible) {
			// On becoming visible, the input is pulled again from the currently active part, then
			// an update is requested.
			handleSourceChanged(SOURCE_PART_ACTIVATION, this.activePart, null);
			finallyUpdateControls();
		}
	}
	


	@Override
	public void elementLoaded(ElementLoadEvent cet) {
		super.elementLoaded(cet);
		// update our selection
		if(isValid())
			handleSourceChanged(SOURCE_PART_ACTIVATION, this.activePart, null);
	}
	
	protected void addHistoryStatus() {
		HistoryStatus hs = createHistoryStatus();
		this.history.add(hs);
	}

	/**
	 * Subclasses can override this to store more state; the default copies source, sourceData and
	 * inputObjects but not sourceType.
	 */
	protected HistoryStatus createHistoryStatus() {
		return new HistoryStatus();
	}

	/**
	 * History is a stack: the last snapshot added is removed and restored; with an empty history
	 * nothing happens.
	 */
	protected void goBack() {
		if(!this.history.isEmpty()) {
			HistoryStatus hs = this.history.remove(this.history.size()-1);

			applyHistoryStatus(hs);
		}
	}
	
	protected boolean canGoBack() {
		return !this.history.isEmpty();
	}
	
	protected void applyHistoryStatus(HistoryStatus hs) {
		// Restoring bypasses setInputs, so no hooks run and no new snapshot is added; only a real
		// change triggers refresh, which marks all three steps dirty.
		if(setInputObjects(SOURCE_BACK, hs.source, hs.sourceData, hs.inputObjects))
			refresh();		
	}
	
	protected void clearHistoryHistory() {
		this.history.clear();
	}

	
	public void ShowIn( final Object part, final Object data) {
		handleSourceChanged(AbstractInputViewPart.SOURCE_SHOWIN, part, data);
	}
	
	public boolean hasColumn(int col) {
		return false;
	}
	
	public void setColumn(int col , boolean visible) {
	}
	
	protected boolean isSyncEnabled() {
		return true;
	}

	@Override
	public Object command(String commandID, String partID, String taskID, int action, Object handler) {
		// action 5 is answered with true for all own commands
		if (commandID.equals("de.brariro.toolkits.commands.views.inputSync")) {
			if (action == 5)
				return true;
			// Actions other than 5 go to the do methods; IDs not matched here fall through to
			// AbstractViewPart.command.
			return doInputSync(partID, action, handler);
		} else if (commandID.equals("de.brariro.toolkits.commands.views.inputRefresh")) {
			if (action == 5)
				return true;
			return doInputRefresh(partID, action, handler);
		} else if (commandID.equals("de.brariro.toolkits.commands.views.selectionSync")) {
			if (action == 5)
				return true;
			return doSelectionSync(partID, action, handler);
		} else
			return super.command(commandID, partID, taskID, action, handler);
	}
	
	public Object doInputSync(Object partID, int action, Object handler) {
		// Action 0 toggles the flag, action 1 returns true without a change, action 3 returns the
		// current value, and any other action gives null. Turning sync on reloads the input from
		// the active part at once.
		if (action == 0 || action == 1) {
			if (action == 0) {
				setInputSync(!getInputSync());
				if (getInputSync())
					handleSourceChanged(SOURCE_PART_ACTIVATION, this.activePart, null);
			}
			return true;
		} else if (action == 3)
			return getInputSync();
		else
			return null;
	}
	
	/**
	 * Same action handling as doInputSync, but toggling triggers no reload.
	 */
	public Object doInputRefresh(Object partID, int action, Object handler) {
		if (action == 0 || action == 1) {
			if (action == 0) {
				setInputRefresh(!getInputRefresh());
			}
			return true;
		} else if (action == 3)
			return getInputRefresh();
		else
			return null;
	}
	
	public Object doSelectionSync(Object partID, int action, Object handler) {
		if (action == 0 || action == 1) {
			if (action == 0)
				setSelectionSync(!getSelectionSync());
			return true;
		} else if (action == 3)
			return getSelectionSync();
		else
			return null;
	}
	
	
	/**
	 * Marks all three steps dirty, so the next visible update reruns input, filter and
	 * presentation.
	 */
	protected void refresh() {
		super.refresh();
		this.presentationChanged = true;
		this.inputChanged = true;
		this.filterChanged = true;
		finallyUpdateControls();
	}

	/**
	 * As an inner class, its constructor snapshots the enclosing view's current fields at the
	 * moment it is created.
	 */
	protected class HistoryStatus {
		protected Object source;
		protected Object sourceData;
		protected T inputObjects;
		
		public HistoryStatus() {
		this.source = AbstractInputViewPart.this.source;
		this.sourceData = AbstractInputViewPart.this.sourceData;
		this.inputObjects = AbstractInputViewPart.this.inputObjects;
		}
	}

}
