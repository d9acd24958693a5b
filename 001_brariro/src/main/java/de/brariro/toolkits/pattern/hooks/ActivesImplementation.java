/*
 * Runs IExecutable and IEvaluable work on new threads, on one shared Timer, or on the calling
 * thread, and register installs it as the Actives implementation. A background run can open an IDE
 * progress message whose cancel callback passes the worker thread to Actives.destroy. watch runs
 * an executable only if the IExecution it returns is not finished within the given time. The two
 * timeout methods evaluate on a worker thread, wait a bounded time, return the shared result slot
 * (defaultReturn until the evaluation stores a value), and rethrow any error the evaluation
 * raised. runInMain and scheduled tasks marked main both lock this instance, so those executions
 * never overlap one another.
 */
package de.brariro.toolkits.pattern.hooks;

import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.ide.IIde;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IActive;
import de.brariro.toolkits.pattern.threading.ICancelable;
import de.brariro.toolkits.pattern.threading.IEvaluable;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.pattern.threading.IExecution;
import de.brariro.toolkits.pattern.threading.INamedExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.threading.IProgressStatus;
import de.brariro.toolkits.pattern.threading.Progress;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivesImplementation implements Actives.IActivesImplementation {
	/**
	 * One Timer means one background thread runs every scheduled task in turn, so a long task
	 * delays the tasks after it.
	 */
	Timer timer = new Timer();

	@Override
	public IActive create(String customType, IProgress progress, boolean managed, int suspend, int priority, List<IElement> elements) {
		return null;
	}

	@Override
	public void run(final IExecutable executable) {
		run(executable, null, false);
	}

	/*
	 * @Overridded
	 */
	@Override
	public void run(final IExecutable executable, final IProgress progress) {
		run(executable, progress, false);
	}

	/*
	 * @Overridded
	 */
	@Override
	public void run(final IExecutable executable, final IProgress progress, boolean progressMessage) {
		// One-element holder so the cancel callback, which is created before the thread exists,
		// can reach the thread assigned below.
		final Thread[] thread = new Thread[1];
		// A message is opened only when progressMessage is set and progress is an IProgressStatus;
		// otherwise message stays null and nothing is closed after the run.
		final IIde.IProgressMessage message = (progressMessage && progress instanceof IProgressStatus)
				? Ide.openProgress(((IProgressStatus) progress).getLabel(), (IProgressStatus) progress, 2 * 1000, canceled -> {
					if (canceled) {
						Actives.destroy(thread[0]);
					}
				}) : null;
		thread[0] = new Thread() {
			/*
			 * @Overridded
			 */
			public void run() {
				executable.execute(progress);
				if (message != null)
					message.close();
			}
		};
		if (executable instanceof INamedExecutable) {
			thread[0].setName(((INamedExecutable) executable).getLabel());
			int p = ((INamedExecutable) executable).getPriority();
			// Only the sign of the priority counts: 3 maps to MAX_PRIORITY, -1 to MIN_PRIORITY and
			// 0 to NORM_PRIORITY.
			thread[0].setPriority(p > 0 ? Thread.MAX_PRIORITY : (p < 0 ? Thread.MIN_PRIORITY : Thread.NORM_PRIORITY));
		} else {
			// Executables without a name always run at minimum priority.
			thread[0].setPriority(Thread.MIN_PRIORITY);
		}
		thread[0].start();
	}

	/*
	 * @Overridded
	 */
	@Override
	public synchronized void runInMain(final IExecutable executable, boolean sync) {
		// The sync flag is ignored; the work runs on the caller's thread while holding this
		// instance's lock, the same lock ScheduleTask takes for main tasks.
		executable.execute(null);
	}

	/*
	 * @Overridden
	 */
	@Override
	public ICancelable schedule(final IExecutable executable, int delay, int period) {
		ScheduleTask task = new ScheduleTask(executable, false);
		// Repeats with a fixed delay of period milliseconds between runs; Timer rejects a negative
		// delay, or a period of zero or below, with IllegalArgumentException.
		timer.schedule(task, delay, period);
		return task;
	}

	/*
	 * @Overridden
	 */
	@Override
	public ICancelable schedule(final IExecutable executable, int delay) {
		ScheduleTask task = new ScheduleTask(executable, false);
		timer.schedule(task, delay);
		return task;
	}

	/*
	 * @Overridden
	 */
	@Override
	public ICancelable scheduleInMain(final IExecutable executable, int delay, int period) {
		// Same as schedule, except that the task holds this instance's lock while it runs.
		ScheduleTask task = new ScheduleTask(executable, true);
		timer.schedule(task, delay, period);
		return task;
	}

	/*
	 * @Overridden
	 */
	@Override
	public ICancelable scheduleInMain(final IExecutable executable, int delay) {
		ScheduleTask task = new ScheduleTask(executable, true);
		timer.schedule(task, delay);
		return task;
	}

	/*
	 * @Overridded
	 */
	@Override
	public void sleep(int s) {
		try {
			// An interrupt ends the sleep early and is swallowed, leaving the thread's interrupt
			// status cleared.
			Thread.sleep(s);
		} catch (InterruptedException ex) {
		}
	}

	/*
	 * @Overridded
	 */
	@Override
	public IExecution watch(final IExecutable executable, int s) {
		final int wait = s;
		// The caller must call finish before the wait elapses to keep the executable from running;
		// finish and the watcher's wait lock this same object, so notify wakes the watcher.
		final IExecution finished = new IExecution() {
			public boolean finished = false, timeout = false;

			/*
			 * @Overridded
			 */
			public synchronized void finish() {
				finished = true;
				notify();
			}

			/*
			 * @Overridded
			 */
			@Override
			public boolean isFinished() {
				return finished;
			}

			/*
			 * @Overridded
			 */
			@Override
			public void timeout() {
				timeout = true;
			}

			/*
			 * @Overridded
			 */
			public boolean hasTimeout() {
				return timeout;
			}
		};
		Thread thread = new Thread() {

			/*
			 * @Overridded
			 */
			public void run() {
				synchronized (finished) {
					try {
						// A wait of 0 lasts until finish is called. If finish ran before this wait
						// began, its notify is lost and the full time passes, but the isFinished
						// check below still skips the executable.
						finished.wait(wait);
					} catch (InterruptedException ex) {
					}
					;
				}
				if (!finished.isFinished()) {
					finished.timeout();
					// The executable runs on the watcher thread with no progress, after the
					// timeout flag has been set.
					executable.execute(null);
				}
			}
		};
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();

		return finished;
	}

	/**
	 * @param evaluable
	 * @param ms
	 * @return the result or the result object
	 * @throws Throwable
	 */
	@Override
	public Object timeout(final IEvaluable evaluable, Object defaultReturn, int ms, final IProgressStatus progress) throws Throwable {
		final Object[] result = new Object[2];
		result[0] = defaultReturn;
		Thread thread = new Thread() {
			/*
			 * @Overridded
			 */
			public void run() {
				try {
					result[0] = evaluable.evaluate(progress);
				} catch (Throwable error) {
					result[1] = error;
				}
			}
		};
		try {

			thread.setPriority(Thread.NORM_PRIORITY);
			thread.start();
			// Joins for at most ms milliseconds (0 means until done); after that the worker keeps
			// running and this call returns whatever result[0] holds at that moment.
			thread.join(ms);
		} catch (Throwable error) {
		}
		// An error thrown by the evaluation is rethrown on the caller's thread.
		if (result[1] != null)
			throw (Throwable) result[1];
		return result[0];
	}

	/**
	 * @param evaluable
	 * @return the result or the result object
	 * @throws Throwable
	 */
	@Override
	public Object timeout(final IEvaluable evaluable, Object defaultReturn, final IProgressStatus progress) throws Throwable {
		int time = 0;
		final Object[] result = new Object[2];
		result[0] = defaultReturn;
		Thread thread = new Thread() {
			/*
			 * @Overridded
			 */
			public void run() {
				try {
					result[0] = evaluable.evaluate(progress);
				} catch (Throwable error) {
					result[1] = error;
				}
			}
		};
		try {
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			// Polls in 100 ms steps. With a progress timeout of 250, joins end near 100, 200 and
			// 300 ms; at 300 the count exceeds 250, so the wait stops after about 300 ms.
			int wait = 100;
			thread.join(wait);
			while (thread.isAlive()) {
				time += wait;
				if (time > progress.getTimeout())
					break;
				// Cancelling the progress also ends the wait, while the worker thread is left
				// running.
				if (progress.isCanceled())
					break;
				thread.join(wait);
			}
		} catch (Throwable error) {
		}
		if (result[1] != null)
			throw (Throwable) result[1];
		return result[0];
	}

	public static void register() {
		Hooks.set(Actives.IActivesImplementation.class, new ActivesImplementation());
	}

	class ScheduleTask extends TimerTask implements ICancelable {

		/**
		 * Created on the first run and reused by every later run of a repeating task.
		 */
		private IProgress progress;
		private IExecutable executable;
		private boolean main;

		public ScheduleTask(IExecutable executable, boolean main2) {
			this.executable = executable;
			this.main = main2;
		}

		/*
		 * @Overridded
		 */
		public boolean isCanceled() {
			// Reports false until the first run has created the progress.
			return progress != null ? progress.isCanceled() : false;
		}

		/*
		 * @Overridded
		 */
		@Override
		public boolean cancel() {
			return super.cancel();
		}

		/*
		 * @Overridded
		 */
		@Override
		public void run() {
			// The progress's cancel also cancels this TimerTask, so an executable can end its own
			// repetition by cancelling the progress it receives.
			if (progress == null)
				progress = new Progress() {
					/*
					 * @Overridded
					 */
					@Override
					public boolean cancel() {
						super.cancel();
						return ScheduleTask.this.cancel();
					}
				};
			try {
				if (main)
					synchronized (ActivesImplementation.this) {
						executable.execute(progress);
					}
				else
					executable.execute(progress);
			} catch (Throwable ex) {
				// Errors are logged here because an exception escaping a TimerTask ends the Timer
				// thread, and with it every other task scheduled on this Timer.
				SystemLog.error(ex);
			}
		}

	}
}
