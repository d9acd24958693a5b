/*
 * Mirrors a widget's state on the remote side of a text channel. Each setter checks isNativeValid
 * and compares the new value with a cached field. Only on a change does it send a typed message
 * through chSend and then store the value, so repeating a value costs no traffic. Incoming
 * messages reach chReceive, which dispatches by type string to the registered focus, key, anchor,
 * drag and drop listeners and hands any other type to the superclass. A control built with a live
 * TlkComposite parent registers with it and deregisters on dispose.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.ui.dnd.IControlDragListener;
import de.brariro.toolkits.ui.dnd.IControlDropListener;
import de.brariro.toolkits.ui.html.channel.MessageObjects;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.Proxy;
import de.brariro.toolkits.ui.html.channel.TextChannel;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkMenu;
import de.brariro.toolkits.ui.tlk.html.PTLK;
import de.brariro.toolkits.ui.tlk.layout.TlkGridData;
import de.brariro.toolkits.ui.tlk.layout.TlkShareData;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;

public class TlkControl extends Proxy implements ITlkControl {

	/**
	 * While positive, isNativeValid reports true even for a disposed control.
	 */
	protected int						accessing;
	protected TlkComposite				container;
	private Object						background;
	private Object						foreground;
	private Object						font;
	/**
	 * Starts true, so setEnabled(true) on a fresh control sends nothing.
	 */
	private boolean						enabled	= true;
	protected String					tooltip;
	protected String					helpUrl;
	protected int						severity;
	/**
	 * Starts at 0, so setVisible(0) on a fresh control sends nothing.
	 */
	private int							visible;
	private Object						layoutData;
	private ITlkMenu					menu;
	private boolean						hasFocus;

	private IFocusChangedListener		focusChangedListener;
	private de.brariro.toolkits.ui.tlk.controls.ITlkControl.IDragListener dragListener;
	private de.brariro.toolkits.ui.tlk.controls.ITlkControl.IDropListener dropListener;
	private Map<String, IKeySequenceListener>	keyListener;
	private IAnchorSelectionListener anchorSelectionListener;

	/**
	 * Channel-side constructor; the control joins no container.
	 */
	public TlkControl( int id , TextChannel channel , int part ) {
		super(id,channel,part);
	}

	/**
	 * Only a non-disposed TlkComposite parent becomes the container; any other parent leaves
	 * container null, so dispose skips removeControl.
	 */
	public TlkControl( Object parent , int id ) {
		super(parent,id);
		if (isContainerValid(parent)) {
			this.container = parent instanceof TlkComposite ? (TlkComposite)parent : null;
			this.container.addControl(this);
		}
	}
	
	protected boolean isContainerValid( Object parent )
	{
		return parent instanceof TlkComposite  && !((TlkComposite)parent).isDisposed();
	}

	@Override
	protected boolean isNativeValid()
	{
		// Every setter and getContainer gate on this check.
		return accessing > 0 ? true : !isDisposed();
	}

	@Override
	public void dispose()
	{
		// The superclass is disposed first, then the control leaves its container, then any
		// attached menu is disposed.
		super.dispose();
		if (this.container!= null)
			this.container.removeControl(this);
		if (this.menu != null)
			this.menu.dispose();
	}
	
	@Override
	public boolean isDisposed()
	{
		return super.isDisposed();
	}
	

	public TlkComposite getContainer()
	{
		// Returns null once disposed, which ends anchor-selection bubbling at this control.
		return isNativeValid() ? container : null;
	}

	public Rectangle getBounds()
	{
		return isNativeValid() ? null : null;
	}

	public boolean setBackground( Object background )
	{
		// Only null, String or Integer values are accepted; any other type returns false without
		// sending. The change test compares references, so an equal but distinct String still
		// causes a send.
		if (isNativeValid() && ( background == null || background instanceof String || background instanceof Integer )) {
			if (this.background != background) {
				// The cache is updated only after the send, so a rejected value leaves the old one
				// in place.
				chSend("Background",PTLK.getColor(this,background));
				this.background = background;
				return true;
			}
		}
		return false;
	}


	public boolean setForeground( Object foreground )
	{
		if (isNativeValid() && (foreground == null|| foreground instanceof String || foreground instanceof Integer )) {
			if (this.foreground != foreground) {
				chSend("Foreground",PTLK.getColor(this,foreground));
				this.foreground = foreground;
				return true;
			}
		}
		return false;
	}

	public boolean setFont( Object font )
	{
		// Only String fonts pass, and unlike colors null is rejected, so a font cannot be cleared
		// here.
		if (isNativeValid() && font instanceof String) {
			if (this.font != font) {
				chSend("Font",PTLK.getFont(this,font));
				this.font = font;
				return true;
			}
		}
		return false;
	}

	public boolean setEnabled( boolean enabled )
	{
		if (isNativeValid()) {
			if (this.enabled != enabled) {
				chSend("Enabled",enabled);
				this.enabled = enabled;
				return true;
			}
		}
		return false;
	}

	public boolean isEnabled()
	{
		// A disposed control reports disabled whatever the cached flag says.
		return isNativeValid() ? enabled : false;
	}

	@Override
	public boolean setTooltip( String tooltip , int severity )
	{
		// severity lives in the low three bits; bits 0x30 always force a send
		if (isNativeValid() && ((severity & 7) != this.severity || !Utils.equals(this.tooltip,tooltip)) || (severity & 0x30) != 0) {
			chSend("Tooltip",tooltip,severity);
			this.severity = severity & 7;
			this.tooltip = tooltip;
			return true;
		}
		return false;
	}

	@Override
	public boolean setHelp( String helpUrl , int severity )
	{
		// An unchanged URL returns false before any send, and severity is never cached, so
		// changing only the severity sends nothing.
		if (Utils.equals(this.helpUrl, helpUrl)) return false;
		if(isNativeValid()) {
			chSend("Help",helpUrl,severity);
			this.helpUrl= helpUrl;
			return true;
		}
		return false;
	}

	@Override
	public boolean setVisible( int visible )
	{
		if (isNativeValid()) {
			if (this.visible != visible) {
				chSend("Visible",visible);
				this.visible = visible;
				return true;
			}
		}
		return false;
	}

	public final boolean checkDraw()
	{
		return false;
	}

	public final void draw()
	{
	}

	public boolean hasFocus()
	{
		// Reflects the last "Focus" message received, not calls to setFocus.
		return hasFocus;
	}

	public boolean setFocus( boolean focus )
	{
		if (isNativeValid()) {
			// Sends on every call; the hasFocus flag changes only when the remote side reports
			// back.
			chSend("Focus",focus);
			return true;
		}
		return false;
	}

	public final void onFocusChanged( IFocusChangedListener focusChangedListener )
	{
		// Holds a single listener; a new one replaces the old and null clears it.
		this.focusChangedListener = focusChangedListener;
	}


	public void onKeySequence( String key , IKeySequenceListener listener )
	{
		if (isNativeValid()) {
			// Each call sends a message, even for an already registered key; a repeated key
			// replaces its listener in the map.
			chSend("Key",key);
			if (keyListener == null) keyListener = new HashMap<String, IKeySequenceListener>();
			keyListener.put(key,listener);
		}
	}


	@Override
	public void setMenu( String sequence , ITlkMenu menu )
	{
		if (isNativeValid()) {
			if (this.menu != menu) {
				// Compares the menu by identity, so changing only the sequence with the same menu
				// sends nothing.
				chSend("Menu",sequence,menu);
				this.menu = menu;
			}
		}
	}

	public void onAnchorSelection( IAnchorSelectionListener anchorSelectionListener )
	{
		if (isNativeValid()) {
			if (this.anchorSelectionListener != anchorSelectionListener) {
				// Only whether a listener is present is sent.
				chSend("AnchorSelection",anchorSelectionListener != null);
				this.anchorSelectionListener = anchorSelectionListener;
			}
		}
	}


	protected IControlDragListener getControlDragListener( Object data )
	{
		return null;
	}


	protected IControlDropListener getControlDropEffectListener( Object defaultData )
	{
		return null;
	}


	public void setDrag( int allowedOperations , IDragListener listener )
	{
		if (isNativeValid()) {
			// Listener presence is encoded as 0, absence as -1, and the message is sent on every
			// call.
			chSend("Drag",listener != null ? 0 : -1,allowedOperations);
			dragListener = listener;
		}
	}

	public void setDrop( int allowedOperations , IDropListener listener )
	{
		if (isNativeValid()) {
			chSend("Drop",listener != null ? 0 : -1,allowedOperations);
			dropListener = listener;
		}
	}


	@Override
	public void setLayoutData( Object layoutData )
	{
		// Layout data of an unrecognised type is cached without any message being sent.
		if (isNativeValid() && !Utils.equals(this.layoutData,layoutData)) {
			if (layoutData instanceof String)
				chSend("LayoutData",layoutData);
			else
				if (layoutData instanceof TlkShareData)
					chSend("LayoutData","TlkShareData",((TlkShareData)layoutData).position,((TlkShareData)layoutData).layer);
				else
					if (layoutData instanceof TlkGridData)
						chSend("LayoutData","TlkGridData",((TlkGridData)layoutData).columns,((TlkGridData)layoutData).halign,((TlkGridData)layoutData).hhint,((TlkGridData)layoutData).valign,((TlkGridData)layoutData).vhint);
			this.layoutData = layoutData;
		}
	}

	public Object getLayoutData()
	{
		return layoutData;
	}

	public void perform()
	{
	}

	@Override
	public void chReceive( int id , String type , Object payload )
	{
		if (Utils.equals(type,"Focus")) {
			// Stores the reported focus before notifying, so the listener sees hasFocus already
			// updated.
			boolean focus = Messages.t0(payload);
			hasFocus = focus;
			if (focusChangedListener != null) focusChangedListener.handle(this,focus);
		}
		else if (Utils.equals(type,"Key")) {
			String sequence = Messages.s0(payload);
			if (keyListener != null) {
				IKeySequenceListener listener = keyListener.get(sequence);
				if (listener != null) listener.handle(sequence);
			}
		}
		else if (Utils.equals(type,"AnchorSelection")) {
			String href = Messages.s0(payload);
			int id0 = Messages.i1(payload);
			// If there is no listener or it returns false, the message is passed to the
			// container's chReceive. It bubbles up the composite chain until a listener handles it
			// or no container remains.
			if (anchorSelectionListener == null || !anchorSelectionListener.handle(href,id0)) {
				TlkControl c = getContainer();
				if (c != null) c.chReceive(id,type,payload);
			}
		}
		else if  (Utils.equals(type,"Drag")) {
			// State 0 starts a drag and -1 ends it; other states are ignored.
			int state = Messages.i0(payload);
			if (dragListener != null) {
					switch (state) {
						case 0: {
							String id0= Messages.s1(payload);
							Object object= Messages.o2(payload);
							// The dragged value falls back from object to string, and to int only
							// when the payload has an "i2" key.
							if (object == null) object = Messages.s2(payload);
							if (object == null && Json.has(payload, "i2")) object = Messages.i2(payload);
							dragListener.handleStart(id0,new Object[] {object});
							break;
						}
						case -1: {
							dragListener.handleEnd();
							break;
						}
					}
			}
		}
		else if (Utils.equals(type,"Drop")) {
			int state = Messages.i0(payload);
			if (dropListener != null) {
				// State 0 is enter, -2 is leave and -1 is the drop itself. Any other state is a
				// drag-over whose callback sends a "Drop" reply carrying the same state.
				switch (state) {
					case 0: {
						String id2= Messages.s1(payload);
						int x= Messages.i2(payload);						
						dropListener.handleEnter(id2,x);
						break;
					}
					case -2: {
						dropListener.handleLeave();
						break;
					}
					case -1: {
						Object object= Messages.o1(payload);
						// The dropped value falls back from object to string to int.
						if (object == null) object = Messages.s1(payload);
						if (object == null) object = Messages.i1(payload);
						int x= Messages.i2(payload);
						int y= Messages.i3(payload);
						// The fifth payload slot is converted to an object array and handed to
						// handleDrop.
						Object[] x5= Messages.x4(payload,v->MessageObjects.toObjectArray(v));
						dropListener.handleDrop(object,x,y,x5);
						break;
					}
					default: {
						Object object= Messages.o1(payload);
						if (object == null) object = Messages.s1(payload);
						if (object == null) object = Messages.i1(payload);
						int x= Messages.i2(payload);
						int y= Messages.i3(payload);
						dropListener.handleOver(object,x,y,z->chSend("Drop",state,z));
						break;
					}
				}
			}
		}
		else
			super.chReceive(id,type,payload);
	}
}
