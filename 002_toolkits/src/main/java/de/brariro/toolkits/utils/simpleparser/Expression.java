/*
 * Inner parse-tree node for one successful option of a grammar term. It keeps the term id, the
 * option index and the child atoms. It also caches how many tokens the subtree covers, which the
 * parser uses to advance and to pick the longest option.
 */
package de.brariro.toolkits.utils.simpleparser;

public class Expression extends Atom {
	protected int tokenMatched;
	protected int termId;
	protected int option;
	protected Atom[] children;

	public Expression(int termId, int option, Atom[] children) {
		this.termId = termId;
		this.option = option;
		this.children = children;
		this.tokenMatched = 0;

		// Each token child adds 1 and each expression child adds its own count, so children
		// [token, expression covering 3] give 4.
		for (int i = 0; i < children.length; i++) {
			if (children[i].isExpression())
				tokenMatched += ((Expression) children[i]).tokenMatched;
			if (children[i].isToken())
				tokenMatched += 1;
		}
	}

	public Atom[] getChildren() {
		return children;
	}

	public Atom child(int i) {
		return children[i];
	}

	public int getTokenMatched() {
		return tokenMatched;
	}

	public int getTermId() {
		return termId;
	}

	public int getOption() {
		return option;
	}

	public int getOptionId() {
		return optionId(getTermId(), getOption());
	}

	@Override
	public int getId() {
		return getOptionId();
	}

	/**
	 * Puts the term id above bit 16 and the option index in the low 16 bits, so term 2 with option
	 * 1 gives 0x20001.
	 */
	public static int optionId(int termId, int index) {
		return (termId << 16) | index;
	}

	public static int optioIndex(int id) {
		return (id & 0xffff);
	}
}
