/*
 * Plot item in the tree that mirrors a samples source and a paint style to the client. setSamples
 * caches the source's release, start, end, count and id, and resends them when the source or its
 * release changes. getAxis uses a lazily created local chart axis for diagram type 8. Otherwise it
 * looks up the nearest ancestor's domain axis map, keyed by the domain class of the cached start.
 * The combinability checks compare diagram types and axes.
 */
package de.brariro.impulse.paint.control.html;

import de.brariro.impulse.axis.Axes;
import de.brariro.impulse.axis.ChartDomainAxis;
import de.brariro.impulse.axis.IDomainAxis;
import de.brariro.impulse.domain.DomainValue;
import de.brariro.impulse.domain.PixelBase;
import de.brariro.impulse.paint.IPaintStyle;
import de.brariro.impulse.paint.IPlotItem;
import de.brariro.impulse.paint.ITreeItem;
import de.brariro.impulse.paint.plan.PaintStyle;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesDisplayInformation;
import de.brariro.toolkits.core.Utils;

import java.util.Map;

public class PlotItem extends TreeItem implements IPlotItem, ISamplesDisplayInformation {

	/**
	 * Held as Object and cast back in getSamples.
	 */
	private Object samples;
	/**
	 * Release seen at the last send; a different release on the same source triggers a resend.
	 */
	private int release;
	private String id;
	private DomainValue start;
	private DomainValue end;
	private int count;

	PaintStyle paintStyle = new PaintStyle();
	public IDomainAxis localAxis;

	public PlotItem(PlotTree plotTree, int style) {
		super(plotTree, style);
	}

	public PlotItem(TreeItem parent, int style) {
		super(parent, style);
	}

	@Override
	public void dispose() {
		paintStyle = null;
		super.dispose();
	}

	public String getId() {
		return id;
	}

	public IReadableSamples getSamples() {
		return (IReadableSamples) samples;
	}

	public String getLabel() {
		return getText();
	}

	public String getIconId() {
		return null;
	}

	public int getSamplesRelease() {
		return release;
	}

	public boolean setSamples(IReadableSamples samples) {
		// The first branch handles a new non-null source: it replaces the cache and sends. The
		// second handles the same source with a changed release: it refreshes the cache and sends.
		// The third handles null: it clears everything and sends zeros with an empty base, but
		// returns false. The same source with an unchanged release sends nothing.
		if (this.samples != samples && samples != null) {
			this.samples = samples;
			release = samples.getRelease();
			start = samples.getStart();
			end = samples.getEnd();
			count = samples.getCount();
			id = samples.getId();

			// Sends release, start base, start units, end units, count and id; the end base is not
			// sent.
			chSend("Samples", release, start.base, start.units, end.units, count, id);
			return true;
		} else if (samples != null && release != samples.getRelease()) {
			if (samples != null) {
				release = samples.getRelease();
				start = samples.getStart();
				end = samples.getEnd();
				count = samples.getCount();
				id = samples.getId();
			}
			chSend("Samples", release, start.base, start.units, end.units, count, id);
			return true;
		} else if (samples == null) {
			this.samples = null;
			release = 0;
			start = null;
			end = null;
			count = 0;
			id = null;
			chSend("Samples", 0, "", 0, 0, 0, id);
		}

		return false;
	}

	@Override
	public PaintStyle getPaintStyle() {
		return paintStyle;
	}

	public boolean setPaintStyle(IPaintStyle paintStyle, boolean force) {
		// With force set, the style is stored and sent even when it is equal to the current one.
		if (Utils.equals(this.paintStyle, paintStyle) && !force)
			return false;
		// The cast requires a PaintStyle, so any other IPaintStyle implementation throws
		// ClassCastException here.
		this.paintStyle = (PaintStyle) paintStyle;
		chSend("PaintStyle", paintStyle, paintStyle);
		return true;
	}

	@Override
	public int getValueColumnFormat() {
		// These getters return fixed defaults (-1, 0 or false) once dispose has cleared the style.
		return paintStyle != null ? paintStyle.getValueColumnFormat() : -1;
	}

	@Override
	public int getDiagramType() {
		return paintStyle != null ? paintStyle.diagramType : 0;
	}

	@Override
	public int getValueDiagramFormat() {
		return paintStyle != null ? paintStyle.format : -1;
	}

	@Override
	public int getPaintStyleMods() {
		return paintStyle != null ? paintStyle.getMods() : 0;
	}

	@Override
	public boolean hasPaintStyleMod(int modifier) {
		return paintStyle != null ? paintStyle.hasMod(modifier) : false;
	}

	@Override
	public boolean isCombinable() {
		// Combinable on its own only when its diagram type allows it and the item carries no
		// domain axis map of its own.
		if (paintStyle != null //
				&& ITreeItem.isCombinable(paintStyle.diagramType) //
				&& domainAxisMap == null)
			return true;
		return false;
	}

	@Override
	public boolean isCombinable(ITreeItem item) {
		// Two items combine when both are plot items with styles of the same diagram type that
		// share an axis. Any two chart axes count as shared, so two type 8 items, each with its
		// own local axis, still combine.
		if (item instanceof PlotItem //
				&& ((PlotItem) item).getPaintStyle() != null //
				&& paintStyle != null //
				&& ((PlotItem) item).getPaintStyle().diagramType == paintStyle.diagramType //
				&& (getAxis() == item.getAxis() //
						|| (getAxis() instanceof ChartDomainAxis && item.getAxis() instanceof ChartDomainAxis)))
			return true;
		return false;
	}

	@Override
	public IDomainAxis getAxis() {
		// Result when no ancestor map holds the domain class.
		IDomainAxis axis = Axes.unknownAxis;
		// diagram type 8 uses a local chart axis
		if (this.getPaintStyle() != null && this.getPaintStyle().diagramType == 8) {
			// Created once with 0 and a pixel base, then reused on later calls.
			if (localAxis == null) {
				localAxis = new ChartDomainAxis(0, PixelBase.px);
			}
			return localAxis;
		}
		String domainClass = getDomainClass();
		TreeItem item = this;
		// Walks up from this item to the nearest item that has a map. Only that map is consulted,
		// and no further ancestors.
		while (item != null && item.domainAxisMap == null) {
			item = item.getParentItem();
		}
		if (item != null) {
			Map<String, IDomainAxis> map = item.getDomainAxisMap();
			if (map.containsKey(domainClass)) {
				axis = map.get(domainClass);
			}
		}
		return axis;
	}

	@Override
	public boolean hasLocalAxis() {
		if (this.getPaintStyle() != null && this.getPaintStyle().diagramType == 8) {
			return true;
		}
		return false;
	}

	public String getDomainClass() {
		// Null unless the inherited domainAxis flag is set and a samples source has supplied a
		// start.
		return domainAxis && start != null ? start.base.getClazz() : null;
	}

}
