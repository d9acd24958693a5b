/*
 * Static front for threading that resolves an IActivesImplementation through Hooks when first
 * needed, caches it in implementation and forwards each call to it. With no implementation, void
 * methods do nothing and the others return null. Several overloads only fill in defaults, such as
 * daemon false for create, or a null progress and null default for timeout. runFinally adds a
 * debounce of its own: a map of deadlines checked by a main-thread poll scheduled with 100 for
 * both timing arguments. The poll runs each task once its deadline has passed and then drops it
 * from the map.
 */
package de.brariro.toolkits.pattern.threading;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.hooks.Hooks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("javadoc")
public class Actives {

  /**
   * Contract resolved through Hooks.get. The static methods below delegate to it, apart from the
   * noted overloads.
   */
  public interface IActivesImplementation {

    public static int SYNCMODE_NONE = 0;
    public static int SYNCMODE_STRICT = 1;
    public static int SYNCMODE_COOPERATIVE = 2;

    /**
     * RUNMODE_CONTINUOUSLY makes AbstractActive.execute keep polling for work instead of returning
     * when the queue is empty.
     */
    public static int RUNMODE_NORMAL = 0;
    public static int RUNMODE_CONTINUOUSLY = 1;


    IActive create(String name, IProgress progress, boolean daemon, int runMode, int syncMode, List<IElement> synchronize);

    void run(IExecutable action);

    void run(IExecutable action, IProgress progress);

    void run(IExecutable action, IProgress progress, boolean reuseProgress);

    ICancelable schedule(IExecutable action, int millies, int delay);

    ICancelable schedule(IExecutable action, int millies);

    void runInMain(IExecutable action, boolean sync);

    ICancelable scheduleInMain(IExecutable action, int millies, int delay);

    ICancelable scheduleInMain(IExecutable action, int millies);
    
    void sleep(int millies);

    IExecution watch(IExecutable action, int millies);

    Object timeout(IEvaluable action, Object def, int millies, IProgressStatus progress) throws Throwable;

    Object timeout(IEvaluable action, Object def, IProgressStatus progress) throws Throwable;

  }
  
  /**
   * Package-visible so DelayedMainCall can call sleep on it directly from its worker.
   */
  static IActivesImplementation implementation;

  public static IActive create(String name, IProgress progress, int runMode, int syncMode, List<IElement> synchronize) {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    // The facade always requests a non-daemon active.
    if (implementation != null)
      return implementation.create(name, progress, false, runMode, syncMode, synchronize);
    return null;
  }

  public static void run(IExecutable action) {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      implementation.run(action);
  }

  /**
   * An IProgressStatus can be passed where the implementation takes an IProgress, because it
   * extends that interface.
   */
  public static void run(IExecutable action, IProgressStatus progress) {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      implementation.run(action, progress);
  }

  public static void run(IExecutable action, IProgressStatus progress, boolean reuseProgress) {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      implementation.run(action, progress, reuseProgress);
  }

  public static void runInMain(IExecutable action) {
    runInMain(action, false);
  }

  /**
   * Waits off the main thread: a background task sleeps millies, then queues action on the main
   * thread without waiting, so the caller returns at once.
   */
  public static void runInMain(IExecutable action, int millies) {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      implementation.run(new IExecutable() {
        @Override
        public void execute(IProgress progress) {
          // implementation was non-null when this task was queued, since the outer check had
          // passed.
          implementation.sleep(millies);
          implementation.runInMain(action, false);
        }
      });
  }

  public static void runInMain(IExecutable action, boolean sync) {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      implementation.runInMain(action, sync);
  }

  /**
   * Created by the first runFinally, which also starts the poll. It is keyed by the task, so each
   * task has only one pending deadline.
   */
  private static Map<IExecutable,FinalEvent> finalEvents ;
  
  /**
   * A pending task together with the absolute Utils.millies() time after which the poll runs it.
   */
  private static class FinalEvent {
   
    IExecutable executable;
    long time;

    
  }
  
  /**
   * Debounces a task by setting its deadline to now plus millies on each call. Example:
   * runFinally(t, 500) at 0 and again at 300 moves the deadline to 800, so t runs once, at the
   * first poll after 800.
   */
  public static void runFinally(IExecutable executable, int millies) {
    if (finalEvents==null) {
    finalEvents = new HashMap<IExecutable,FinalEvent>();
    scheduleInMain(progress->{
      long now = Utils.millies();
      List<FinalEvent> list = new ArrayList<>();
      // The poll works on a copy, so the tasks run without the map's lock being held.
      synchronized (finalEvents) {
        list.addAll(finalEvents.values());
      }
      Iterator<FinalEvent> iter = list.iterator();
      while (iter.hasNext()) {
        FinalEvent e = iter.next();
        if (e.time<now) {
          try {
            // Due tasks get a null progress, and their throwables are swallowed so one failure
            // does not stop the others.
            e.executable.execute(null);
          } catch (Throwable e1) {
          }
          
        } else {
          // Tasks not yet due are dropped from the copy, which leaves only the tasks just run for
          // removal below.
          iter.remove();
        }
      }
      synchronized (finalEvents) {
        for (FinalEvent e:list) {
          finalEvents.remove(e.executable);
        }
      }
      
    },100,100);
    }
    synchronized (finalEvents) {
      FinalEvent e = null;
      // A repeated call reuses the existing entry, so only its deadline moves.
      if (!finalEvents.containsKey(executable)) 
        finalEvents.put(executable,e=new FinalEvent());
      else e = finalEvents.get(executable);
      e.executable=executable;
      e.time=Utils.millies()+millies;
    }
    
  }

  /**
   * Cancels a pending runFinally task; it does nothing before the first runFinally or for a task
   * that is not pending.
   */
  public static void resetFinally(IExecutable executable) {
    if (finalEvents==null) return;
    synchronized (finalEvents) {
      finalEvents.remove(executable);
    }
  }
  /**
   * Returns null when no implementation is found.
   */
  public static ICancelable schedule(IExecutable action, int millies, int delay) {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      return implementation.schedule(action, millies, delay);
    return null;
  }

  public static ICancelable schedule(IExecutable action, int millies) {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      return implementation.schedule(action, millies);
    return null;
  }

  public static ICancelable scheduleInMain(IExecutable action, int millies, int delay) {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      return implementation.scheduleInMain(action, millies, delay);
    return null;
  }

  public static ICancelable scheduleInMain(IExecutable action, int millies) {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      return implementation.scheduleInMain(action, millies);
    return null;
  }

  public static void sleep(int millies) {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      implementation.sleep(millies);
  }

  public static IExecution watch(IExecutable action, int millies) {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      return implementation.watch(action, millies);
    return null;
  }

  /**
   * Uses null as the default result and passes no progress.
   */
  public static Object timeout(IEvaluable action, int millies) throws Throwable {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      return implementation.timeout(action, null, millies, null);
    return null;
  }

  public static Object timeout(IEvaluable action, Object def, int millies) throws Throwable {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      return implementation.timeout(action, def, millies, null);
    return null;
  }

  public static Object timeout(IEvaluable action, Object def, int millies, IProgressStatus progress) throws Throwable {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      return implementation.timeout(action, def, millies, progress);
    return null;
  }

  public static Object timeout(IEvaluable action, Object def, IProgressStatus progress) throws Throwable {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      return implementation.timeout(action, def, progress);
    return null;
  }
  
  /**
   * Same as the overload above, with the progress and default arguments in swapped order.
   */
  public static Object timeout(IEvaluable action, IProgressStatus progress,Object def) throws Throwable {
    if (implementation == null) implementation = Hooks.get(IActivesImplementation.class);
    if (implementation != null)
      return implementation.timeout(action, def, progress);
    return null;
  }

  /**
   * Invokes Thread's stop through reflection, which throws a ThreadDeath in it. A null thread is
   * ignored, and the caught reflection failures are swallowed, leaving the thread untouched.
   */
  @SuppressWarnings("deprecation")
  public static void destroy(Thread thread) {
    if (thread!=null) {
      try {
        Method m=Thread.class.getMethod("stop");
        m.invoke(thread);
      } catch (IllegalAccessException |
          IllegalArgumentException |
          InvocationTargetException |
          NoSuchMethodException |
          SecurityException e ) {

      }
    }
  }
}
