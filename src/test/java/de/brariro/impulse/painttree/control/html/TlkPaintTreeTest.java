/*
 * Drives the HTML paint tree over an in-memory channel that keeps every JSON frame the toolkit
 * sends and takes frames back as a client would. The test builds the tree with a folder, samples,
 * an axis and a cursor, then reads the flushed messages to check each create message ("!") and
 * each property message. It then sends five client events in one frame and checks that the
 * registered listeners and the tree's own state both see them, in the order sent.
 */
package de.brariro.impulse.painttree.control.html;

import static org.junit.jupiter.api.Assertions.*;

import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.ITlkPaintTreeAxis;
import de.brariro.impulse.painttree.ITlkPaintTreeCursor;
import de.brariro.impulse.painttree.ITlkPaintTreeFolder;
import de.brariro.impulse.painttree.ITlkPaintTreeRow;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.plan.SimplePaintStyle;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.Objects;
import de.brariro.toolkits.ui.html.channel.TextChannel;
import de.brariro.toolkits.ui.tlk.TLK;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.html.TlkComposite;
import de.brariro.toolkits.ui.tlk.html.HtmlToolkit;
import de.brariro.toolkits.ui.tlk.layout.TlkShareLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The paint tree made through the html toolkit as a part session makes it, read from the frames
 * sent on its channel and driven by client events.
 */
class TlkPaintTreeTest {

	/** Channel that keeps the frames it sends and takes frames as a client would send them. */
	static class RecordingChannel extends TextChannel {
		/**
		 * Each frame is the text of one JSON array of messages, as sendText receives it; sent()
		 * splits the frames back into single messages.
		 */
		final List<String> frames = new ArrayList<>();

		@Override
		protected void sendText(String json) {
			frames.add(json);
		}

		/**
		 * Wraps the messages in one root array and passes its text to receiveText, the same path a
		 * frame from the client takes.
		 */
		void receive(Object... messages) {
			Object array = Json.newRootArray();
			for (Object m : messages)
				Json.add(array, m);
			receiveText(Json.stringify(array));
		}

		/** The messages sent since the last call. */
		List<Object> sent() {
			// flush() comes first, so that messages still buffered in the channel reach sendText
			// and land in frames. Clearing afterwards makes each call return only what was sent
			// since the previous call.
			flush();
			List<Object> messages = new ArrayList<>();
			for (String frame : frames) {
				Object array = Json.parse(frame);
				for (int i = 0; i < Json.length(array); i++)
					messages.add(Json.get(array, i));
			}
			frames.clear();
			return messages;
		}
	}

	/**
	 * Matches a message by target reference and op, so each check needs only the object and the op
	 * name. fail throws, so its return value only satisfies the compiler.
	 */
	static Object find(List<Object> messages, Object target, String op) {
		for (Object m : messages)
			if (Messages.getRef(m) == Objects.getRef(target) && op.equals(Messages.op(m)))
				return m;
		return fail("no " + op + " for " + target + " in " + messages);
	}

	/**
	 * Builds a time value counted in nanoseconds; for example ns(5) is sent as the text "5ns".
	 */
	static DomainValue ns(long v) {
		return new DomainLongValue(v, DomainBases.ns);
	}

	@Test
	void partBuildsTreeAndClientEventsReachListeners() {
		RecordingChannel channel = new RecordingChannel();
		// Creates endpoint -1 on the channel, which getEndpoint(-1) below looks up as the parent
		// of the toolkit's composite.
		new TlkComposite(-1, channel, 0);
		// as HtmlPartSession.getTlk and getComposite do
		TLK tlk = new HtmlToolkit(null, channel);
		// Registering TlkPaintTree for the interface is what makes newControl return that class,
		// as the instance check confirms.
		tlk.register(ITlkPaintTree.class, TlkPaintTree.class);
		ITlkComposite composite = tlk.addComposite(channel.getEndpoint(-1), null, new TlkShareLayout(0, 0), null, 0, null, null);
		ITlkPaintTree tree = (ITlkPaintTree) tlk.newControl(ITlkPaintTree.class, composite, 0);
		assertInstanceOf(TlkPaintTree.class, tree);
		tlk.addControl(composite, tree, null, null, 0);
		// In the create message, s0 carries the client-side class name and o1 the parent, here the
		// composite.
		Object created = find(channel.sent(), tree, "!");
		assertEquals("TlkPaintTree", Messages.s0(created));
		assertSame(composite, Messages.o1(created));

		// The folder goes at the top of the tree (parent null) and the samples go inside it; the
		// later "!" checks confirm the tree and the folder as their parents.
		ITlkPaintTreeFolder folder = tree.create(ITlkPaintTreeFolder.class, null, 0);
		ITlkPaintTreeSamples samples = tree.create(ITlkPaintTreeSamples.class, folder, 0);
		assertTrue(samples.setSamples(new IReadableSamples() {
			public String getId() { return "file:/a.rec#sig"; }
			public long getRelease() { return 3; }
			public DomainLongValue getStart() { return (DomainLongValue) ns(0); }
			public DomainLongValue getEnd() { return (DomainLongValue) ns(100); }
			public int getCount() { return 42; }
			public String getDomainClass() { return DomainBases.TIME; }
		}));
		SimplePaintStyle style = new SimplePaintStyle();
		style.diagramType = 2;
		samples.setPaintStyle(style);
		ITlkPaintTreeAxis axis = tree.create(ITlkPaintTreeAxis.class, 0);
		axis.setType("time");
		axis.setZoom(DomainBases.TIME, ns(2));
		samples.setAxis(axis);
		// The axis is set as the active axis for the time domain class, which produces the
		// AxisItem message checked below.
		tree.setActiveAxis(axis, DomainBases.TIME);
		ITlkPaintTreeCursor cursor = tree.create(ITlkPaintTreeCursor.class, 0);
		cursor.setPosition(ns(5));

		// One sent() collects every message queued by the calls above, so all the finds that
		// follow search the same list.
		List<Object> sent = channel.sent();
		assertSame(tree, Messages.o1(find(sent, folder, "!")));
		assertEquals("TlkPaintTreeSamples", Messages.s0(find(sent, samples, "!")));
		assertSame(folder, Messages.o1(find(sent, samples, "!")));
		Object m = find(sent, samples, "Samples");
		// The Samples message carries release, start, end, count and id in that order, with start
		// and end as text: ns(0) is sent as "0ns" and ns(100) as "100ns".
		assertEquals(List.of(3L, "0ns", "100ns", 42, "file:/a.rec#sig"), List.of(Messages.l0(m), Messages.s1(m), Messages.s2(m), Messages.i3(m), Messages.s4(m)));
		// The style's text form must parse back to an equal style; the non-default diagram type
		// makes the comparison meaningful.
		assertEquals(style, SimplePaintStyle.parse(Messages.s0(find(sent, samples, "PaintStyle"))));
		assertEquals("time", Messages.s0(find(sent, axis, "Type")));
		m = find(sent, axis, "Zoom");
		// Zoom is sent as the domain class name and the value as text, here "Time" and "2ns".
		assertEquals(List.of("Time", "2ns"), List.of(Messages.s0(m), Messages.s1(m)));
		assertSame(axis, Messages.o0(find(sent, samples, "DomainAxis")));
		m = find(sent, tree, "AxisItem");
		assertSame(axis, Messages.o0(m));
		assertEquals("Time", Messages.s1(m));
		assertEquals("5ns", Messages.s0(find(sent, cursor, "Position")));
		assertEquals(List.of(folder), tree.getItems());

		List<Object> heard = new ArrayList<>();
		// Each listener records its arguments as one entry, so heard keeps the arrival order: two
		// cursor moves, the axis change, the selection and the expansion.
		tree.onCursorModified((c, value, temp, row, x, y) -> heard.add(List.of(c, value, temp, row, x, y)));
		tree.onActiveDomainAxisChanged((item, domainAxis) -> heard.add(List.of(item, domainAxis)));
		tree.onSelection(items -> heard.add(new ArrayList<>(items)));
		tree.onItemExpansionChanged((row, expanded) -> heard.add(List.of(row, expanded)));

		int id = Objects.getRef(tree);
		// The selection is sent as an array of object references, which the tree turns back into
		// its items.
		Object selection = Json.newArray();
		Json.add(selection, Objects.getRef(samples));
		Json.add(selection, Objects.getRef(cursor));
		channel.receive(Messages.create(id, "CursorModified", cursor, "1ns", true, samples, 10, 20),
				Messages.create(id, "CursorModified", cursor, "7ns", false, samples, 11, 21),
				Messages.create(id, "ActiveDomainAxisChanged", axis, "time;Time;10ns;3ps"),
				Messages.create(id, "Selection", selection),
				Messages.create(id, "ItemExpansion", samples, true));

		// Positions arrive as text ("1ns") but reach the listener as domain values. After both
		// moves the cursor stands at the later one, 7ns.
		assertEquals(List.of(cursor, ns(1), true, samples, 10, 20), heard.get(0));
		assertEquals(List.of(cursor, ns(7), false, samples, 11, 21), heard.get(1));
		assertEquals(ns(7), cursor.getPosition());
		assertNull(cursor.getDelta());
		assertSame(axis, ((List<?>) heard.get(2)).get(0));
		// The text "time;Time;10ns;3ps" becomes one domain axis object. The tree, the axis item
		// for TIME and the samples all hold that same instance.
		IDomainAxis domainAxis = (IDomainAxis) ((List<?>) heard.get(2)).get(1);
		assertEquals("time;Time;10ns;3ps", domainAxis.toString());
		assertSame(domainAxis, tree.getActiveDomainAxis());
		assertSame(domainAxis, axis.getDomainAxis(DomainBases.TIME));
		assertSame(domainAxis, samples.getDomainAxis());
		assertEquals(List.of(samples, cursor), heard.get(3));
		assertEquals(List.of(samples, cursor), tree.getSelection());
		assertEquals(List.of(samples, true), heard.get(4));
		assertTrue(samples.isExpanded());
		// Exactly five entries show that no event was reported twice.
		assertEquals(5, heard.size());
	}

}
