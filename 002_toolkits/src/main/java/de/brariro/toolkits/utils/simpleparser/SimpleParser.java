/*
 * Splits a string into tokens with a regex, then parses the tokens against a grammar of terms by
 * recursive descent. Each option of a term is tried from the same position, and the option
 * covering the most tokens wins. Token classes and terms add themselves to this parser's lists
 * when constructed, so the parser, sized by term count, must exist first, and each term sits at
 * the grammar index equal to its id. parse fills a ParseStatus with the tree, the tokens matched,
 * whether all were consumed and the farthest position reached. An optional Validator can veto a
 * term on entering or leaving an option.
 */
package de.brariro.toolkits.utils.simpleparser;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleParser {
	/**
	 * Option entries at or above this value are token class ids, and entries below it are term
	 * indexes into grammar.
	 */
	protected static final int TOKEN_ID_BASE = 0x10000;
	/**
	 * Lies below TOKEN_ID_BASE, so an unmatched token can never satisfy a token entry in any
	 * option.
	 */
	protected static final int ERROR_TOKEN = 0xffff;
	/**
	 * Each match of this regex becomes one token, and text between matches is dropped.
	 */
	protected String tokenSplitter;
	protected List<TokenClass> tokenClasses = new ArrayList<TokenClass>();
	protected Vector<Term> grammar = new Vector<Term>();

	protected Token[] scanToken(String plain) {
		List<Token> result = new ArrayList<Token>();

		Pattern pattern = Pattern.compile(tokenSplitter);
		Matcher matcher = pattern.matcher(plain);

		while (matcher.find()) {
			int start = matcher.start();
			int len = (matcher.end() - matcher.start());
			String t = matcher.group();

			boolean match = false;

			// The first registered class that accepts the text wins, so registration order sets
			// priority, and null entries are skipped.
			for (TokenClass tc : tokenClasses)
				if (tc != null && tc.matches(t)) {
					result.add(new Token(tc.getId(), start, len, t, tc.getAnnotation()));
					match = true;
					break;
				}

			if (!match) {
				result.add(new Token(ERROR_TOKEN, start, len, t, null));
			}
		}

		return result.toArray(new Token[result.size()]);
	}

	protected void parseExpression(int nonterminal, ParseStatus stat) {
		stat.expression = grammar.get(nonterminal).match(0, stat);

		if (stat.expression != null) {
			stat.tokenMatched = stat.expression.tokenMatched;
			// Success needs every token consumed, so with 5 tokens a tree covering 4 leaves ok
			// false.
			stat.ok = stat.token.length == stat.expression.tokenMatched;
		}
	}

	public ParseStatus parse(String plain, int nonterminal, Object privateData) {
		ParseStatus stat = new ParseStatus();
		stat.privateData = privateData;

		// Null input counts as success with no tokens and no tree.
		if (plain == null) {
			stat.ok = true;
			return stat;
		}
		stat.token = scanToken(plain);

		parseExpression(nonterminal, stat);

		// Turns errorPos from a token index into a character offset, so index 3 becomes
		// token[3].start, and -1, never set, becomes 0.
		if (stat.errorPos < 0) {
			stat.errorPos = 0;
		} else
			stat.errorPos = stat.token[stat.errorPos].start;

		return stat;
	}

	public SimpleParser(int numberOfProductions) {
		// Fills the list with null slots so each Term can set its own slot, which means term ids
		// must be below numberOfProductions.
		this.grammar.setSize(numberOfProductions);
	}

	public void setAnnotation(int index, Object annotation) {
		// Here index is the position in registration order, not the class id.
		this.tokenClasses.get(index).setAnnotation(annotation);
	}

	public class TokenClass extends Meta {
		public static final int UNDEFINED = 0;
		public static final int NOCASE = 1;
		public static final int REGEX = 2;
		private String regex;
		private int params;
		private Object annotation;

		public TokenClass(int id, String regex, int params, Object annotation) {
			super(id);
			this.regex = regex;
			this.params = params;
			this.annotation = annotation;

			tokenClasses.add(this);
		}

		/**
		 * Without REGEX the token must equal the text exactly, ignoring case only when NOCASE is
		 * set, and with REGEX the whole token must match the pattern.
		 */
		public boolean matches(String input) {
			if ((params & REGEX) == 0)
				if ((params & NOCASE) != 0) {
					return input.toLowerCase().equals(regex.toLowerCase());
				} else
					return input.equals(regex);
			else
				return input.matches(regex);
		}

		public Object getAnnotation() {
			return annotation;
		}

		public void setAnnotation(Object annotation) {
			this.annotation = annotation;
		}
	}

	public class Meta {
		int id;

		public Meta(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	public class Term extends Meta {
		/**
		 * Each array is one alternative sequence of token class ids and term ids.
		 */
		List<int[]> options;
		Validator validator;

		public void setValidator(Validator validator) {
			this.validator = validator;
		}

		public Term(int id) {
			super(id);
			this.options = new ArrayList<int[]>();
			grammar.setElementAt(this, id);
		}

		public int getId(int index) {
			return Expression.optionId(id, index);
		}

		/**
		 * Returns the packed option id, so the second option of term 3 gives (3 << 16) | 1.
		 */
		public int add(int a) {
			options.add(new int[] { a });
			return Expression.optionId(id, options.size() - 1);
		}

		public int add(int a, int b) {
			options.add(new int[] { a, b });
			return Expression.optionId(id, options.size() - 1);
		}

		public int add(int a, int b, int c) {
			options.add(new int[] { a, b, c });
			return Expression.optionId(id, options.size() - 1);
		}

		public int add(int a, int b, int c, int d) {
			options.add(new int[] { a, b, c, d });
			return Expression.optionId(id, options.size() - 1);
		}

		public int add(int a, int b, int c, int d, int e) {
			options.add(new int[] { a, b, c, d, e });
			return Expression.optionId(id, options.size() - 1);
		}

		/**
		 * Returns null when no option matches. Token entries must equal the class of the next
		 * token, and term entries recurse from the current position and advance by the tokens they
		 * cover.
		 */
		public Expression match(int startPos, ParseStatus stat) {
			Expression bestE = null;
			int e = 0;

			for (int[] option : options) {
				Atom[] children = new Atom[option.length];
				int matched = 0;
				int d = startPos;
				boolean ok = true;

				if (validator != null)
					if (!validator.enter(this, e, stat, startPos)) {
						if (startPos < stat.token.length && startPos > stat.errorPos) {
							stat.errorPos = startPos;
							stat.errorMassage = null;
						}
						return null;
					}

				for (int i = 0; i < option.length; i++) {
					if (option[i] >= TOKEN_ID_BASE) {
						if (d >= stat.token.length) {
							ok = false;
							break;
						}

						if (stat.token[d].getClassId() != option[i]) {
							ok = false;
							break;
						} else {
							children[i] = stat.token[d];
							matched = 1;

							d++;
						}
					} else {
						children[i] = grammar.get(option[i]).match(d, stat);

						if (children[i] == null) {
							ok = false;
							break;
						} else {
							matched = ((Expression) children[i]).tokenMatched;
							d += matched;
						}
					}
				}

				if (ok && validator != null)
					if (!validator.leave(this, e, stat, startPos)) {
						if (startPos > stat.errorPos) {
							stat.errorPos = startPos;
							stat.errorMassage = null;
						}
						return null;
					}

				// Records the farthest token index any attempt reached inside the input,
				// successful or not, and clears the message on each advance.
				if (d < stat.token.length && d > stat.errorPos) {
					stat.errorPos = d;
					stat.errorMassage = null;
				}

				if (ok) {
					Expression e2 = new Expression(id, e, children);

					// The strict comparison keeps the earlier option on a tie, so two options each
					// covering 2 tokens yield the first.
					if (bestE == null || bestE.tokenMatched < e2.tokenMatched)
						bestE = e2;
				}
				e++;
			}

			return bestE;
		}
	}

	/**
	 * Holds the input and the outcome of one parse, and privateData carries caller data through to
	 * validators.
	 */
	public class ParseStatus {
		public Token[] token;
		public Expression expression;
		public int tokenMatched = 0;
		/**
		 * Holds a token index during matching and becomes a character offset when parse returns.
		 */
		public int errorPos = -1;
		public String errorMassage;
		public boolean ok = false;
		public Object privateData = null;
	}
}
