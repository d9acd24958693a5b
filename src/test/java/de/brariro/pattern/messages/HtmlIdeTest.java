package de.brariro.pattern.messages;

import static org.junit.jupiter.api.Assertions.*;

import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.TextChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The answers of the client to the dialogs of the IDE endpoint reach the listener that waits for
 * them. In the program these dialogs are opened by the controllers of parts (delete and paste ask,
 * rename asks for input with validation, native builds ask for folders).
 */
class HtmlIdeTest {

	/** Keeps the messages sent and takes client messages for endpoint -11. */
	static class Channel extends TextChannel {
		/**
		 * Frames are split so each entry is one message.
		 */
		final List<Object> sent = new ArrayList<>();

		@Override
		protected void sendText(String json) {
			Object array = Json.parse(json);
			for (int i = 0; i < Json.length(array); i++)
				sent.add(Json.get(array, i));
		}

		/**
		 * A client answer is one message to endpoint -11 in a one-element frame.
		 */
		void answer(String op, Object... args) {
			receiveText("[" + Json.stringify(Messages.create(-11, op, args)) + "]");
		}

		/**
		 * Latest sent message with this op, or null.
		 */
		Object last(String op) {
			for (int i = sent.size() - 1; i >= 0; i--)
				if (op.equals(Json.get(sent.get(i), "op")))
					return sent.get(i);
			return null;
		}
	}

	@Test
	void answersReachTheWaitingListeners() {
		Channel channel = new Channel();
		HtmlIde ide = new HtmlIde(channel, 0);
		List<Object> got = new ArrayList<>();

		ide.openQuestion("Q", "Which?", new String[] { "A", "B" }, button -> got.add(button));
		// The answer passes back a value of the Question message, then 1 for the second button, B.
		channel.answer("Question", Messages.i0(channel.last("Question")), 1);
		assertEquals(List.of(1), got);

		ide.openInput("In", "Name", "x", (value, flags) -> value.isEmpty() ? ValidationResult.error("empty") : null,
				(result, value) -> got.add(value));
		Object input = channel.last("Input");
		assertTrue(Messages.t4(input));
		// An empty value fails the validator; its text comes back and the result listener is not
		// called.
		channel.answer("InputValidation", Messages.i0(input), "");
		assertEquals("empty", Messages.s1(channel.last("InputValidation")));
		channel.answer("Input", Messages.i0(input), "name");
		assertEquals("name", got.get(1));

		ide.openFolder("Dir", null, (result, file) -> got.add(file));
		channel.answer("Folder", Messages.i0(channel.last("Folder")), "/tmp");
		// The folder path arrives as text and reaches the listener as a File.
		assertEquals(new File("/tmp"), got.get(2));
		// a listener takes one answer only
		channel.answer("Folder", Messages.i0(channel.last("Folder")), "/other");
		assertEquals(3, got.size());
	}
}
