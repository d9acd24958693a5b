package de.brariro.toolkits.simpleparser;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple token based parser.
 */
public class SimpleParser {

	/**
	 * Meta base class for term and token classes.
	 */
	public class Meta {

		int id;

		public Meta(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

	}

	/**
	 * Token class.
	 */
	public class TokenClass extends Meta {

		/**
		 * Flags combine by OR. NOCASE applies only when REGEX is not set.
		 */
		public static final int UNDEFINED = 0;
		public static final int NOCASE = 0x01;
		public static final int REGEX = 0x02;

		private String regex;
		private int params;
		private Object annotation;

		/**
		 * Constructing a class registers it. scanToken tries classes in registration order and
		 * takes the first match.
		 */
		public TokenClass(int id, String regex, int params, Object annotation) {
			super(id);
			this.regex = regex;
			this.params = params;
			this.annotation = annotation;
			tokenClasses.add(this);
		}

		public boolean matches(String text) {

			// Without REGEX the pattern is compared as literal text. With REGEX the whole token
			// text must match.
			if ((params & REGEX) == 0) {
				if ((params & NOCASE) != 0) {
					return text.toLowerCase().equals(regex.toLowerCase());
				} else {
					return text.equals(regex);
				}
			}
			return text.matches(regex);
		}

		public Object getAnnotation() {
			return annotation;
		}

		public void setAnnotation(Object annotation) {
			this.annotation = annotation;
		}

	}

	/**
	 * Represents a Term.
	 */
	public class Term extends Meta {

		List<int[]> options = new ArrayList<int[]>();
		Validator validator;

		public Term(int id) {
			super(id);
			// Registers the term at index id, so id must be below the constructor's maxTerms. A
			// later term with the same id replaces this one.
			grammar.setElementAt(this, id);

		}

		/**
		 * Set a validator
		 * 
		 * @param validator The Validator.
		 */
		public void setValidator(Validator validator) {
			this.validator = validator;
		}

		/**
		 * Get the id for the specified option.
		 * 
		 * @param optionIndex The id.
		 * @return The option id.
		 */
		public int getId(int optionIndex) {
			return Expression.optionId(id, optionIndex);
		}

		/**
		 * Add a option with one value.
		 * 
		 * @param n0 The value as termid/classid.
		 * @return The id for the added Option.
		 */
		public int add(int n0) {
			// In an option, each value from TOKEN_ID_BASE upward is a token class id and each
			// lower value is a term id.
			options.add(new int[] { n0 });
			return Expression.optionId(id, options.size() - 1);
		}

		/**
		 * Add a option with two values.
		 * 
		 * @param n0 The value0 as termid/classid.
		 * @param n1 The value1 as termid/classid.
		 * @return The id for the added Option.
		 */
		public int add(int n0, int n1) {
			options.add(new int[] { n0, n1 });
			return Expression.optionId(id, options.size() - 1);
		}

		/**
		 * Add a option with three values.
		 * 
		 * @param n0 The value0 as termid/classid.
		 * @param n1 The value1 as termid/classid.
		 * @param n2 The value2 as termid/classid.
		 * @return The id for the added Option.
		 */
		public int add(int n0, int n1, int n2) {
			options.add(new int[] { n0, n1, n2 });
			return Expression.optionId(id, options.size() - 1);
		}

		/**
		 * Add a option with four values.
		 * 
		 * @param n0 The value0 as termid/classid.
		 * @param n1 The value1 as termid/classid.
		 * @param n2 The value2 as termid/classid.
		 * @param n3 The value3 as termid/classid.
		 * @return The id for the added Option.
		 */
		public int add(int n0, int n1, int n2, int n3) {
			options.add(new int[] { n0, n1, n2, n3 });
			return Expression.optionId(id, options.size() - 1);
		}

		/**
		 * Add a option with five values.
		 * 
		 * @param n0 The value0 as termid/classid.
		 * @param n1 The value1 as termid/classid.
		 * @param n2 The value2 as termid/classid.
		 * @param n3 The value3 as termid/classid.
		 * @param n4 The value4 as termid/classid.
		 * @return The id for the added Option.
		 */
		public int add(int n0, int n1, int n2, int n3, int n4) {
			options.add(new int[] { n0, n1, n2, n3, n4 });
			return Expression.optionId(id, options.size() - 1);
		}

		/**
		 * Tries every option from tokenPos and keeps the one consuming the most tokens. Options
		 * must not begin with their own term, directly or indirectly, or the recursion never ends.
		 */
		public Expression match(int tokenPos, ParseStatus status) {

			Expression match = null;
			int optionIndex = 0;
			for (int[] option : options) {
				Atom[] expressions = new Atom[option.length];
				int position = tokenPos;
				boolean found = true;

				// validation on term entry
				if ((validator != null) && !validator.enter(this, optionIndex, status, tokenPos)) {
					// errorPos keeps the furthest token index reached. Entry refusals at the end
					// of the input are not recorded.
					if ((tokenPos > status.errorPos) && (tokenPos < status.token.length)) {
						status.errorPos = tokenPos;
						status.errorMassage = null;
					}
					return null;
				}

				for (int j = 0; j < option.length; j++) {
					int metaId = option[j];

					if (metaId >= TOKEN_ID_BASE) { // classId match
						if (position >= status.token.length) {
							found = false;
							break;
						} else if (status.token[position].getClassId() != metaId) {
							found = false;
							break;
						}
						expressions[j] = status.token[position];
						position++;
					} else {
						// Every term id used must have a Term registered. An empty slot gives null
						// here, and the call fails.
						expressions[j] = grammar.get(metaId).match(position, status);
						if (expressions[j] == null) {
							found = false;
							break;
						}
						position += ((Expression) expressions[j]).tokenMatched;
					}
				}

				// validation on successful term exit
				if (found && (validator != null) && !validator.leave(this, optionIndex, status, tokenPos)) {
					if (tokenPos > status.errorPos) {
						status.errorPos = tokenPos;
						status.errorMassage = null;
					}
					return null;
				}

				// Any option that stops short of the input end moves errorPos forward, even when
				// it matched.
				if (position < status.token.length) {
					if (position > status.errorPos) {
						status.errorPos = position;
						status.errorMassage = null;
					}
				}
				if (found) {
					Expression e = new Expression(id, optionIndex, expressions);
					// The comparison is strict, so the earliest option wins among equally long
					// matches.
					if ((match == null) || (match.tokenMatched < e.tokenMatched)) {
						match = e;
					}
				}
				optionIndex++;
			}
			return match;
		}

	}

	/**
	 * Status class.
	 */
	public class ParseStatus {

		public Token[] token;
		public Expression expression;
		public int tokenMatched = 0;
		public int errorPos = -1;
		public String errorMassage;

		public boolean ok = false;

		public Object privateData = null;

	}

	/**
	 * Token class ids start here so they never collide with term ids, which must stay below this
	 * value.
	 */
	protected static final int TOKEN_ID_BASE = 0x00010000;
	/**
	 * Class id given to text that no token class accepts. It lies below the base, so it never
	 * fills a token slot in an option.
	 */
	protected static final int ERROR_TOKEN = 0x0000FFFF;

	protected String tokenSplitter;
	protected List<TokenClass> tokenClasses = new ArrayList<TokenClass>();

	protected Vector<Term> grammar = new Vector<Term>();

	/**
	 * Text between splitter matches is dropped. Each matched piece becomes a token with its
	 * character offset and length.
	 */
	protected Token[] scanToken(String text) {
		List<Token> token = new ArrayList<Token>();
		Pattern p = Pattern.compile(tokenSplitter);
		Matcher m = p.matcher(text);
		while (m.find()) {
			int s = m.start();
			int l = m.end() - m.start();
			String g = m.group();
			boolean tokenized = false;
			for (TokenClass tc : tokenClasses) {
				if (tc != null) {
					if (tc.matches(g)) {
						token.add(new Token(tc.getId(), s, l, g, tc.getAnnotation()));
						tokenized = true;
						break;
					}
				}
			}
			if (!tokenized) {
				token.add(new Token(ERROR_TOKEN, s, l, g, null));
			}
		}
		return token.toArray(new Token[token.size()]);
	}

	/**
	 * ok is set only when the base rule consumed every token. A partial match still sets
	 * expression and tokenMatched.
	 */
	protected void parseExpression(int baseRule, ParseStatus status) {
		Expression expression = grammar.get(baseRule).match(0, status);
		status.expression = expression;
		if (expression != null) {
			status.tokenMatched = expression.tokenMatched;
			status.ok = status.token.length == status.expression.tokenMatched;
		}
	}

	/**
	 * Parse text and provide all information via ParseStatus.
	 * 
	 * @param text        The text.
	 * @param baseRule    The basic rule
	 * @param privateData A optional caller- provate data
	 * @return The status after parsing.
	 */
	public ParseStatus parse(String text, int baseRule, Object privateData) {
		ParseStatus status = new ParseStatus();
		status.privateData = privateData;
		// Null text counts as success, with token and expression left null.
		if (text == null) {
			status.ok = true;
			return status;
		}
		status.token = scanToken(text);
		parseExpression(baseRule, status);
		// errorPos turns from a token index into a character offset. With no error recorded it is
		// 0.
		if (status.errorPos < 0) {
			status.errorPos = 0;
		} else {
			status.errorPos = status.token[status.errorPos].start;
		}
		return status;
	}

	/**
	 * maxTerms fixes the range of term ids that can be registered.
	 */
	public SimpleParser(int maxTerms) {
		super();
		grammar.setSize(maxTerms);
	}

	/**
	 * Updates every class with that id. Tokens already scanned keep the annotation they were
	 * created with.
	 */
	public void setAnnotation(int tokenId, Object annotation) {
		for (TokenClass tc : tokenClasses) {
			if ((tc != null) && (tc.getId() == tokenId)) {
				tc.setAnnotation(annotation);
			}
		}
	}

}
