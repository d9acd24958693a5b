/*
 * Hands a dialog's controls, help URL, focus and commands to an ITlkControlProvider, and tells the
 * provider after the dialog opens and before it closes. Commands the provider leaves unanswered
 * fall back to false for a validation request and to null otherwise.
 */
package de.brariro.toolkits.ui.part.dialog;

import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

/**
 * Implementation of ITlkDialog based on ITlkControlProvider
 *
 */
public class ControlProviderDialog extends AbstractDialog  implements ICommandHandler{

	/**
	 * Stays null after the no-argument constructor; each use checks it first.
	 */
	protected ITlkControlProvider provider;


	public ControlProviderDialog(ITlkPartContainer container, ITlkControlProvider provider, int style) {
		super(container, style);
		this.provider = provider instanceof ITlkControlProvider?provider:null;
		
	}

	public ControlProviderDialog() {}
	
	@Override
	protected void beforeCreation() {
		// The provider's help URL replaces any earlier value before the superclass prepares
		// creation.
		if(provider != null)helpURL = provider.getHelpURL();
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
		// partOpened runs after the superclass open, whatever that returned.
		if(provider!=null)provider.partOpened();
		return ret;
	}

	@Override
	public boolean close(boolean discard,boolean force) {
		// The provider learns the discard flag before the listener is notified and the part is
		// disposed.
		if(provider!=null)provider.partClosing(discard);
		return super.close(discard,force);
	}



	@Override
	protected void createControls(ITlkComposite composite) {
		// Does not call super, so AbstractDialog's ok and cancel selection handling is not
		// attached here; the provider supplies all the controls.
		if(provider instanceof ITlkControlProvider)tlk().addControls(composite, provider, 3, 3, 0);
	}	
	
	
	@Override
	protected boolean applyFocus(){
		if(provider instanceof ITlkControlProvider && provider.applyFocus()) return true;
		else return super.applyFocus();
	}

    @Override
    public Object command(String scope, String id, String parameter, int reason, Object data) {
        // A non-null provider answer wins. Otherwise reason 5, a validation request, yields
        // Boolean false and any other reason yields null.
        if(provider instanceof ICommandHandler ){
            data = provider.command(scope, id, parameter, reason, data);
            if(data!=null)return data;
        }
        // reason 5: validation request
        if (reason == 5) {
            return false;
        }

        return null;
    }	
	
	
}
