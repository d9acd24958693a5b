/*
 * A parse-tree node for one option of a grammar term, whose children are tokens or nested
 * expressions. tokenMatched counts the tokens the node covers, which lets the parser move its
 * position past a matched sub-term. The id packs the term id into the high 16 bits and the option
 * index into the low 16.
 */
package de.brariro.toolkits.simpleparser;

/**
 * Extension of Atom.
 * 
 */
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
		// Each child token counts one and each child expression adds its own total, e.g. [token,
		// expression covering 3, token] gives 5.
		for (int i = 0; i < children.length; i++) {
			if (children[i].isExpression()) {
				this.tokenMatched += ((Expression) children[i]).tokenMatched;
			}
			if (children[i].isToken()) {
				this.tokenMatched++;
			}
		}
	}

	public Atom[] getChildren() {
		return children;
	}

	public Atom child(int index) {
		return children[index];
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

	public static int optionId(int termId, int option) {
		// Term 3, option 2 gives 0x00030002. optioIndex masks the low half to get 2 back.
		return (termId << 16) | option;
	}

	public static int optioIndex(int id) {
		return id & 0x0000FFFF;
	}

}
