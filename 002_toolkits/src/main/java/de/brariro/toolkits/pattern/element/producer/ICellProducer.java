package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.threading.PartialProgress;
import de.brariro.toolkits.pattern.threading.Progress;

/**
 * A producer creates cells into a new cover or below a given base cell.
 */
public interface ICellProducer {

	/**
	 * Produces a new cover.
	 * 
	 * @param progress the progress, may be null
	 * @return the cover or null
	 */
	public ICover run(IProgress progress);

	/**
	 * Produces cells for the base cell.
	 * 
	 * @param progress the progress, may be null
	 * @param base the cell to produce into, or null for a new cover
	 * @param insertMode how produced cells go to the base
	 * @return the cover or null
	 */
	public ICover run(IProgress progress, ICell base, int insertMode);

	/**
	 * @return the root cell of the produced cells
	 */
	public ICell getRoot();

	/**
	 * @return the base cell the cells are produced into
	 */
	public ICell getBase();

	/**
	 * Told when a producer has flushed a part of its cover while still running.
	 */
	public interface IFlushListener {

		/**
		 * @param producer the running producer
		 * @param cover the partial cover
		 * @param type the flush count or kind, handed on to element loading listeners
		 */
		public void flushed(ICellProducer producer, ICover cover, int type);
	}

	/**
	 * Progress of a producer run that hands flushes to its listener.
	 */
	public static class ProducerProgress extends Progress implements IFlushListener {

		private IFlushListener listener;

		public ProducerProgress(String label, IFlushListener listener) {
			super(label);
			this.listener = listener;
		}

		@Override
		public void flushed(ICellProducer producer, ICover cover, int type) {
			// The listener may be null; flushes are then dropped.
			if (listener != null)
				listener.flushed(producer, cover, type);
		}
	}

	/**
	 * Progress for a share of a producer run; flushes go to the referenced producer progress.
	 */
	public static class PartialProducerProgress extends PartialProgress implements IFlushListener {

		public PartialProducerProgress(ProducerProgress progress, double part) {
			// PartialProgress takes the share as a float, so the double is narrowed here.
			super(progress, (float) part);
		}

		/**
		 * Flushes of a partial run reach the listener of the whole run; the cast holds because the
		 * constructor accepts only a ProducerProgress.
		 */
		@Override
		public void flushed(ICellProducer producer, ICover cover, int type) {
			((ProducerProgress) getReference()).flushed(producer, cover, type);
		}
	}
}
