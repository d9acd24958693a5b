/*
 * A labelled container that tracks its child controls and drives layout through channel messages.
 * Children join and leave the list through addControl and removeControl, clear and dispose dispose
 * every child, and accessEach walks the list with a filter. Layouts are sent as a type name plus
 * their settings. Layout events from the channel reach one configuration listener as a name and
 * text pair.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.TextChannel;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.layout.ITlkLayout;
import de.brariro.toolkits.ui.tlk.layout.TlkGridLayout;
import de.brariro.toolkits.ui.tlk.layout.TlkPanelLayout;
import de.brariro.toolkits.ui.tlk.layout.TlkShareLayout;

import java.util.ArrayList;
import java.util.List;

public class TlkComposite extends AbstractLabelControl implements ITlkComposite {
	/**
	 * Created on the first addControl, so null means no child was ever added.
	 */
	protected List<TlkControl> children;
	private Object layout;

	ITlkLayout.ILayoutConfigurationListener layoutConfigurationListener;


	public TlkComposite(int parentId, TextChannel channel, int style) {
		super(parentId, channel, style);
	}

	public TlkComposite(Object parent, int style) {
		super(parent, style);
	}

	protected void addControl(TlkControl control) {
		if (children == null)
			children = new ArrayList<TlkControl>();
		children.add(control);
	}

	protected void removeControl(TlkControl control) {
		if (children != null)
			children.remove(control);
	}

	@Override
	public void dispose() {
		if (isNativeValid())
			clear();
		super.dispose();
	}

	@Override
	public boolean isEmpty() {
		// While the native side is invalid this reports false, the reverse of the item controls,
		// whose isEmpty reports true in that state.
		if (isNativeValid())
			return children == null || children.isEmpty();
		else
			return false;
	}

	@Override
	public void clear() {
		if (isNativeValid())
			if (!isEmpty())
				try {
					// The counter is raised for the whole loop and lowered in finally, even when a
					// child's dispose throws.
					accessing++;
					// iterate a copy, disposing a child removes it from the list
					for (TlkControl control : new ArrayList<TlkControl>(children))
						control.dispose();
				} finally {
					accessing--;
				}
	}

	@Override
	public void setLayout(Object layout) {
		if (isNativeValid())
			if (!Utils.equals(this.layout, layout)) {
				// A String is sent as the layout name alone, and the three known layout classes
				// send their type name and fields. Any other value sends no message but is still
				// stored, so setting it again later is ignored.
				if (layout instanceof String)
					chSend("SetLayout", layout);
				else if (layout instanceof TlkShareLayout)
					chSend("SetLayout", "TlkShareLayout", ((TlkShareLayout) layout).mode, ((TlkShareLayout) layout).orientation, ((TlkShareLayout) layout).minA, ((TlkShareLayout) layout).minB);
				else if (layout instanceof TlkGridLayout)
					chSend("SetLayout", "TlkGridLayout", ((TlkGridLayout) layout).columns, ((TlkGridLayout) layout).sameWidth, ((TlkGridLayout) layout).noSpce, ((TlkGridLayout) layout).column0Preferred);
				else if (layout instanceof TlkPanelLayout)
					chSend("SetLayout", "TlkPanelLayout");
				this.layout = layout;
			}
	}

	@Override
	public void configureLayout(String id, Object value) {
		if (isNativeValid())
			chSend("ConfigureLayout", id, value != null ? String.valueOf(value) : null);
	}

	@Override
	public void onLayout(ITlkLayout.ILayoutConfigurationListener layoutConfigurationListener) {
		this.layoutConfigurationListener = layoutConfigurationListener;
	}

	@Override
	public void layout() {
		if (isNativeValid())
			chSend("Layout");
	}

	@Override
	public <T extends ITlkControl> void accessEach(IAccessEachValid<T> access, IAccessEachWithResultVoid<T> action) {
		if (isNativeValid())
			if (children != null) {
				try {
					accessing++;
					// index counts only accepted controls: with children [a, b, c] and b rejected,
					// a gets 0 and c gets 1.
					int index = 0;
					for (@SuppressWarnings("unchecked")
					T control : (List<T>) children)
						if (access.isValid(control))
							action.handle(index++, control);
				} finally {
					accessing--;
				}
			}
	}

	@Override
	public void chReceive(int id, String event, Object value) {
		if (Utils.equals(event, "Layout")) {
			String name = Messages.s0(value);
			String text = Messages.s1(value);
			if (layoutConfigurationListener != null)
				layoutConfigurationListener.handle(name, text);
		} else
			super.chReceive(id, event, value);
	}
}
