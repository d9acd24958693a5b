/*
 * Adaptor contract plus progress objects that can pause a run. PortProgress keeps the paused flag
 * and notifies a change listener on each change. PartialPortProgress wraps a PortProgress, which
 * its reference must be, and forwards its pause and continue calls to it. Port states arrive
 * through entered, which pauses when a state bit matches a bit in the flags given at construction.
 */
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.producer.ICellProducer;
import de.brariro.toolkits.pattern.threading.IExecutable;

public interface ICellAdaptor extends ICellProducer  {

	static public class PortProgress extends ICellProducer.ProducerProgress implements IPortListener {
	
		
		public static final int START_PAUSED = 0x1;
	
		
		private boolean paused;
		private int flags;
		private IExecutable changeListener;
	
		public PortProgress(String label, IFlushListener listener,IExecutable changeListener,  int flags) {
			super(label,listener);
			this.changeListener = changeListener;
			this.flags = flags;
			// START_PAUSED only sets the initial state; it is a different bit from the state bits.
			this.paused = (flags&START_PAUSED)!=0;;
		}
		
		@Override
		public boolean isPaused() {
			return paused;
		}
		
		@Override
		public void entered(int state) {
			// Example: with flags 0x11 (STATE_OPEN plus START_PAUSED), entered(0x10) pauses and
			// notifies, while entered(0x20) returns without notifying.
			if ((flags & IPortListener.STATE_OPEN) != 0 && (state & IPortListener.STATE_OPEN) != 0) {
				paused = true;
			} else if ((flags & IPortListener.STATE_INIT) != 0 && (state & IPortListener.STATE_INIT) != 0) {
				paused = true;
			} else
				return;
			if (changeListener != null) {
				changeListener.execute (this);
			}
		}
		
		
		@Override
		public void pause() {
			paused = true;
			if (changeListener != null) {
				changeListener.execute (this);
			}

		}
		
		@Override
		public void continuee() {
			paused = false;
			if (changeListener != null) {
				changeListener.execute (this);
			}

		}

	}

	static public class PartialPortProgress extends ICellProducer.PartialProducerProgress implements IPortListener {
	
		private int flags;

		public PartialPortProgress(PortProgress progress, double partialPercent, int flags) {
			super(progress,partialPercent);
			this.flags = flags;
		}
		
		@Override
		public void flushed(ICellProducer producer, ICover root, int type) {
			((PortProgress)getReference()).flushed(producer, root, type);
		}
		
		@Override
		public boolean isPaused() {
			return ((PortProgress)getReference()).isPaused();
		}
		
		@Override
		public void pause() {
			((PortProgress)getReference()).pause();
		}
		
		
		@Override
		public void entered(int state) {
			// Its own flags may pause the parent first, and then the parent applies its own flags,
			// so the listener can be notified twice for one state.
			if ((flags & IPortListener.STATE_OPEN) != 0 && (state & IPortListener.STATE_OPEN) != 0) {
				pause();
			} else if ((flags & IPortListener.STATE_INIT) != 0 && (state & IPortListener.STATE_INIT) != 0) {
				pause();
			} 
			((PortProgress)getReference()).entered(state);
		}
		
		@Override
		public void continuee() {
			((PortProgress)getReference()).continuee();

		}

	}

	
	interface IPortListener {

		/**
		 * Bits passed to entered; they are distinct from START_PAUSED, so both kinds fit in one
		 * flags value.
		 */
		public static final int STATE_OPEN = 0x10;
		public static final int STATE_INIT = 0x20;
		
		public boolean isPaused();
		public void pause();
		public void continuee();
		public void entered(int i);

	}
	
}
