/*
 * An expandable composite whose open or closed state is mirrored with the remote side. select
 * sends "Selection" only when the state changes on a valid control. An incoming "Selection"
 * overwrites the cached state and notifies the single listener; any other message type goes to
 * TlkComposite.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.tlk.controls.ITlkExpandable;

public class TlkExpandable extends TlkComposite implements ITlkExpandable {
	private boolean selection;
	private IExpandableSelectionListener expandableSelectionListener;

	public TlkExpandable( Object parent , int style )
	{
		super(parent,style);
	}


	public void select( boolean selected )
	{
		if (selection != selected && isNativeValid()) {
			// The cache is set before the send, so getSelection reflects the new state at once.
			selection = selected;
			chSend("Selection",selected);
		}
	}

	public boolean getSelection()
	{
		return selection;
	}


	public void onSelection( IExpandableSelectionListener expandableSelectionListener )
	{
		this.expandableSelectionListener = expandableSelectionListener;
	}


	@Override
	public void chReceive( int id , String type , Object payload )
	{
		if (Utils.equals(type,"Selection")) {
			// No change check here, so the listener fires even when the reported state equals the
			// cached one.
			selection = Messages.t0(payload);
			if (expandableSelectionListener != null) expandableSelectionListener.handle(getSelection());
		}
		else
			super.chReceive(id,type,payload);
	}

}
