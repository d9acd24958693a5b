/*
 * Tests a cell producer created by id through Elements.producers. DoublingProducer lets
 * AbstractCellProducer.run set up base and cover, adds a copy of each existing child with the
 * suffix 2, and reports the child count to the progress's flush listener. The second test checks
 * that descriptors build the scripted and Java producers and adaptors directly from their classes.
 */
package de.brariro.toolkits.pattern.element.producer;

import static org.junit.jupiter.api.Assertions.*;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.adaptor.CellAdaptorDescriptor;
import de.brariro.toolkits.pattern.element.adaptor.JavaCellAdaptorPreference;
import de.brariro.toolkits.pattern.element.adaptor.ScriptedCellAdaptor;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A producer created through its descriptor runs on a small cell tree.
 */
class CellProducerTest {

	/** Adds one child per existing child of the base and flushes once. */
	public static class DoublingProducer extends AbstractCellProducer {

		/**
		 * refs is not used; null goes to the super constructor instead.
		 */
		public DoublingProducer(ICellProducerDescriptor descriptor, String project, String identifier, String[][] properties, List<ICell> refs) {
			super(descriptor, project, identifier, properties, null);
		}

		@Override
		public ICover run(IProgress progress, ICell target, int options) {
			// super.run must come first, because it sets the base and cover used below; its cover
			// is returned unchanged.
			ICover cover = super.run(progress, target, options);
			// Walks a copy, since addChild changes the list of base's children; for a and b this
			// adds a2 and b2.
			for (ICell child : new ArrayList<>(base.getChildren()))
				base.addChild(new Cell().setName(child.getName() + "2"));
			flushAndSetProgress(progress);
			return cover;
		}

		@Override
		protected void doFlush(IFlushListener flusher) {
			// Reports the child count, so after doubling a two-child tree the listener gets 4.
			flusher.flushed(this, cover, base.getChildren().size());
		}
	}

	@BeforeAll
	static void register() {
		// Registers the producer once for the class under test.doubling, the id that newInstance
		// uses below and that the cover reports as its serializer.
		Elements.producers.loadAdditional(new CellProducerDescriptor("test.doubling", null, DoublingProducer.class));
	}

	@Test
	void producerRunsOnTreeFlushesAndAddsMessages() {
		ICell tree = new Cell().setName("root");
		tree.addChild(new Cell().setName("a"));
		tree.addChild(new Cell().setName("b"));
		List<Integer> flushed = new ArrayList<>();
		ICellProducer.ProducerProgress progress = new ICellProducer.ProducerProgress("produce", (p, cover, n) -> flushed.add(n));

		AbstractCellProducer producer = (AbstractCellProducer) Elements.producers.newInstance("test.doubling", null, null, null);
		ICover cover = producer.run(progress, tree, 1);

		assertEquals("test.doubling", cover.getSerializer());
		assertSame(tree, producer.getBase());
		assertEquals(List.of("a", "b", "a2", "b2"), tree.getChildren().stream().map(ICell::getName).toList());
		assertEquals(List.of(4), flushed);

		// a flush through a partial progress reaches the same listener
		new ICellProducer.PartialProducerProgress(progress, 0.5).flushed(producer, cover, 7);
		assertEquals(List.of(4, 7), flushed);

		// The error message cell goes in at index 0, ahead of a, b, a2 and b2. Its description
		// holds the exception text.
		producer.addMessage(new ProducerException("broken"));
		CellProducerMessage message = (CellProducerMessage) tree.getChildren().get(0);
		assertEquals(4, message.getStatus());
		assertTrue(message.isError());
		assertTrue(message.getDescription().contains("broken"));
	}

	@Test
	void projectProducersAndAdaptorsAreCreatedThroughTheirDescriptors() {
		// Each descriptor builds its class straight from the arguments given; none of these ids is
		// registered in Elements first.
		assertInstanceOf(ScriptedCellProducer.class, new CellProducerDescriptor("t.scripted", null, ScriptedCellProducer.class).newInstance("p", "id", null, null));
		assertInstanceOf(JavaCellProducerPreference.Implementation.class,
				new CellProducerDescriptor("t.java", null, JavaCellProducerPreference.Implementation.class).newInstance("p", "id", null, null));
		assertInstanceOf(ScriptedCellAdaptor.class, new CellAdaptorDescriptor("scripted", null, ScriptedCellAdaptor.class).newInstance("id", "f", null));
		assertInstanceOf(JavaCellAdaptorPreference.Implementation.class,
				new CellAdaptorDescriptor("java", null, JavaCellAdaptorPreference.Implementation.class).newInstance("id", "f", null));
	}
}
