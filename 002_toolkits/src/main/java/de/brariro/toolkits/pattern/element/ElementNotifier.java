/*
 * Queues element lifecycle notifications from any thread and delivers them on the main thread, in
 * the order they were fired. Each fire method wraps its arguments and a copy of the listener list
 * in an AbstractNotifier subclass, appends it to the shared notifiers list under its monitor and
 * calls notify. A worker started by the constructor through Actives.run waits on that monitor,
 * then hands a drain task to Actives.runInMain that removes and runs entries one at a time. The
 * static enable flag gates draining for every instance, and a failing listener empties the whole
 * queue.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.pattern.threading.INamedExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.LinkedList;
import java.util.List;

public class ElementNotifier {

    /**
     * Shared FIFO queue and monitor: fire methods append at the tail and the drain removes from
     * the head, so notifications arrive in firing order. Its lock is held only for single add,
     * remove or clear steps, never while a listener runs.
     */
    private LinkedList<AbstractNotifier> notifiers = new LinkedList<>();
    /**
     * Static, so setEnable affects every ElementNotifier at once; while false the drain task stops
     * before removing anything and the queue keeps its entries.
     */
    private static boolean enable = true;

    /**
     * Each construction hands one more worker to Actives.run, and that worker's loop has no exit.
     */
    public ElementNotifier() {

        Actives.run(new INamedExecutable() {

            @Override
            public void execute(IProgress progress) {

                // The worker alternates between waiting for entries and submitting drain tasks for
                // the rest of its life.
                while (true) {

                    synchronized (notifiers) {
                        try {
                            // Blocks while the queue is empty. An
                            // interrupt is ignored and the loop simply continues.
                            while (notifiers.isEmpty())
                                notifiers.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    while (!notifiers.isEmpty()) {
                        // The drain task runs through Actives.runInMain, so listener callbacks
                        // happen there rather than on this worker.
                        Actives.runInMain(new IExecutable() {

                            @Override
                            public void execute(IProgress progress) {
                                // Rechecks enable before each entry, so disabling mid-drain leaves
                                // the remaining entries queued for a later pass.
                                while (!notifiers.isEmpty() && enable) {
                                    try {
                                        AbstractNotifier n;
                                        synchronized (notifiers) {
                                            // Removal takes the lock because fire methods may
                                            // append from other threads at the same time.
                                            n = notifiers.removeFirst();
                                        }
                                        // Runs outside the lock, so threads firing new events
                                        // meanwhile never wait on a callback.
                                        n.notifyListeners();
                                    } catch (Throwable e) {
                                        synchronized (notifiers) {
                                            notifiers.clear();
                                        }
                                        SystemLog.error(e);
                                        return;
                                    }
                                }
                            }
                        }, true);

                        // Example: with enable false, the drain returns leaving, say, three
                        // entries; the worker calls Actives.sleep(100) and submits another drain,
                        // repeating until the flag is true again or the queue empties.
                        if (!notifiers.isEmpty())
                            Actives.sleep(100);
                    }
                }
            }

            @Override
            public String getLabel() {
                // The worker's label is the simple class name, ElementNotifier.
                return ElementNotifier.class.getSimpleName();
            }

            @Override
            public int getPriority() {
                return 0;
            }
        });

    }

    /**
     * Each fire method follows one pattern: build the notifier, which copies votees at once,
     * append it and wake the worker; the call returns without waiting for delivery.
     */
    public void fireElementAboutToBeModified(ElementModifierEvent event,
                                             List<IElementListener> votees) {
        synchronized (notifiers ) {
            notifiers.add(new ElementAboutToBeModifiedNotifier(event, votees));
            // Wakes the worker if it is blocked in wait; only this instance's worker waits on this
            // private list.
            notifiers.notify();
        }
    }

    public void fireElementModified(ElementModifierEvent event,
                                    List<IElementListener> votees) {
        synchronized (notifiers ) {
            notifiers.add(new ElementModifiedNotifier(event, votees));
            notifiers.notify();
        }
    }

    public void fireElementResetted(IElement element,
                                    List<IElementListener> votees) {
        synchronized (notifiers ) {
            notifiers.add(new ElementResettedNotifier(element, votees));
            notifiers.notify();
        }
    }

    public void fireElementSaved(IElement element,
                                 List<IElementListener> votees) {
        synchronized (notifiers ) {
            notifiers.add(new ElementSavedNotifier(element, votees));
            notifiers.notify();
        }
    }

    public void fireElementLoading(IElement element, int flags,
                                   List<IElementListener> votees) {
        synchronized (notifiers ) {
            notifiers.add(new ElementLoadingNotifier(element, flags, votees));
            notifiers.notify();
        }
    }

    public void fireElementLoaded(IElement element, int flags,
                                  List<IElementListener> votees) {
        synchronized (notifiers ) {
            notifiers.add(new ElementLoadedNotifier(element, flags, votees));
            notifiers.notify();
        }
    }

    public void fireElementBound(IElement element,
                                 List<IElementListener> votees) {
        synchronized (notifiers ) {
            notifiers.add(new ElementBoundNotifier(element, votees));
            notifiers.notify();
        }
    }

    public void fireElementUnbound(IElement element, boolean dispose,
                                   List<IElementListener> votees) {

        synchronized (notifiers ) {
            notifiers.add(new ElementUnboundNotifier(element, dispose, votees));
            notifiers.notify();
        }
    }

    /**
     * Base for queued entries: holds the listener snapshot and delivers one kind of callback to
     * each listener in array order.
     */
    abstract class AbstractNotifier {

        IElementListener[] listeners;

        public AbstractNotifier(List<IElementListener> votees) {
            // Copies the list at fire time, so listeners added or removed before delivery do not
            // change who receives this entry; a null votees throws here, in the firing thread.
            listeners = votees.toArray(new IElementListener[votees.size()]);
        }

        public abstract void notifyListeners();
    }

    class ElementAboutToBeModifiedNotifier extends AbstractNotifier {

        ElementModifierEvent event;

        public ElementAboutToBeModifiedNotifier(ElementModifierEvent event,
                                                List<IElementListener> votees) {
            super(votees);
            this.event = event;
        }

        @Override
        public void notifyListeners() {
            for (IElementListener l : listeners) {
                l.elementAboutToBeModified(event);
            }
        }
    }

    class ElementModifiedNotifier extends AbstractNotifier {

        ElementModifierEvent event;

        public ElementModifiedNotifier(ElementModifierEvent event,
                                       List<IElementListener> votees) {
            super(votees);
            this.event = event;
        }

        @Override
        public void notifyListeners() {
            for (IElementListener l : listeners) {
                l.elementModified(event);
            }
        }
    }

    class ElementResettedNotifier extends AbstractNotifier {

        IElement element;

        public ElementResettedNotifier(IElement element,
                                       List<IElementListener> votees) {
            super(votees);
            this.element = element;
        }

        @Override
        public void notifyListeners() {
            for (IElementListener l : listeners) {
                l.elementResetted(element);
            }
        }
    }

    class ElementSavingNotifier extends AbstractNotifier {

        IElement element;

        public ElementSavingNotifier(IElement element,
                                     List<IElementListener> votees) {
            super(votees);
            this.element = element;
        }

        @Override
        public void notifyListeners() {
            for (IElementListener l : listeners) {
                // Builds a fresh event per listener with fully false, so listeners never share one
                // event object.
                l.elementSaving(new ElementSaveEvent(element, false));
            }
        }
    }

    class ElementSavedNotifier extends AbstractNotifier {

        IElement element;

        public ElementSavedNotifier(IElement element,
                                    List<IElementListener> votees) {
            super(votees);
            this.element = element;
        }

        @Override
        public void notifyListeners() {
            for (IElementListener l : listeners) {
                // As with saving, a new event per listener, here with fully true.
                l.elementSaved(new ElementSaveEvent(element, true));
            }
        }
    }

    class ElementLoadingNotifier extends AbstractNotifier {

        ElementLoadEvent event;

        public ElementLoadingNotifier(IElement element, int flags,
                                      List<IElementListener> votees) {
            super(votees);
            // The load event is built once and shared by every listener of this entry, unlike the
            // save events.
            event = new ElementLoadEvent(element, flags);
        }

        @Override
        public void notifyListeners() {
            for (IElementListener l : listeners) {
                l.elementLoading(event);
            }
        }
    }

    class ElementLoadedNotifier extends AbstractNotifier {

        ElementLoadEvent event;

        public ElementLoadedNotifier(IElement element, int flags,
                                     List<IElementListener> votees) {
            super(votees);
            // marks the event as loaded
            event = new ElementLoadEvent(element, flags | ElementLoadEvent.FLAG_LOADED);
        }

        @Override
        public void notifyListeners() {
            for (IElementListener l : listeners) {
                l.elementLoaded(event);
            }
        }
    }

    class ElementBoundNotifier extends AbstractNotifier {

        IElement element;

        public ElementBoundNotifier(IElement element,
                                    List<IElementListener> votees) {
            super(votees);
            this.element = element;
        }

        @Override
        public void notifyListeners() {
            for (IElementListener l : listeners) {
                l.elementBound(element);
            }
        }
    }

    class ElementUnboundNotifier extends AbstractNotifier {

        IElement element;
        boolean dispose;

        public ElementUnboundNotifier(IElement element, boolean dispose,
                                      List<IElementListener> votees) {
            super(votees);
            this.element = element;
            this.dispose = dispose;
        }

        @Override
        public void notifyListeners() {
            for (IElementListener l : listeners) {
                // Delivers the unbind as elementAboutToUnbind, passing the dispose flag unchanged.
                l.elementAboutToUnbind(element, dispose);
            }
        }
    }

    /**
     * Setting true does not notify the worker; pending entries are picked up by its next polling
     * pass or the next fire.
     */
    public static void setEnable(boolean enable) {
        ElementNotifier.enable = enable;
    }

}
