/*
 * Element dialog whose controls, focus, help URL, update handling and commands come from an
 * ITlkControlProvider. The constructor lets the provider adjust the style, runs the createProvider
 * hook, and then has the provider name the extra elements to watch. Provider controls are added
 * next to the inherited ok and cancel handling, and element events reach the controls first and
 * the provider second.
 */
package de.brariro.toolkits.ui.part.dialog;

import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

import java.util.List;

/**
 * Implementation of ITlkDialog based on ControlProvider.
 * 
 */
public class ControlProviderElementDialog extends AbstractElementDialog implements ICommandHandler {

	protected ITlkControlProvider provider;


	public ControlProviderElementDialog(ITlkPartContainer container, ITlkControlProvider provider, int style) {
		// -1 first becomes this class's default, and the provider may then change it through
		// calcDialogStyle; with no provider the style is passed as given, and the superclass
		// replaces -1.
		super(container, provider!=null?provider.calcDialogStyle(style == -1 ? defaultStyle() : style):style);
		this.provider = provider;
		// The hook runs after provider is assigned so a subclass can create or replace it. Listen
		// elements are collected from the provider only here, because the field is still unset
		// while the superclass constructor runs.
		createProvider();
		if(this.provider!=null)this.provider.collectElementsToListen(listenElements);
	}
	
	protected void createProvider() {
		
	}

	@Override
	protected void collectElementsToListen(List<IElement> listenElements) {
	}
	
	
	public ControlProviderElementDialog() { }

	@Override
	protected void beforeCreation() {
		// Keeps a help URL that is already set and takes the provider's only when none exists.
		if (provider != null && helpURL == null) helpURL = provider.getHelpURL();
		super.beforeCreation();
	}

	public ITlkControlProvider getProvider() {
		return provider;
	}

	public void setProvider(ITlkControlProvider provider) {
		this.provider = provider;
	}

	@Override
	public boolean open() {
		boolean ret = super.open();
		if (provider != null) provider.partOpened();
		return ret;
	}

	@Override
	public boolean close(boolean discard,boolean force) {
		if (provider!=null) provider.partClosing(discard);
		return super.close(discard,force);
	}


	@Override
	protected void createControls(ITlkComposite composite) {
		// Provider controls are added first, then super attaches the ok and cancel selection
		// handling.
		if (provider != null) tlk().addControls(composite, provider, 3, 3, 0);
		super.createControls(composite);
	}

	@Override
	protected boolean applyFocus() {
		if (provider != null && provider.applyFocus()) return true;
		else return super.applyFocus();
	}

	@Override
	protected void updateControllers(IElementEvent eventSession) {
		super.updateControllers(eventSession);
		// The provider gets the event after the dialog's controls have been refreshed.
		if (provider != null) provider.update(eventSession);
	}
	
	@Override
	public Object command(String scope, String id, String parameter, int reason, Object data) {
		// A non-null provider answer wins. Otherwise reason 5, a validation request, yields false
		// and other reasons yield null.
		if (provider instanceof ICommandHandler) {
			data = provider.command(scope, id, parameter, reason, data);
			if (data != null) return data;
		}
		// reason 5: validation request
		if (reason == 5) {
			return false;
		}

		return null;
	}	
}
