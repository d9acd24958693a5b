/*
 * Registry of command cells that turns them into menus, tool bars and key bindings by calling back
 * listeners. The constructor parses the extension's XML into one preference cell. createMenu and
 * createToolBar merge a contribution's own items with every contribution targeting it
 * (collectItems), then walk the result depth first (notifyItems), reporting items, separators,
 * dynamic entries and nested menus, and closing each menu with leaveMenu. Item accelerators come
 * from the first matching binding in the given contexts, createBindings lists all bindings of one
 * context, and syncCommand reports one definition's texts and icon.
 */
package de.brariro.toolkits.pattern.command;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.command.ICommand.Binding;
import de.brariro.toolkits.pattern.command.ICommand.Bindings;
import de.brariro.toolkits.pattern.command.ICommand.Contribution;
import de.brariro.toolkits.pattern.command.ICommand.Definition;
import de.brariro.toolkits.pattern.command.ICommand.Dynamic;
import de.brariro.toolkits.pattern.command.ICommand.Item;
import de.brariro.toolkits.pattern.command.ICommand.Menu;
import de.brariro.toolkits.pattern.command.ICommand.Separator;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.general.ITooltipProvider;
import de.brariro.toolkits.pattern.registry.RegisteredObjects;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommandDesciptors extends RegisteredObjects<ICommand> {

	public CommandDesciptors() {
		super("de.brariro.toolkits.general.command", true, false, "command");
		// The command cells of the extension (its entries other than "command") are read into one
		// cell whose children are the commands.
		ICellSerializer.ICellReader reader = registryXml == null ? null : Elements.serializers.newInstance("de.brariro.serializer.genericXmlReader", null, null, null, null,
				new ByteArrayInputStream(("<" + ICommand.SingletonPreference.TYPE + ">" + registryXml + "</" + ICommand.SingletonPreference.TYPE + ">").getBytes(StandardCharsets.UTF_8)));
		// With no XML there is no reader, so preferences become null and shadow mode stays off;
		// shadow mode is on only when a cover was read.
		ICover cover = reader != null ? reader.run(null) : null;
		setPreferences(cover != null ? cover.getCell() : null);
		setShadowMode(cover != null);
	}

	/**
	 * Keeps the order of getAll, so contributions are merged in that order.
	 */
	private List<Contribution> getContributions(String id) {
		List<Contribution> l = new ArrayList<>();
		for (ICommand c : getAll()) {
			if (!(c instanceof Contribution))
				continue;
			if (((Contribution) c).targets(id)) {
				l.add(((Contribution) c));
			}
		}
		return l;

	}

	/**
	 * An empty target falls back to id, so the contribution named id also receives the
	 * contributions addressed to its own id. createToolBar does the same but passes true, so mode
	 * 2 items open sub items.
	 */
	public void createMenu(String id, String target, String[] exclude, String[] context, ItemListener listener) {
		if (Utils.isEmpty(target))
			target = id;
		notifyItems(collectItems(Utils.cast(get(id), Contribution.class), target), exclude, context, listener, false);
	}

	public void createToolBar(String id, String target, String[] exclude, String[] context, ItemListener listener) {
		if (Utils.isEmpty(target))
			target = id;
		notifyItems(collectItems(Utils.cast(get(id), Contribution.class), target), exclude, context, listener, true);
	}

	/**
	 * Starts from the item children of command, or from an empty list when command is null. Every
	 * contribution targeting target then inserts its own item children, and later contributions
	 * see the items added by earlier ones.
	 */
	private List<ICommand.AbstractItem> collectItems(ICell command, String target) {

		List<ICommand.AbstractItem> items = new ArrayList<>();

		if (command != null)
			items.addAll(command.getChildren(ICommand.AbstractItem.class));

		for (Contribution c : getContributions(target)) {
			int index = -1;
			String position = c.getPosition();
			// Trace with items a, b, sep, c and position "endof=a": a sets index to 1, b is
			// skipped, and sep sets index to 2, so the new items go between b and sep. With no
			// later separator, index stays just after a; an unknown name leaves index at -1.
			if (!Utils.isEmpty(position)) {
				position = position.replace("endof=", "");
				// insert behind the named item, up to the next separator
				for (ICommand.AbstractItem i : items) {
					if (index == -1) {
						if (position.equals(i.getName())) {
							index = items.indexOf(i) + 1;
							continue;
						}
					} else {
						if (i instanceof Separator) {
							index = items.indexOf(i);
							break;
						}
					}

				}
			}
			// An index of -1 appends the children in order; otherwise index++ keeps them in order
			// at the insertion point.
			for (ICommand.AbstractItem i : c.getChildren(ICommand.AbstractItem.class)) {
				if (index == -1)
					items.add(i);
				else
					items.add(index++, i);
			}
		}

		return items;
	}

	private void notifyItems(List<ICommand.AbstractItem> items, String[] tagsToExclude, String[] contextIds, ItemListener listener, boolean toolBar) {
		if (listener == null)
			return;
		// A null exclusion array turns off all tag, name and command id checks; disabled items are
		// skipped either way.
		Set<String> tl = tagsToExclude != null ? new HashSet<>(Arrays.asList(tagsToExclude)) : null;

		next: for (ICommand.AbstractItem e : items) {
			if (!e.isEnabled())
				continue;
			if (tl != null) {
				// An element is left out when any of its tags, its name, or, for Item and Dynamic,
				// its command id is in the exclusion set.
				for (String t : e.getTagArray()) {
					if (tl.contains(t))
						continue next;
				}
				if (tl.contains(e.getName()))
					continue next;
				if (e instanceof Item && tl.contains(((Item) e).getCommandId()))
					continue next;
				if (e instanceof Dynamic && tl.contains(((Dynamic) e).getCommandId()))
					continue next;

			}

			if (e instanceof Item) {
				// Uses the first binding in the given contexts with the same command id and both
				// parameters; its sequence becomes the accelerator, or null when nothing matches.
				Binding binding = getBinding(contextIds, ((Item) e).getCommandId(), ((Item) e).getParameter0(), ((Item) e).getParameter1());

				listener.createItem(e.getId()
						, e.getLabel()
						, e.hasDefaultIconId() ? null : e.getIconId()
						, ITooltipProvider.providerTooltipMessage(I18n.General_Command, e)
						, ((Item) e).getMode()
						, ((Item) e).getCommandId()
						, ((Item) e).getParameter0()
						, ((Item) e).getParameter1()
						, binding != null ? binding.getSequence() : null);
				// on tool bars, items of mode 2 carry their own sub items
				if (toolBar && ((Item) e).getMode() == 2) {
					// Sub items get the same exclusions and contexts but toolBar false, so deeper
					// mode 2 items open no further level; leaveMenu then closes the group.
					notifyItems(collectItems(e, e.getId()), tagsToExclude, contextIds, listener, false);
					listener.leaveMenu(e.getId());
				}
			} else if (e instanceof Dynamic) {
				listener.createDynamics(e.getId(), ((Dynamic) e).getCommandId());
			} else if (e instanceof Separator) {
				listener.createSeparator(e.getId());
			} else if (e instanceof Menu) {
				// Each menu opens a level that the listener must hold until the matching
				// leaveMenu. Contributions that target this menu's id are merged into it.
				listener.createMenu(e.getId(), e.getLabel(), e.hasDefaultIconId() ? null : e.getIconId(), e.getDescription());
				notifyItems(collectItems(e, e.getId()), tagsToExclude, contextIds, listener, false);
				listener.leaveMenu(e.getId());
			}
		}

	}

	public static interface ItemListener {

		public void createSeparator(String id);

		public void createItem(String id, String label, String iconId, String toolTip, int style, String commandId, String commandParameter0, String commandParameter1, String accelerator);

		public void createDynamics(String id, String commandId);

		public void createMenu(String id, String label, String iconId, String description);

		public void leaveMenu(String id);

	}

	public void syncCommand(String id, CommandSyncListener listener) {
		// Looks the id up in Elements.commands, not through this object's get. Nothing is reported
		// when the cell is not a Definition or the listener is null.
		Definition definition = Utils.cast(Elements.commands.get(id), Definition.class);
		if (definition != null && listener != null) {
			listener.handle(definition.getId(), definition.getLabel(), definition.getDescription(), definition.hasDefaultIconId() ? null : definition.getIconId());
		}
	}

	public static interface CommandSyncListener {
		public void handle(String commandId, String label, String description, String iconId);
	}

	/**
	 * Collects, in getAll order, every Bindings cell whose context id equals contextId under
	 * Utils.equals.
	 */
	private List<Bindings> getBindings(String contextId) {
		List<Bindings> l = new ArrayList<>();

		for (ICommand c : getAll()) {
			if (c instanceof Bindings && Utils.equals(((Bindings) c).getContextId(), contextId))
				l.add((Bindings) c);
		}
		return l;
	}

	/**
	 * Contexts are tried in array order, so a binding in an earlier context wins over one in a
	 * later context. Within a context, the first matching child is returned.
	 */
	private Binding getBinding(String[] contextIds, String commandId, String parameter0, String parameter1) {
		if (contextIds == null)
			return null;
		for (String contextId : contextIds) {
			for (Bindings b : getBindings(contextId)) {
				for (Binding binding : b.getChildren(Binding.class)) {
					if (Utils.equals(binding.getCommandId(), commandId)
							&& Utils.equals(binding.getParameter0(), parameter0)
							&& Utils.equals(binding.getParameter1(), parameter1)) {
						return binding;
					}

				}
			}
		}
		return null;
	}

	/**
	 * Reports each Binding child of every Bindings cell of the context in getAll order; a null
	 * context or listener reports nothing.
	 */
	public void createBindings(String contextId, BindingListener listener) {
		if (contextId == null || listener == null)
			return;
		for (Bindings b : getBindings(contextId)) {
			for (Binding binding : b.getChildren(Binding.class)) {
				listener.handle(binding.getId(), binding.getSequence(), binding.getCommandId(), binding.getParameter0(), binding.getParameter1());
			}
		}
	}

	public static interface BindingListener {
		public void handle(String id, String sequence, String commandId, String parameter0, String parameter1);
	}

}
