/*
 * Acts as a paint tree row that holds a readable samples source and a paint style, and reports
 * changes to either through chSend messages. setSamples caches the source's release, start, end,
 * count and id, so a later call can tell a new release from an unchanged one. The diagram type,
 * format and mod getters read the paint style and fall back to defaults once dispose has set it to
 * null. getDomainAxis looks up the axis for the samples' domain class through the inherited
 * axisItem, and isCombinable compares those axes across rows.
 */
package de.brariro.impulse.painttree.control.html;

import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.ITlkPaintTreeRow;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.plan.SimplePaintStyle;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamplesDisplayInformation;
import de.brariro.impulse.samples.axis.Axes;
import de.brariro.impulse.samples.axis.ChartDomainAxis;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.toolkits.core.Utils;

public class TlkPaintTreeSamples extends TlkPaintTreeRow implements ITlkPaintTreeSamples, ISamplesDisplayInformation
{

	private IReadableSamples samples;
	/**
	 * Snapshot taken at setSamples time; release is compared with the source's current release to
	 * detect that the same source has new data.
	 */
	private long release;
	private String id;

	private DomainLongValue start;
	private DomainLongValue end;
	private int count;

	public TlkPaintTreeSamples(TlkPaintTree tree, int id)
	{
		super( tree, id );

	}

	public TlkPaintTreeSamples(TlkPaintTreeRow row, int id)
	{
		super( row, id );

	}

	/**
	 * Starts as a fresh SimplePaintStyle so the style getters have values before setPaintStyle is
	 * called; dispose nulls it, after which the getters return their defaults.
	 */
	SimplePaintStyle paintStyle = new SimplePaintStyle();

	@Override
	public void dispose()
	{
		paintStyle = null;
		super.dispose();
	}

	@Override
	public String getId()
	{
		return id;
	}

	public IReadableSamples getSamples()
	{
		return samples;
	}

	public String getSamplesUri()
	{
		return samples != null ? samples.getId() : null;
	}

	public String getLabel()
	{
		return getText();
	}

	public String getIconId()
	{
		return null;
	}

	public long getSamplesRelease()
	{
		return release;
	}

	/**
	 * Handles three cases: a different non-null source replaces the cache and sends it; the same
	 * source with a changed release sends again; null clears the cache. It returns true only in
	 * the first two cases.
	 */
	public boolean setSamples(IReadableSamples newSamples)
	{
		if (samples != newSamples && newSamples != null)
		{
			samples = newSamples;
			release = samples.getRelease();
			start = samples.getStart();
			end = samples.getEnd();
			count = samples.getCount();
			id = newSamples.getId();
			chSend( "Samples", release, start, end, count, id );
			return true;
		}
		else if (newSamples != null && release != newSamples.getRelease())
		{
			if (newSamples != null)
			{
				release = samples.getRelease();
				start = samples.getStart();
				end = samples.getEnd();
				count = samples.getCount();
				id = newSamples.getId();
			}
			chSend( "Samples", release, start, end, count, id );
			return true;
		}
		else if (newSamples == null)
		{
			// The null case still sends a "Samples" message but returns false.
			samples = null;
			release = 0;
			start = null;
			end = null;
			count = 0;
			id = null;
			chSend( "Samples", 0, "", 0, 0, 0, id );
		}
		return false;
	}

	@Override
	public ITlkPaintTree.PaintStyle getPaintStyle()
	{
		return paintStyle;
	}

	public boolean setPaintStyle(ITlkPaintTree.PaintStyle style)
	{
		// The cast below throws ClassCastException for any PaintStyle that is not a
		// SimplePaintStyle.
		if (!Utils.equals( paintStyle, style ))
		{
			paintStyle = (SimplePaintStyle) style;
			chSend( "PaintStyle", style );
			return true;
		}
		return false;
	}

	@Override
	public String getValueColumnFormat()
	{
		return paintStyle != null ? paintStyle.getValueColumnFormat() : ISample.FORMAT_DEFAULT;
	}

	@Override
	public int getDiagramType()
	{

		return paintStyle != null ? paintStyle.diagramType : 0;
	}

	@Override
	public String getValueDiagramFormat()
	{

		return paintStyle != null ? paintStyle.valueFormat : ISample.FORMAT_DEFAULT;
	}

	@Override
	public int getPaintStyleMods()
	{
		return paintStyle != null ? paintStyle.getMods() : 0;
	}

	@Override
	public boolean hasPaintStyleMod(int mod)
	{
		return paintStyle != null ? paintStyle.hasMod( mod ) : false;
	}

	@Override
	public boolean isCombinable()
	{
		// Whether a row can combine depends only on its diagram type, as decided by
		// ITlkPaintTreeRow.isCombinable.
		return paintStyle != null && ITlkPaintTreeRow.isCombinable( paintStyle.diagramType );
	}

	@Override
	public boolean isCombinable(ITlkPaintTreeRow row2)
	{
		// Two rows combine only when both are samples rows with styles, their diagram types match,
		// and their domain axes are the same instance or both ChartDomainAxis.
		return row2 instanceof TlkPaintTreeSamples && ((TlkPaintTreeSamples) row2).getPaintStyle() != null && paintStyle != null && ((TlkPaintTreeSamples) row2).getPaintStyle().getType() == paintStyle.diagramType
				&& (getDomainAxis() == row2.getDomainAxis() || getDomainAxis() instanceof ChartDomainAxis && row2.getDomainAxis() instanceof ChartDomainAxis);
	}

	@Override
	public IDomainAxis getDomainAxis()
	{
		// diagram type 8 has no domain axis of its own
		if (getDiagramType() == 8) return Axes.unknownAxis;
		// A null samples source passes a null domain class, and a missing axisItem or axis falls
		// back to Axes.unknownAxis.
		String domainClass = samples != null ? samples.getDomainClass() : null;
		IDomainAxis axis = axisItem != null ? axisItem.getDomainAxis( domainClass ) : null;
		return axis != null ? axis : Axes.unknownAxis;
	}
}
