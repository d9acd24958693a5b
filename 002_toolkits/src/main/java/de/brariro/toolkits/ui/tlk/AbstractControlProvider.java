/*
 * Provides the base for composite control providers, where each provider owns two lists of child
 * providers that run around its own work. The setters create the shared Context on first use, and
 * init passes this provider's Context to every child, so options, layout and containers set on the
 * parent reach them too. Each lifecycle call (fill, editorOpened, editorClosing, update, changed)
 * runs the before list, then the subclass hook, then the after list. The accessors return fixed
 * defaults while no Context exists.
 */
package de.brariro.toolkits.ui.tlk;

import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.ui.controller.source.PropertySource;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractControlProvider implements ITlkControlProvider {

	protected ITlkControlProvider.Context context;
	/**
	 * Set only at the end of fill from the fillThis result; once true, later fill calls skip the
	 * children but still call fillThis.
	 */
	protected boolean filled;

	/**
	 * insertBefore adds at index 0, so the provider inserted last runs first; add appends to
	 * after, so those run in insertion order.
	 */
	protected List<ITlkControlProvider> before = new ArrayList<>();
	protected List<ITlkControlProvider> after = new ArrayList<>();

	// ---- IControlProvider -----------------------------------------------------------------------------

	public String getLabel() {
		return "";
	}

	public String getDescription() {
		return null;
	}

	@Override
	public String getHelpContext() {
		// This provider has no help context of its own; the result is the first non-null one among
		// the children, with the before list searched first.
		for (ITlkControlProvider provider : before) {
			if (provider.getHelpContext() != null)
				return provider.getHelpContext();
		}
		for (ITlkControlProvider provider : after) {
			if (provider.getHelpContext() != null)
				return provider.getHelpContext();
		}
		return null;
	}

	@Override
	public void init(ITlkPart editor, TLK tlk, Object container) {
		// Reuses an existing Context, so hint prefix, options, cell class and layout set before
		// init survive; only editor, tlk and baseContainer are overwritten.
		if (context == null)
			context = new ITlkControlProvider.Context();
		context.editor = editor;
		context.tlk = tlk;
		// A container that is not an ITlkComposite clears baseContainer, so checkContainer stays
		// false unless a current container is set later.
		context.baseContainer = (container instanceof ITlkComposite) ? (ITlkComposite) container : null;
		
		for (ITlkControlProvider provider : before) {
			provider.init(context);
		}
		for (ITlkControlProvider provider : after) {
			provider.init(context);
		}
	}
	
	@Override
	public void init(Context context) {
		// Adopts the caller's Context and drops any settings made on this instance's own Context
		// before.
		this.context = context;
		for (ITlkControlProvider provider : before) {
			provider.init(context);
		}
		for (ITlkControlProvider provider : after) {
			provider.init(context);
		}

	}

	public void setHintPrefix(String hintPrefix) {
		if (context == null)
			context = new ITlkControlProvider.Context();
		this.context.hintPrefix = hintPrefix;
	}

	public void setOption(String key, Object value) {
		if (context == null)
			context = new ITlkControlProvider.Context();
		this.context.options.put(key, value);
	}

	public void setCellClass(Class<? extends ICell> clazz) {
		if (context == null)
			context = new ITlkControlProvider.Context();
		this.context.clazz = clazz;
	}

	@Override
	public void setLayout(Object layout, Object layoutData) {
		if (context == null)
			context = new ITlkControlProvider.Context();
		this.context.layout = layout;
		this.context.layoutData = layoutData;

	}

	@Override
	public void setContainer(Object container) {
		if (context == null)
			context = new ITlkControlProvider.Context();
		this.context.currentContainer = (container instanceof ITlkComposite) ? (ITlkComposite) container : null;
	}

	public void setSourceType(Class source) {
		if (context == null)
			context = new ITlkControlProvider.Context();
		this.context.source = source;
	}

	/**
	 * Providers that are not ITlkControlProvider are ignored without error; returning this allows
	 * chained calls.
	 */
	public IControlProvider insertBefore(IControlProvider provider) {
		if (provider instanceof ITlkControlProvider)
			before.add(0, (ITlkControlProvider) provider);
		return this;
	}

	public IControlProvider add(IControlProvider provider) {
		if (provider instanceof ITlkControlProvider)
			after.add((ITlkControlProvider) provider);
		return this;
	}

	protected abstract boolean fillThis();

	@Override
	public final void fill() {
		try {
			for (ITlkControlProvider provider : before) {
				// filled still holds the result of the previous fill, so children fill again only
				// while an earlier fillThis returned false; children without a container are
				// skipped.
				if (!filled()) {
					if (provider.checkContainer())
						provider.fill();
				}
			}
			// fillThis runs on every call, even after an earlier call has already completed the
			// fill.
			boolean b = fillThis();
			for (ITlkControlProvider provider : after) {
				if (!filled()) {
					if (provider.checkContainer())
						provider.fill();
				}
			}
			filled = b;
		} catch (Throwable e) {
			SystemLog.log(e);
		}
	}

	private boolean filled() {
		return filled;
	};

	protected void openThis() {

	};

	@Override
	public final void editorOpened() {
		for (ITlkControlProvider provider : before) {
			provider.editorOpened();
		}
		openThis();
		for (ITlkControlProvider provider : after) {
			provider.editorOpened();
		}
	};

	protected void closingThis(boolean canceled) {

	};

	@Override
	public final void editorClosing(boolean canceled) {
		for (ITlkControlProvider provider : before) {
			provider.editorClosing(canceled);
		}
		closingThis(canceled);
		for (ITlkControlProvider provider : after) {
			provider.editorClosing(canceled);
		}
	}

	@Override
	public final void update(Object parent) {
		for (ITlkControlProvider provider : before) {
			provider.update(parent);
		}
		updateThis(parent);
		for (ITlkControlProvider provider : after) {
			provider.update(parent);
		}
	};

	protected void updateThis(Object parent) {

	};

	@Override
	public final void changed(Object ins, boolean undoable) {
		for (ITlkControlProvider provider : before) {
			provider.changed(ins, undoable);
		}
		changedThis(ins, undoable);
		for (ITlkControlProvider provider : after) {
			provider.changed(ins, undoable);
		}
	};

	protected void changedThis(Object ins, boolean undoable) {

	};

	@Override
	public boolean checkContainer() {
		return context != null ? (context.currentContainer != null || context.baseContainer != null) : false;
	}

	public ITlkComposite container() {
		// The current container takes precedence over the base container.
		return context != null ? (context.currentContainer != null ? context.currentContainer : context.baseContainer) : null;
	}

	public String hintPrefix() {
		return context != null ? (context.hintPrefix) : "";
	}

	public Class<? extends ICell> clazz() {
		return context != null ? context.clazz : ICell.class;
	}

	public Object layout() {
		return context != null ? context.layout : 1;
	}

	public Object layoutData() {
		return context != null ? context.layoutData : null;
	}

	public int cols() {
		// For example, layoutData 3 yields 3 columns, while null or any non-Integer layoutData
		// yields 1.
		return (int) ((context != null && context.layoutData instanceof Integer) ? context.layoutData : 1);
	}

	public Object options(String key) {
		return context != null ? context.options.get(key) : null;
	}

	public ITlkPart editor() {
		return context != null ? context.editor : null;
	}

	public TLK tlk() {
		return context != null ? context.tlk : null;
	}

	public boolean hasField(String field) {
		try {
			// getField finds public fields only, including inherited ones, on the cell class, or
			// on ICell when no Context exists.
			clazz().getField(field);
			return true;
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		}
		return false;
	}

	// --- ICommandHandler ---------------------------------------------------------------------------------

	@Override
	public Object command(String id, Object source, int caller, Object parameter) {
		// override this to handle a command
		return null;
	}

	public void setFocus(boolean refresh) {
		// override this
	}

	public Object source(String name) {
		// With no source type, or with Field as the source type, the result is the public Field of
		// the cell class, or the plain name if that field is missing or access is denied.
		if (context == null || context.source == null || context.source.equals(Field.class)) {
			try {
				return clazz().getField(name);
			} catch (SecurityException e) {
				return name;
			} catch (NoSuchFieldException e) {
				return name;
			}
		}
		// PropertySource wraps the name; any other source type returns the name unchanged.
		if (context.source.equals(PropertySource.class)) {
			return new PropertySource(name);
		}
		return name;
	}

}
