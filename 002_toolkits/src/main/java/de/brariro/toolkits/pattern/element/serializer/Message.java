/*
 * Cell annotated with TYPE as its id, holding a message text and an int type beside its name.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.CellAnnotation;

@CellAnnotation(id = Message.TYPE)
public class Message extends Cell {
	public final static String TYPE = "serializer.message";

	public String message;

	public Message() {
	};

	public Message(String name, int type, String message) {
		this.setName(name);
		this.type = type;
		this.message = message;
	};

	/**
	 * Stays 1 unless the three-argument constructor sets it.
	 */
	int type = 1;
}
