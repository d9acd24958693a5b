/*
 * A scanned token holding its class id, the character offset and length of its match in the source
 * text, and the text and annotation of its token class. getId returns the class id, so tokens and
 * expressions can both be asked for an id.
 */
package de.brariro.toolkits.simpleparser;

/**
 * Extension of Atom.
 * 
 */
public class Token extends Atom {

	/**
	 * SimpleParser.parse uses this offset to turn the failing token position into a character
	 * position in the text.
	 */
	public int start;
	public int length;
	public String text;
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

	public String getText() {
		return text;
	}

	public int getClassId() {
		return classId;
	}

	public Object getAnnotation() {
		return annotation;
	}

	@Override
	public int getId() {
		return getClassId();
	}

}
