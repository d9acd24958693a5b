/*
 * Creates a UI part from a registered descriptor and hosts it over a text channel, serving as both
 * editor and view session. The constructor looks the descriptor up by id, instantiates the part
 * and wires in its information, id, preference listener and binding contexts. Editors are then
 * created and views opened, and both get a toolbar, a periodic toolbar refresh and a menu button.
 * getTlk lazily builds the HTML toolkit, and getComposite builds the root composite on top of it,
 * so getTlk must run first.
 */
package de.brariro.toolkits.ui.part.html;

import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.control.html.TlkPaintTree;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.ICancelable;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.ToolBarController;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.html.channel.TextChannel;
import de.brariro.toolkits.ui.part.AbstractPartSession;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.editor.ITlkEditor;
import de.brariro.toolkits.ui.part.view.ITlkView;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.TLK;
import de.brariro.toolkits.ui.tlk.controls.ITlkButton;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.html.HtmlToolkit;
import de.brariro.toolkits.ui.tlk.layout.TlkShareLayout;

public class HtmlPartSession extends AbstractPartSession<ITlkPart> implements ITlkPartContainer.ITlkEditorSession, 
ITlkPartContainer.ITlkViewSession {
	@SuppressWarnings("unused")
	private TextChannel channel;
	private ICancelable toolbarRefresh;

	/**
	 * A missing descriptor leaves part unset and skips all setup. Any Throwable during setup is
	 * logged and swallowed, so the session can end up half built. One such case is a
	 * ClassCastException when the part is not an ICommandHandler, which leaves a toolbar but no
	 * menu button.
	 */
	public HtmlPartSession(String descriptorId, String id, TextChannel channel) {
		super();
		this.id = id;
		this.channel = channel;
		this.descriptor = Elements.parts.get(descriptorId);
		if (this.descriptor != null)
			try {
				if (descriptor != null)
					part = descriptor.newInstance(this, 0);
				if (part != null) {
					part.setInformation(descriptor);
					part.setId(id);
					descriptor.addPreferenceListener(part);
					part.setBindingContext(descriptor.getContextIds());
					// Only editor and view parts get past this check; other part types get no
					// toolbar, refresh task or menu.
					if (part instanceof ITlkEditor || part instanceof ITlkView) {
						if (part instanceof ITlkEditor) {
							((ITlkEditor) part).create();
						} else if (part instanceof ITlkView) {
							((ITlkView) part).open();
						}

						final IController toolbar = tlk.addToolbar(channel.getEndpoint(-2), new ToolBarController(part, null, null, descriptor.getToolbarId()), null,
								0, null);
						// refresh the toolbar state periodically, until the session is disposed
						toolbarRefresh = Actives.scheduleInMain(new IExecutable() {
							@Override
							public void execute(IProgress progress) {
								toolbar.updateControl(true);
							}
						}, 0, 1000);
						ITlkButton button = tlk.addButton(channel.getEndpoint(-2), null, 4096, new String[] {
								"...", null
						});
						tlk.addMenu(button, (ICommandHandler) part, descriptor.getMenuId(), null);
					}
				}
			} catch (Throwable e) {
				SystemLog.error(e);
			}
	}

	public void dispose() {
		// toolbarRefresh stays null when no toolbar was built, hence the check. Cancelling it
		// keeps the scheduled toolbar update from running after the session is disposed.
		if (toolbarRefresh != null)
			toolbarRefresh.cancel();
		super.dispose();
	}

	public TLK getTlk() {
		if (tlk == null) {
			tlk = new HtmlToolkit(part, channel);
			tlk.register(ITlkPaintTree.class, TlkPaintTree.class);
		}
		return tlk;
	}

	public ITlkComposite getComposite() {
		// Until getTlk has created the toolkit, this returns the current composite, possibly null.
		// Once built, the composite is also set as the toolkit's root and reused on later calls.
		if (tlk != null && composite == null) {
			composite = tlk.addComposite(channel.getEndpoint(-1), null, new TlkShareLayout(0, 0), null, 0, new String[] {
					null, null
			});
			tlk.setRootComposite(composite);
		}
		return composite;
	}

	@Override
	public ITlkPartContainer.ITlkPartSession createChildSession(ITlkPart part, int relation) {
		return null;
	}

	@Override
	public void elementModified() {

	}

	@Override
	public void elementUnbound() {

	}

}
