/*
 * Leaf parse-tree node for one scanned token, holding its class id, character offset and length in
 * the input, its text and the annotation of the class that matched it.
 */
package de.brariro.toolkits.utils.simpleparser;

public class Token extends Atom {
	public int start;
	public int length;
	public String text;
	/**
	 * Holds a token class id, or ERROR_TOKEN when no class accepted the text.
	 */
	public int classId;
	public Object annotation;

	public Token(int classId, int start, int length, String text, Object annotation) {
		this.start = start;
		this.length = length;
		this.text = text;
		this.classId = classId;
		this.annotation = annotation;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}

	public int getClassId() {
		return classId;
	}

	public String getText() {
		return text;
	}

	public Object getAnnotation() {
		return annotation;
	}

	@Override
	public int getId() {
		return getClassId();
	}
}
