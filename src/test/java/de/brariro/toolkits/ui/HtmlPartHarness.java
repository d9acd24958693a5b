package de.brariro.toolkits.ui;

import static org.junit.jupiter.api.Assertions.fail;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.constant.ConstantCellElement;
import de.brariro.toolkits.pattern.element.ElementNotifier;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.hooks.ActivesImplementation;
import de.brariro.toolkits.pattern.hooks.SystemLogImplementation;
import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.Objects;
import de.brariro.toolkits.ui.html.channel.TextChannel;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.html.HtmlPartSession;
import de.brariro.toolkits.ui.part.view.AbstractViewPart;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.html.TlkComposite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * A view part opened in an html part session on a channel whose frames are kept, showing one cell
 * of a document: the way a part is made for a /parts socket.
 */
public class HtmlPartHarness {

	/** Channel that keeps the frames it sends and takes frames as a client would send them. */
	public static class RecordingChannel extends TextChannel {
		final List<Object> messages = new ArrayList<>();

		@Override
		protected synchronized void sendText(String json) {
			Object array = Json.parse(json);
			for (int i = 0; i < Json.length(array); i++)
				messages.add(Json.get(array, i));
		}

		/** Sends one client message to a control: {"id": ref, "op": op, ...}. */
		public void receive(Object target, String op, Object... args) {
			// Wrapped in an array, the same frame format that sendText takes apart.
			receiveText("[" + Json.stringify(Messages.create(Objects.getRef(target), op, args)) + "]");
		}

		/** The messages sent since the last call. */
		public synchronized List<Object> sent() {
			// Flushed before the copy, so the result includes what the channel still holds.
			flush();
			List<Object> result = new ArrayList<>(messages);
			// Cleared so that each call returns only new messages.
			messages.clear();
			return result;
		}
	}

	static class Session extends HtmlPartSession {
		Session(TextChannel channel) {
			super("test.part", "test.part", channel);
		}

		void setPart(ITlkPart part) {
			this.part = part;
		}
	}

	/** The view fills the provider into its container and feeds the cell to its controllers. */
	public static class View extends AbstractViewPart {
		final ICell cell;
		final ITlkControlProvider provider;

		View(Session session, ICell cell, ITlkControlProvider provider) {
			super(session, 0);
			this.cell = cell;
			this.provider = provider;
		}

		@Override
		protected void installListener() {
			// Listens on the whole document, so a change anywhere in it reaches updateControllers.
			cell.getDocumentContainer().addListener(this);
		}

		@Override
		protected void createControls(Object container) {
			// as the control provider dialogs do
			tlk.addControls(container, provider, 3, 3, 0);
		}

		@Override
		protected void updateControllers(IElementEvent event) {
			tlk.update(cell, event);
		}
	}

	static {
		// as the bundle activator does first; the element notifier's worker needs the Actives
		// hook, so it is started again in case the element registries were loaded before
		ActivesImplementation.register();
		SystemLogImplementation.register();
		Elements.notifier = new ElementNotifier();
	}

	public final RecordingChannel channel = new RecordingChannel();
	public final View view;

	/**
	 * Puts the root cell into a document and opens a view showing cell, filled by the provider.
	 */
	public HtmlPartHarness(ICell root, ICell cell, ITlkControlProvider provider) {
		// a document (type 2) of its own, keeping the hints and undoing the modifications
		new ConstantCellElement(IElement.DOCUMENT, root);
		// the root composite the client provides, as a /parts socket does
		new TlkComposite(-1, channel, 0);
		// The session shares its channel with the root composite.
		Session session = new Session(channel);
		view = new View(session, cell, provider);
		// The part is set on the session before the view opens.
		session.setPart(view);
		view.open();
	}

	/** The first message with the op to the target. */
	public static Object find(List<Object> messages, Object target, String op) {
		for (Object m : messages)
			if (Messages.getRef(m) == Objects.getRef(target) && op.equals(Messages.op(m)))
				return m;
		// fail throws; the return only satisfies the compiler.
		return fail("no " + op + " for " + target + " in " + messages);
	}

	/** The controls announced with "!" as the class name. */
	public static List<Object> created(List<Object> messages, String className) {
		List<Object> result = new ArrayList<>();
		for (Object m : messages)
			if ("!".equals(Messages.op(m)) && className.equals(Messages.s0(m)))
				result.add(Objects.getObject(Messages.getRef(m)));
		return result;
	}

	/** The cells of the table rows sent, by row; rows past the end come without data. */
	public static Map<Integer, List<Object>> rows(List<Object> messages, Object table) {
		// A TreeMap keeps the rows in order; a later message for the same row replaces an earlier
		// one.
		Map<Integer, List<Object>> rows = new TreeMap<>();
		for (Object m : messages)
			if (Messages.getRef(m) == Objects.getRef(table) && "RowData".equals(Messages.op(m)) && Json.length(Messages.x2(m)) > 0) {
				List<Object> cells = new ArrayList<>();
				for (int i = 0; i < Json.length(Messages.x2(m)); i++)
					cells.add(Json.get(Messages.x2(m), i));
				rows.put(Messages.i0(m), cells);
			}
		return rows;
	}

	/** Waits for messages from background work until one matches, returns all read meanwhile. */
	public List<Object> await(Predicate<Object> match) throws InterruptedException {
		List<Object> all = new ArrayList<>();
		// At most 100 rounds of 50 ms, about five seconds.
		for (int i = 0; i < 100; i++) {
			// Messages are collected even when they don't match, since sent clears the channel's
			// list.
			all.addAll(channel.sent());
			if (all.stream().anyMatch(match))
				return all;
			Thread.sleep(50);
		}
		return fail("timed out, got " + all);
	}

	/** Waits until the condition holds, for work done on background threads. */
	public static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
		// The same five second limit; the condition is tested once more after the loop, so the
		// last sleep still counts.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		if (!condition.getAsBoolean())
			fail("condition not reached");
	}
}
