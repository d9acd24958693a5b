/*
 * Tests the Java cell adaptor and the port progress types of ICellAdaptor. run makes the given
 * tree the adaptor's base, and an added AdaptorException lands in that tree as a message cell at
 * index 0. A PortProgress pauses when it enters a state named in its flags. A PartialPortProgress
 * passes continue and flush to its parent and scales done by its share.
 */
package de.brariro.toolkits.pattern.element.adaptor;

import static org.junit.jupiter.api.Assertions.*;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An adaptor runs on a small cell tree; its port progress pauses on the chosen port states.
 */
class CellAdaptorTest {

	@Test
	void adaptorRunsOnTreeAndReportsAdaptorErrors() {
		ICell tree = new Cell().setName("root");
		tree.addChild(new Cell().setName("a"));
		JavaCellAdaptorPreference.Implementation adaptor = new JavaCellAdaptorPreference.Implementation();

		ICover cover = adaptor.run(null, tree, 2);
		assertNotNull(cover);
		assertSame(tree, adaptor.getBase());

		// The message cell is inserted ahead of a, so the tree then has two children, and its
		// status is 4.
		adaptor.addMessage(new AdaptorException("port lost"));
		assertEquals(2, tree.getChildren().size());
		CellProducerMessage message = (CellProducerMessage) tree.getChildren().get(0);
		assertEquals("Adaptor Exception", message.getName());
		assertEquals(4, message.getStatus());
	}

	@Test
	void portProgressPausesOnChosenStates() {
		List<Object> changes = new ArrayList<>();
		List<Integer> flushed = new ArrayList<>();
		// The flags combine START_PAUSED with STATE_OPEN. The port starts paused, and after
		// continuing it pauses again only on entering the open state; each state entered is
		// reported to the change listener.
		ICellAdaptor.PortProgress port = new ICellAdaptor.PortProgress("port", (p, cover, n) -> flushed.add(n), changes::add,
				ICellAdaptor.PortProgress.START_PAUSED | ICellAdaptor.IPortListener.STATE_OPEN);
		assertTrue(port.isPaused());

		port.continuee();
		assertFalse(port.isPaused());
		port.entered(ICellAdaptor.IPortListener.STATE_INIT);
		assertFalse(port.isPaused());
		assertEquals(1, changes.size());
		port.entered(ICellAdaptor.IPortListener.STATE_OPEN);
		assertTrue(port.isPaused());
		assertEquals(2, changes.size());

		// the partial progress pauses, continues and flushes through the port progress
		ICellAdaptor.PartialPortProgress part = new ICellAdaptor.PartialPortProgress(port, 0.5, 0);
		part.continuee();
		assertFalse(port.isPaused());
		part.flushed(null, null, 3);
		assertEquals(List.of(3), flushed);
		port.start();
		// The part's share is 0.5, so done(0.4) on it sets the started port to 0.5 × 0.4 = 0.2.
		part.done(0.4);
		assertEquals(0.2, port.isDone(), 1e-6);
	}
}
