/*
 * Parses and evaluates a small scripting language whose operators, literals and per-class
 * behaviour are registered at run time. A Builder holds the operator table and a top-level
 * Context. Parsing turns the text into a doubly linked chain of Token items and walks it once from
 * left to right; at each token it replaces runs of neighbouring items with expression or statement
 * nodes until one node remains. Evaluating a node looks up the Implementation registered on its
 * Operator for the runtime class of its first operand and caches it in that node. Variables live
 * in VarHolder cells shared between the Context and the nodes that read them, and break, continue
 * and return travel as preallocated exceptions.
 */
package de.brariro.toolkits.pattern.expression;

import de.brariro.toolkits.pattern.assist.IAssist;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Root type of every parsed node. Because it is also an IContext, callers can set parameters and
 * variables through the node returned by parse before calling eval.
 */
public interface IExpression extends IContext {
  String LANGUAGE = "jx";

  /**
   * Marker supertype of every operator implementation; Operator.addImplementation files an
   * instance under the sub-interface it implements.
   */
  static interface Implementation {
  }

  /**
   * Never implemented. Its Class object stands in for the runtime class of a null operand when
   * implementations are looked up, and a literal implementation returns it to denote a null
   * constant.
   */
  static interface NullClass {
  }

  /**
   * Used for an operator that has no left operand, as found by tryReduceUnary; receives the
   * already evaluated operand value.
   */
  interface UnaryImplementation<T> extends Implementation {
    Object eval(T a) throws Exception;

  }

  interface PrefixImplementation<T> extends Implementation {
    Object eval(T a) throws Exception;

  }

  /**
   * Receives the current value of an assignable operand; PostfixOperation writes the returned
   * value back into that operand and yields it.
   */
  interface PostfixImplementation<T> extends Implementation {
    Object eval(T a) throws Exception;

  }

  /**
   * For compound assignments: a is the target's current value and b the still unevaluated
   * right-hand side, which the implementation evaluates itself; AssignOperation stores the
   * returned value in the target.
   */
  interface AssignImplementation<T> extends Implementation {
    Object eval(T a, IExpression b) throws Exception;

  }

  /**
   * a is the evaluated left operand while b is still unevaluated, so an implementation can skip b
   * entirely, as a short-circuit operator would; exp is the BinaryOperation node itself.
   */
  interface BinaryImplementation<T> extends Implementation {
    Object eval(IExpression exp, T a, IExpression b) throws Exception;

  }

  /**
   * Returns null when the token is not a literal of its kind, else the value. The parser asks
   * literal operators in descending priority order and keeps the first non-null answer.
   */
  interface LiteralImplementation extends Implementation {
    Object eval(Token token);

  }

  /**
   * Grouping type for member access; MemberOperation looks up the eval, call or assign variant
   * depending on how the member is used.
   */
  interface MemberImplementation extends Implementation {

  }

  /**
   * b is the member name as written after the dot, without the dot.
   */
  interface MemberEvalImplementation<T> extends MemberImplementation {
    Object eval(T a, String b) throws Exception;

  }

  interface MemberCallImplementation<T> extends MemberImplementation {
    Object call(T a, String b, Object... parameters) throws Exception;

  }

  /**
   * Used when a member expression is the target of an assignment; its return value becomes the
   * assignment's result.
   */
  interface MemberAssignImplementation<T> extends MemberImplementation {
    Object assign(T a, String b, Object value) throws Exception;

  }

  /**
   * Grouping type for index access; IndexOperation looks up the eval or assign variant below,
   * depending on use.
   */
  interface IndexImplementation extends Implementation {

  }

  /**
   * index is the value of the expression between the brackets, evaluated after the target.
   */
  interface IndexEvalImplementation<T> extends IndexImplementation {
    Object eval(T a, Object index) throws Exception;

  }

  interface IndexAssignImplementation<T> extends IndexImplementation {
    Object assign(T a, Object index, Object value) throws Exception;

  }

  /**
   * type is the trimmed text between the parentheses of the cast token.
   */
  interface CastImplementation<T> extends Implementation {
    Object eval(T a, String type) throws Exception;

  }

  /**
   * Operator kinds occupy the low four bits of an operator's type and index Builder.operators; the
   * flags sit above them.
   */
  static final int OP_TYPE_UNARY = 0;
  static final int OP_TYPE_PREFIX = 1;
  static final int OP_TYPE_POSTFIX = 2;
  static final int OP_TYPE_BINARY = 3;
  static final int OP_TYPE_TERNARY = 4;
  static final int OP_TYPE_ASSIGN = 5;
  static final int OP_TYPE_CALL = 6;
  static final int OP_TYPE_CAST = 7;
  static final int OP_TYPE_LITERAL = 8;
  static final int OP_TYPE_MEMBER = 9;
  static final int OP_TYPE_INDEX = 10;
  /**
   * Selects the kind bits, 15. Example: the default assignment's type is 5 | 16 = 21, and 21 & 15
   * = 5 files it under OP_TYPE_ASSIGN.
   */
  static final int OP_TYPE_MASK = (1 << 4) - 1;
  static final int OP_TYPE_LEFT_ASSOC = 0x0;
  /**
   * When the operator to the right has the same priority and this flag, tryReduceBinary does not
   * reduce the left operation yet, so x op y op z groups as x op (y op z).
   */
  static final int OP_TYPE_RIGHT_ASSOC = 0x1 << 4;
  /**
   * Marks operators that produce a boolean; OperationExpression.isBoolean reports it.
   */
  static final int OP_TYPE_BOOLEAN = 0x1 << 5;

  /**
   * A lower number binds tighter: 1 for member, index, call and postfix, up to 14 for assignment.
   * tryReduceBinary compares these numbers between neighbouring binary operators.
   */
  static final int OP_PRIO_ASSIGN = 14;
  static final int OP_PRIO_TERNARY = 13;
  static final int OP_PRIO_LOGICAL_OR = 12;
  static final int OP_PRIO_LOGICAL_AND = 11;
  static final int OP_PRIO_BITWISE_OR = 10;
  static final int OP_PRIO_BITWISE_EXOR = 9;
  static final int OP_PRIO_BITWISE_AND = 8;
  static final int OP_PRIO_EQUALITY = 7;
  static final int OP_PRIO_RELATIONAL = 6;
  static final int OP_PRIO_SHIFT = 5;
  static final int OP_PRIO_ADDITIVE = 4;
  static final int OP_PRIO_MULITPLICATIVE = 3;
  static final int OP_PRIO_PREFIX_CAST_UNARY = 2;
  static final int OP_PRIO_POSTFIX_INDEX_CALL_MEMBER = 1;

  /**
   * Token kinds below the keyword field are single bits, so Token.is can test a token against
   * several kinds joined with |.
   */
  static final int TOK_VAL_LITERAL = 1 << 0;
  static final int TOK_IDENTIFIER = 1 << 1;
  static final int TOK_MEMBER = 1 << 2;
  static final int TOK_OPERATOR = 1 << 3;
  static final int TOK_CAST = 1 << 4;
  static final int TOK_ROPEN = 1 << 5;
  static final int TOK_RCLOSE = 1 << 6;
  static final int TOK_SOPEN = 1 << 7;
  static final int TOK_SCLOSE = 1 << 8;
  /**
   * Shares the bit of TOK_ROPEN, so '{' and '(' tokens test alike.
   */
  static final int TOK_COPEN = TOK_ROPEN;
  static final int TOK_CCLOSE = 1 << 10;
  static final int TOK_COMMA = 1 << 11;
  static final int TOK_SEMICOLON = 1 << 12;
  static final int TOK_QUESTION = 1 << 13;
  static final int TOK_COLON = 1 << 18;
  static final int TOK_NEW = 1 << 19;

  /**
   * Sentinels placed at the start and end of every token list.
   */
  static final int TOK_START = 1 << 22;
  static final int TOK_END = 1 << 23;
  /**
   * Keywords use bits 24 to 27 as a small number rather than as flags: if 1, else 2, for 3, break
   * 4, continue 5, while 6, import 7, var 8, return 9. Token.is compares such codes exactly,
   * because for (3) shares a bit with if (1).
   */
  static final int TOK_MASK_STATEMENTS = 15 << 24;
  static final int TOK_IF = 1 << 24;
  static final int TOK_ELSE = 1 << 25;
  static final int TOK_FOR = 3 << 24;
  static final int TOK_BREAK = 1 << 26;
  static final int TOK_CONTINUE = (1 << 24) | (1 << 26);
  static final int TOK_WHILE = 3 << 25;
  static final int TOK_IMPORT = 7 << 24;
  static final int TOK_VAR = 1 << 27;
  static final int TOK_RETURN = (1 << 24) | (1 << 27);
  /**
   * Kinds that, found just before an operator or cast token, show that no operand precedes it, so
   * tryReduceUnary and tryReduceCast take the operator as unary. The value has bits outside the
   * keyword field, so Token.is tests it by overlap and every token carrying a keyword code
   * matches.
   */
  static final int TOK_SEPERATOR = TOK_MASK_STATEMENTS | TOK_END | TOK_START | TOK_COLON | TOK_QUESTION | TOK_SEMICOLON
      | TOK_COMMA | TOK_CCLOSE | TOK_SCLOSE | TOK_SOPEN | TOK_RCLOSE | TOK_ROPEN;

  public Object eval() throws ExpressionEvalException;

  /**
   * Sets the Builder's positional parameters, then evaluates; see Context.set for when the values
   * are ignored.
   */
  public Object eval(Object... parameters) throws ExpressionEvalException;

  /**
   * True only for operation nodes whose operator carries OP_TYPE_BOOLEAN.
   */
  boolean isBoolean();

  /**
   * Only diagnostics do any work in the returned assist; it reparses the whole source each time
   * they are requested.
   */
  static IAssist createAssist(Builder builder, String source) {
    return new Assist(builder, source);
  }
  
  /**
   * Self-check helper: parses the text, fills the positional parameters from tests, evaluates, and
   * prints each stage to standard output. The value must equal result by equals, or both must be
   * null. A mismatch throws an ExpressionException, which is caught here like any parse or eval
   * failure; its stack trace is printed and null is returned.
   */
  public static Object test(Builder builder, String expressionText, Object result, Object... tests) {
    try {
      System.out.print(expressionText);
      System.out.print(" ==> ");
      IExpression exp = builder.parse(expressionText);

      exp.set(tests);
      System.out.print(exp);
      System.out.print(" ==> ");
      Object a = exp.eval();
      System.out.println(a + " (" + (a != null ? a.getClass() : "") + ")");
      // Example: expected Integer 3 against a computed Integer 3 passes; against a computed Long 3
      // it fails, because equals compares the boxed types too.
      if (result != null && !result.equals(a) || result == null && a != null) {
        throw new ExpressionException("Invalid result");
      }
      return a;
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Assist bound to one source text fixed at construction, so a changed document needs a new
   * instance.
   */
  static class Assist implements IAssist {

	String sourceCode;
	Builder builder;

	public Assist(Builder builder, String sourceCode) {
		this.sourceCode = sourceCode;
		this.builder = builder;
	}

	@Override
	public void provideCompletions(int line, int column, CompletionsListener receiver) {
	}

	@Override
	public String provideHover(int line, int column) {
		return null;
	}

	/**
	 * Parses the source with the builder and reports the ExpressionException that stops the parse,
	 * with its message and position, to the receiver; a successful parse reports nothing. Parsing
	 * goes through the builder's main context, so it also creates variable holders there for
	 * identifiers it meets.
	 */
	@Override
	public void provideDiagnostics(int flags, DiagnosticsListener receiver) {
		try {
			builder.parse(sourceCode);
		}
		catch (ExpressionException e) {
			// The line is 1-based and the column 0-based, both derived from the exception's offset
			// into the source. Tokenize errors have length 1; parse and eval errors have the
			// length of their token's text.
			receiver.handle(4, e.getMessage(), e.getLine(), e.getColumn(), e.getLength());
		}
	}

	@Override
	public int provideDefinition(int line, int column) {
		return 0;
	}

	@Override
	public void provideReferences(int flags, int line, boolean skipDeclarations, ReferencesListener receiver) {
	}

	@Override
	public String organizeImports(int flags) {
		return null;
	}

	@Override
	public String format(int flags, int offset, int length) {
		return null;
	}

  }

  /**
   * Owns the operator table and the top-level Context. Operators register themselves here when
   * constructed, and tokenize and the reducers consult the table at parse time, so operators added
   * later affect only later parses.
   */
  public  class Builder {

    /**
     * Indexed by operator kind (type & OP_TYPE_MASK). Each map keeps operators by name in
     * registration order, and a later operator with the same kind and name replaces the earlier
     * one.
     */
    protected Map<String, Operator>[] operators = new LinkedHashMap[16];
    /**
     * The one context that parse uses. Its variable holders persist across parse calls, so two
     * parsed texts using the same identifier share one value.
     */
    protected Context mainContext;
    /**
     * Compared by identity in AssignOperation.eval: '=' stores the right-hand value and ':='
     * stores it only into an uninitialized target, so neither needs a registered implementation.
     */
    final Operator defaultAssign;
    final Operator defaultInit;

    boolean hasOperator(int type, Token token) {
      return this.getOperator(type, token.text) != null;
    }

    Operator getOperator(int type, Token token) {
      return this.getOperator(type, token.text);
    }

    boolean hasOperator(int type, String text) {
      return this.getOperator(type, text) != null;
    }

    /**
     * A negative type means no kind was recognised (OperatorImplementation passes -1) and yields
     * null, as does a kind with no operators registered yet.
     */
    Operator getOperator(int type, String text) {
      return type < 0 || operators[type] == null ? null : operators[type].get(text);
    }

    /**
     * Collects the operators registered as literals, sorted with the highest priority number
     * first; tryReduceLiteral asks them in that order.
     */
    List<Operator> getOperators(int type) {
      List<Operator> list = new ArrayList<Operator>();
      if (operators[OP_TYPE_LITERAL] != null) {
        for (Operator op : operators[OP_TYPE_LITERAL].values()) {
          list.add(op);
        }
        list.sort((op1, op2) -> op1.priority > op2.priority ? -1 : op1.priority < op2.priority ? 1 : 0);
      }
      return list;
    }

    /**
     * The names become positional parameters of the main context, in order. The member, index and
     * call operators are created here without implementations. Member and index expressions fail
     * at evaluation until implementations for the operand classes are added, for example through
     * OperatorImplementation.
     */
    public Builder(String... parameter) throws ExpressionBuilderException {
      mainContext = new Context(parameter);

      new Operator(this, OP_TYPE_MEMBER, ".", 1);
      new Operator(this, OP_TYPE_INDEX, "[]", 1);
      new Operator(this, OP_TYPE_CALL, "()", 1);
      defaultAssign = new Operator(this, OP_TYPE_ASSIGN | OP_TYPE_RIGHT_ASSOC, "=", OP_PRIO_ASSIGN);
      defaultInit = new Operator(this, OP_TYPE_ASSIGN | OP_TYPE_RIGHT_ASSOC, ":=", OP_PRIO_ASSIGN);
    }

    /**
     * Splits text into a linked chain of tokens bracketed by START and END; each token remembers
     * its start offset and the full text for error positions. Whitespace and both comment styles
     * are dropped, and operator tokens are accepted only if the builder knows them. Example: "x.y
     * + 2" gives START, x, y as a member, +, 2, END, provided '+' is registered.
     */
    List<Token> tokenize(String text) throws Exception {
      int pos = 0;
      List<Token> list = new ArrayList<Token>();
      Token last = null;
      list.add(last = new Token(last, TOK_START, "<START>", pos, text));
      while (pos < text.length()) {
        // ll, next and nn are the previous, current and following characters, with 0 standing for
        // a position past either end.
        char ll = pos > 0 ? text.charAt(pos - 1) : 0;
        char next = text.charAt(pos);
        char nn = pos < text.length() - 1 ? text.charAt(pos + 1) : 0;
        int pos2 = pos;
        String sn = "";
        if (Character.isWhitespace(next)) {
          pos += 1;
          continue;
        } else if (Character.isDigit(next)) {
          // A number runs through digits and letters. A '.' is included only when a digit
          // follows. Example: "1.5e3" and "0x1F" are single tokens, while in "2.abs" the '.'
          // starts a member token.
          while (Character.isLetter(next) || next == '.' && Character.isDigit(nn)
              || Character.isDigit(next)) {
            sn = sn + next;
            pos += 1;
            next = pos < text.length() ? text.charAt(pos) : 0;
            nn = pos < text.length() - 1 ? text.charAt(pos + 1) : 0;
          }
          list.add(last = new Token(last, TOK_VAL_LITERAL, sn, pos2, text));
          continue;
        } else if (next == '"') {
          sn = sn + next;
          char l = next;
          pos += 1;
          next = pos < text.length() ? text.charAt(pos) : 0;
          while (next != 0 && (next != '"' || l == '\\')) {
            sn = sn + next;
            l = next;
            pos += 1;
            next = pos < text.length() ? text.charAt(pos) : 0;
          }
          sn = sn + next;
          l = next;
          pos += 1;
          next = pos < text.length() ? text.charAt(pos) : 0;
          list.add(last = new Token(last, TOK_VAL_LITERAL, sn, pos2, text));
          continue;
        } else if (next == '\'') {
          sn = sn + next;
          char l = next;
          pos += 1;
          next = pos < text.length() ? text.charAt(pos) : 0;
          while (next != 0 && (next != '\'' || l == '\\')) {
            sn = sn + next;
            l = next;
            pos += 1;
            next = pos < text.length() ? text.charAt(pos) : 0;
          }
          sn = sn + next;
          l = next;
          pos += 1;
          next = pos < text.length() ? text.charAt(pos) : 0;
          list.add(last = new Token(last, TOK_VAL_LITERAL, sn, pos2, text));
          continue;
        } else if (next == '/' && nn == '*') {
          next = ' ';
          while (next != 0 && (ll != '*' || next != '/')) {
            ll = next;
            pos += 1;
            next = pos < text.length() ? text.charAt(pos) : 0;
          }
          pos += 1;
          continue;
        } else if (next == '/' && nn == '/') {
          while (next != 0 && (next != '\n')) {
            pos += 1;
            next = pos < text.length() ? text.charAt(pos) : 0;
          }
          pos += 1;
          continue;
        } else if (Character.isLetter(next)) {
          while (Character.isLetter(next) || Character.isDigit(next) || next == '_') {
            sn = sn + next;
            pos += 1;
            next = pos < text.length() ? text.charAt(pos) : 0;
          }

          int type = TOK_IDENTIFIER;
          if (sn.equals("for")) {
            type = TOK_FOR;
          } else if (sn.equals("break")) {
            type = TOK_BREAK;
          } else if (sn.equals("continue")) {
            type = TOK_CONTINUE;
          } else if (sn.equals("if")) {
            type = TOK_IF;
          } else if (sn.equals("else")) {
            type = TOK_ELSE;
          } else if (sn.equals("while")) {
            type = TOK_WHILE;
          } else if (sn.equals("import")) {
            type = TOK_IMPORT;
          } else if (sn.equals("var")) {
            // the keyword produces no token
            continue;
          } else if (sn.equals("return")) {
            type = TOK_RETURN;
          } else if (sn.equals("new")) {
            type = TOK_NEW;
          }
          list.add(last = new Token(last, type, sn, pos2, text));
          continue;
        } else if (next == '.' && Character.isLetter(nn)) {
          next = ll = '.';
          pos += 1;
          nn = pos < text.length() ? text.charAt(pos) : 0;
          while (Character.isLetter(nn) || Character.isDigit(nn) || nn == '_') {
            sn = sn + nn;
            pos += 1;
            nn = pos < text.length() ? text.charAt(pos) : 0;
          }
          list.add(last = new Token(last, TOK_MEMBER, sn, pos2, text));
          continue;
        } else if (next == '(') {
          int n;
          for (n = pos; n < text.length(); n++) {
            if (text.charAt(n) == ')') {
              sn = text.substring(pos + 1, n).trim();
              if (getOperator(OP_TYPE_CAST, sn) != null) {
                list.add(last = new Token(last, TOK_CAST, sn, pos2, text));
                pos = n + 1;
              }
            }
          }
          if (pos == pos2) {
            sn = sn + next;
            list.add(last = new Token(last, TOK_ROPEN, sn, pos2, text));
            pos += 1;
          }
          continue;
        } else if (next == ')') {
          sn = sn + next;
          pos += 1;
          list.add(last = new Token(last, TOK_RCLOSE, sn, pos2, text));
          continue;
        } else if (next == '[' || next == ']') {
          sn = sn + next;
          pos += 1;
          list.add(last = new Token(last, (next == '[') ? TOK_SOPEN : TOK_SCLOSE, sn, pos2, text));
          continue;
        } else if (next == '{' || next == '}') {
          sn = sn + next;
          pos += 1;
          list.add(last = new Token(last, (next == '{') ? TOK_COPEN : TOK_CCLOSE, sn, pos2, text));
          continue;
        } else if (next == ',' || next == ';') {
          sn = sn + next;
          pos += 1;
          list.add(last = new Token(last, (next == ',') ? TOK_COMMA : TOK_SEMICOLON, sn, pos2, text));
          continue;
        } else if (next == '?' || next == ':' && nn != '=') {
          sn = sn + next;
          pos += 1;
          list.add(last = new Token(last, (next == '?') ? TOK_QUESTION : TOK_COLON, sn, pos2, text));
          continue;
        }
        // longest sequence of operator characters that ends with a known operator
        String o = null;
        // Example with '+' and '+=' registered: "+=" grows from + to += and both match, so the
        // token is +=. In "+-" the '+' matches but "+-" does not, so the loop stops, the token is
        // + and '-' is read next. Characters before the first match are kept, which lets an
        // unregistered prefix lead to a longer registered operator.
        while ((next == '+' || next == '-' || next == '*' || next == '/' || next == '%'
            || next == '=' || next == '!' || next == '<' || next == '>'
            || next == '|' || next == '&' || next == '~' || next == ':') &&
            pos < text.length()) {
          String os = sn + text.charAt(pos);
          if (hasOperator(OP_TYPE_UNARY, os)
              || hasOperator(OP_TYPE_BINARY, os)
              || hasOperator(OP_TYPE_ASSIGN, os)
              || hasOperator(OP_TYPE_POSTFIX, os)
              || hasOperator(OP_TYPE_PREFIX, os)) {
            sn = os;
            o = sn;
          } else if (o != null) {
            break;
          } else {
            sn = os;
          }
          pos += 1;
          next = pos < text.length() ? text.charAt(pos) : 0;
        }
        // When no registered operator was found, including when the character is not an operator
        // character at all, tokenizing fails at the current offset.
        if (o != null) {
          list.add(last = new Token(last, TOK_OPERATOR, sn, pos2, text));
        } else {
          throw new ExpressionTokenizeException("Operator not found", text, pos);
        }
      }
      // END takes the offset just past the text.
      list.add(new Token(last, TOK_END, "<END>", pos, text));
      return list;
    }
    
    
    public IExpression parse(String text) throws ExpressionException {
      return mainContext.parse(text);
    }


    /**
     * Variable scope plus parser. Variables are VarHolder cells looked up by name here, then in
     * the parent context if one is set. The nodes built by parse are inner classes of the context,
     * and at evaluation they read its holders and its progress field.
     */
    class Context implements IContext {
      /**
       * Holders of the positional parameters in constructor order; the same holders are also
       * reachable by name through variables.
       */
      private VarHolder[] parameter;

      private Map<String, VarHolder> variables = new LinkedHashMap<String, VarHolder>();
      private Context parent;
      /**
       * The last IProgress value passed in through set; loops stop when it reports cancellation.
       */
      IProgress progress;
      /**
       * Bracket each node in toString output so the nesting is visible.
       */
      static final String EOPEN = "\u27EA";
      static final String ECLOSE = "\u27EB";
      

      protected Context(String... names) {
        if( names != null )parameter = new VarHolder[names.length];
        for (int i = 0; i < names.length; i++) {
          VarHolder varHolder = new VarHolder();
          variables.put(names[i], varHolder);
          parameter[i] = varHolder;
        }

      }

      /**
       * Assigns values by position to the declared parameters and marks them initialized. More
       * values than declared parameters are ignored as a whole, and fewer leave the rest
       * unchanged. Example: with parameters (x, y), set(1) changes only x and set(1, 2, 3) changes
       * nothing.
       */
      @Override
      public void set(Object... parameters) {
        if (parameter != null && parameters.length <= parameter.length)
          for (int i = 0; i < parameters.length; i++) {
            VarHolder varHolder = parameter[i];
            varHolder.value = parameters[i];
            varHolder.initialized = true;
            if (parameters[i] instanceof IProgress) {
              progress = (IProgress) parameters[i];
            }
          }
      }

      /**
       * Updates an existing variable, searching the parents when it is not local, and returns its
       * previous value. A name found nowhere is not created and yields null, the same as a
       * variable whose old value was null.
       */
      @Override
      public Object set(String name, Object value) {
        if (variables.containsKey(name)) {
          VarHolder varHolder = variables.get(name);
          Object oldValue = varHolder.value;
          varHolder.value = value;
          varHolder.initialized = true;
          if (value instanceof IProgress) {
            progress = (IProgress) value;
          }
          return oldValue;

        }
        return parent != null ? parent.set(name, value) : null;
      }

      @Override
      public Object get(String name) {
        if (variables.containsKey(name)) {
          return variables.get(name).value;
        }
        return parent != null ? parent.get(name) : null;
      }

      protected VarHolder getHolder(String name) {
        return variables.containsKey(name) ? variables.get(name) : parent != null ? parent.getHolder(name) : null;
      }

      /**
       * Returns the visible holder for name, or creates an uninitialized one in this context. The
       * parser calls this for every identifier that no literal operator claims, so mentioning a
       * variable is enough to declare it.
       */
      protected VarHolder assertHolder(String name) {
        VarHolder holder = getHolder(name);
        if (holder == null) {
          variables.put(name, holder = new VarHolder());
        }
        return holder;
      }

      /**
       * Single left-to-right pass: each token, when reached, triggers reductions that look
       * backward through the chain and one token ahead. A '}' or END closes a statement list; any
       * other token may complete an expression. expression keeps the latest non-null result.
       * Example: for "1+2", reaching 2 builds the binary node; reaching END removes END and puts
       * that node in place of START, leaving it with no neighbours.
       */
      private IExpression parse(String text) throws ExpressionException {
        Item expression = null;
        Token token = null;
        try {
          List<Token> tokens = tokenize(text);
          if (tokens != null && !tokens.isEmpty()) {
            for (Token token2 : tokens) {
              token = token2; 
              if (token2.isToken(TOK_CCLOSE) || token2.isToken(TOK_END)) {
                Statement stmts = reduceStatements(token2, (Token) token2.next());
                if (stmts != null) {
                  expression = stmts;   
                }
                continue;
              }
              Expression expr = reduceExpressions(token2, (Token) token2.next());
              if (expr != null) {
                expression = expr;   
              }
            }
            // A final node with neighbours means some tokens were not absorbed. Empty text leaves
            // only START and END, reduces to nothing and fails here too.
            if (expression == null || expression.prev() != null || expression.next() != null) {
              throw new ExpressionParseException("Could not reduce Expression", token);
            }
          }
        } catch (Throwable e) {
          // Any other failure, such as a runtime exception thrown by an implementation during
          // literal parsing, is wrapped with the token being processed so that the error still has
          // a position.
          if( !(e instanceof ExpressionException) ) {
            e = new ExpressionParseException(e.getMessage(), token, e);
          }
          throw (ExpressionException) e;
        }
        return expression instanceof IExpression ? (IExpression) expression : null;
      }

      /**
       * Base of the nodes built from statement keywords and statement lists; isStmt lets
       * reduceStatements accept a statement already built as one unit.
       */
      abstract class Statement extends ExpressionItem implements IExpression, IContext {

        protected Statement(Token token) {
          super(token);
        }

        @Override
        boolean isStmt() {
          return true;
        }
      }

      /**
       * return with an optional value. The value is stored in a single exception instance made
       * with the node and thrown on every evaluation; the Statements node closed by END turns it
       * into the result.
       */
      class ReturnStatement extends Statement {
        
        /**
         * Being an ExpressionEvalException, it passes unchanged through the catch blocks of other
         * nodes, which rethrow evaluation exceptions as they are.
         */
        class ReturnException extends ExpressionControlException {
          public ReturnException() {
            super(ReturnStatement.this);
          }
        };

        private final IExpression expression;
        private final ReturnException e;

        protected ReturnStatement(Token token, IExpression expression) {
          super(token);
          this.expression = expression;
          e = new ReturnException();
        }    
        
        @Override
        public Object eval() throws ExpressionEvalException {
          try {
            e.value = expression != null ? expression.eval() : null;
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("Return exception", this, e);
          }
          throw e;
        }

        @Override
        public String toString() {
          return EOPEN + "RETURN" + ECLOSE;
        }
      }
      
      /**
       * Throws its preallocated exception; the nearest enclosing for or while loop catches it and
       * goes on with the next condition test.
       */
      class ContinueStatement extends Statement {

        class ContinueException extends ExpressionControlException {
          public ContinueException() {
            super(ContinueStatement.this);
          }
        };

        private final ContinueException e;

        protected ContinueStatement(Token token) {
          super(token);
          e = new ContinueException();
        }    
        
        @Override
        public Object eval() throws ExpressionEvalException {
          throw e;
        }

        @Override
        public String toString() {
          return EOPEN + "CONT" + ECLOSE;
        }
      }
      

      /**
       * Throws its preallocated exception; the nearest enclosing for or while loop catches it and
       * ends. Outside a loop it reaches the caller of eval as an ExpressionEvalException without a
       * message.
       */
      class BreakStatement extends Statement {

        class BreakException extends ExpressionControlException {
          public BreakException() {
            super(BreakStatement.this);
          }
        };

        private final BreakException e;

        protected BreakStatement(Token token) {
          super(token);
          e = new BreakException();
        }    
        
        @Override
        public Object eval() throws ExpressionEvalException {
          throw e;
        }

        @Override
        public String toString() {
          return EOPEN + "BREAK" + ECLOSE;
        }
      }

      /**
       * expressions[0] is the parenthesised condition and expressions[1] the body, so it runs like
       * a while loop.
       */
      class ForStatement extends Statement {
        private final IExpression[] expressions;

        protected ForStatement(Token token, IExpression... expressions) {
          super(token);
          this.expressions = expressions;
        }

        @Override
        public Object eval() throws ExpressionEvalException {
          Object value = null;
          try {
            // The condition must yield the Boolean.TRUE instance; null or any other value ends the
            // loop. Cancellation through the context's IProgress is checked before each round. A
            // break leaves the loop, a continue goes back to the condition. The result is always
            // null.
            while (expressions[0].eval() == Boolean.TRUE && (progress == null || !progress.isCanceled())) {
              try {
                value = expressions[1].eval();
              } catch (BreakStatement.BreakException e) {
                break;
              } catch (ContinueStatement.ContinueException e) {
              }
            }
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("For exception", this, e);
          }
          return null;
        }

        @Override
        public String toString() {
          return EOPEN + "FOR" + expressions[0] + expressions[1] + ECLOSE;
        }
      }
      
      /**
       * Same loop rules as ForStatement. Exceptions from the body other than break and continue
       * are rethrown or wrapped within the round; an exception from the condition propagates as
       * thrown.
       */
      class WhileStatement extends Statement {
        private final IExpression[] expressions;

        protected WhileStatement(Token token, IExpression... expressions) {
          super(token);
          this.expressions = expressions;
        }

        @Override
        public Object eval() throws ExpressionEvalException {
          Object value = null;
          
          while (expressions[0].eval() == Boolean.TRUE && (progress == null || !progress.isCanceled())) {
            try {
              value = expressions[1].eval();              
            } catch (BreakStatement.BreakException e) {
              break;
            } catch (ContinueStatement.ContinueException e) {
              continue;
            }  catch (Exception e) {
              if (e instanceof ExpressionEvalException) {
                throw (ExpressionEvalException) e;
              }
              throw new ExpressionEvalException("While exception", this, e);
            }
          }
          return null;
        }

        @Override
        public String toString() {
          return EOPEN + "WHILE" + expressions[0] + expressions[1] + ECLOSE;
        }
      }
      
      /**
       * expressions holds the condition, the then-part and the else-part, which is null when no
       * else was written.
       */
      class IfElseStatement extends Statement {
        private final IExpression[] expressions;

        protected IfElseStatement(Token token, IExpression... expressions) {
          super(token);
          this.expressions = expressions;
        }

        @Override
        public Object eval() throws ExpressionEvalException {
          Object value = null;
          try {
            value = expressions[0].eval();
            // Only the canonical Boolean.TRUE and Boolean.FALSE instances count: a null or
            // non-Boolean condition runs neither branch, and the statement itself always yields
            // null.
            if (value == Boolean.TRUE) {
              expressions[1].eval();
            } else if (expressions.length > 2 && expressions[2] != null && value == Boolean.FALSE) {
              expressions[2].eval();
            }
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("IfElse exception", this, e);
          }
          return null;
        }

        @Override
        public String toString() {
          return EOPEN + "IF" + expressions[0] + expressions[1] + (expressions.length > 2 ? "ELSE" + expressions[2] : "") + ECLOSE;
        }
      }

      /**
       * A sequence of statements. Its token is the END or '}' that closed it, and that decides
       * whether a return stops here.
       */
      class Statements extends Statement {
        private final IExpression[] expressions;

        protected Statements(Token token, IExpression... expressions) {
          super(token);
          this.expressions = expressions;
        }

        @Override
        public Object eval() throws ExpressionEvalException {
          Object value = null;
          try {
            for( int i = 0; i < expressions.length-1; i++ ) {
              expressions[i].eval();
            }
            value = expressions[expressions.length-1].eval();
            return value;
          } catch(ReturnStatement.ReturnException e) {
            if( token.isToken(TOK_END)) {
              return e.value;
            } 
            throw e;
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("Statements exception", this, e);
          }
        }

        @Override
        public String toString() {
          return  EOPEN + Arrays.asList(expressions).stream().map(Object::toString).collect(Collectors.joining(";")) +  ECLOSE;
        }
      }

      /**
       * Collects the statements between the closing token and the nearest earlier START, or the
       * nearest earlier opening token when closing with '}'. It reads backward and builds each
       * statement from its end: the trailing expression or statement is wrapped by the keywords in
       * front of it (return, while (c), for (c), if (c), else). Semicolons only separate. The
       * finished list takes the place of the opening token, so a block becomes one item in the
       * chain.
       */
      private Statement reduceStatements(Token current, Token next) throws ExpressionParseException { // <COPEN> Expr <SEMICOLON>
                                                                                                      // <SEMICOLON>..<END>
        Token token = current;
        boolean parenthesis = current.isToken(TOK_CCLOSE);
        List<IExpression> list = new ArrayList<IExpression>();
        boolean ignore = false;
        Item item = current;
        Item first = item;
        while (first.hasPrev() && !first.isToken(TOK_START) && !(parenthesis && first.isToken(TOK_COPEN))) {
          first = first.prev();
        }
        // The closing token leaves the chain first; item now points at the last thing inside.
        item = item.removeAndReturnPrev();
        // Reading backward meets an else-part before its if, so it is held here until the matching
        // if (c) wraps it.
        IExpression elsePart = null;
        loop: while (item != first) {

          IExpression statement = null;
          boolean newIgnore = false;
          // Semicolons met here end the statement read next; newIgnore records that it had one.
          while (item != first && (item.isToken(TOK_SEMICOLON))) {
            token = (Token) item;
            item = item.removeAndReturnPrev();
            newIgnore = true;
          }
          if( item == first ) {
            break loop;
          }
          if (item.isExpr() || item.isStmt()) {
            statement = (IExpression) item;
            item = item.removeAndReturnPrev();
          } else if (item.isToken(TOK_BREAK)) {
            statement = new BreakStatement((Token)item);
            item = item.removeAndReturnPrev();
          } else if (item.isToken(TOK_CONTINUE)) {
            statement = new ContinueStatement((Token)item);
            item = item.removeAndReturnPrev();
          } else if (item.isToken(TOK_RETURN)) {
            statement = new ReturnStatement((Token)item,null);
            item = item.removeAndReturnPrev();
          } 
          
          // Anything else at a statement end, such as a dangling operator, is a parse error,
          // reported at the last semicolon or at the closing token.
          if( statement == null ) {
            throw new ExpressionParseException("Could not reduce statements", token);
          }
          // ignore is true only when the last statement is a bare Expression with no semicolon
          // after it, which lets a lone expression stand as the result without a Statements
          // wrapper.
          ignore = list.isEmpty() && statement instanceof Expression && !newIgnore;

          // Keywords in front of the statement wrap it, innermost first. Example: for "if (x) a;
          // else b" reading starts at b; else stores b and restarts the outer loop, a is read
          // after its semicolon, then the if wraps x, a and b into one IfElseStatement.
          expression: while (item != first && !(item.isToken(TOK_SEMICOLON)) && !(item.isStmt())) {
            // return wraps the statement read so far as its value and stops further wrapping of
            // it.
            if (item.isToken(TOK_RETURN)) {
              statement = new ReturnStatement((Token)item,statement);
              item = item.removeAndReturnPrev();
              break expression;
            } else 
            if (item.isExpr() && item.hasPrev() && item.prev().isToken(TOK_WHILE)) {
              statement = new WhileStatement((Token)item.prev(),(Expression) item, statement);

              item = item.removeAndReturnPrev().removeAndReturnPrev();
            } else 
            if (item.isExpr() && item.hasPrev() && item.prev().isToken(TOK_FOR)) {
              statement = new ForStatement((Token)item.prev(),(Expression) item, statement);

              item = item.removeAndReturnPrev().removeAndReturnPrev();
            } else if (item.isToken(TOK_ELSE)) {
              elsePart = statement;
              item = item.removeAndReturnPrev();
              continue loop;
            } else if (item.isExpr() && item.hasPrev() && item.prev().isToken(TOK_IF)) {
              statement = new IfElseStatement((Token)item.prev(), (Expression) item, statement, elsePart);
              elsePart = null;

              item = item.removeAndReturnPrev().removeAndReturnPrev();
            } else {
              throw new ExpressionParseException("Could not reduce statements", token);
            }

          }
          if( statement != null ) {
            list.add(0, statement);
          }
        }

        // Wraps the list in a Statements node unless it is one bare expression without a trailing
        // semicolon, which replaces the opening token directly; either way the opening token
        // leaves the chain. An empty list returns null and leaves the opening token in place.
        if (list.size() > 0 && !ignore || list.size() > 1) {
          Statements stmts = new Statements(current, list.toArray(new IExpression[list.size()]));
          first.replace(stmts);
          return stmts;
        } else if (list.size() == 1 && ignore) {
          first.replace((Expression)list.get(0));
        }
        return null;
      }

      /**
       * Reduces around the token just reached. Tokens that complete an operand (literal,
       * identifier, member, ']', postfix operator, ')') first build the tightest-binding node.
       * Unless the next token extends that node, the result goes through the lower-priority stages
       * in order: unary and cast, binary, ternary, assignment. Tokens of other kinds build
       * nothing, and null is returned.
       */
      private Expression reduceExpressions(Token current, Token next) throws ExpressionParseException {
        Expression expression = null;
        if (current.is(TOK_VAL_LITERAL)) {
          expression = tryReduceLiteral(current);
          if (expression == null) {
            throw new ExpressionParseException("Could not parse literal", current);
          }
        } else if (current.is(TOK_IDENTIFIER)) {
          expression = tryReduceLiteralVariableOrFunction(current);
          if (expression == null) {
            throw new ExpressionParseException("Could not identify", current);
          }
        } else if (current.is(TOK_MEMBER)) {
          expression = tryReduceMember(current);
          if (expression == null) {
            throw new ExpressionParseException("Unknown member refererence", current);
          }
        } else if (current.isToken(TOK_SCLOSE)) {
          expression = tryReduceIndex(current);
          if (expression == null) {

            throw new ExpressionParseException("Invalid Index", current);
          }
        } else if (current.is(TOK_OPERATOR) && getOperator(OP_TYPE_POSTFIX, current) != null) {
          expression = tryReducePostfix(current);
          if (expression == null) {
            throw new ExpressionParseException("Invalid Postfix", current);
          }
        } else if (current.isToken(TOK_RCLOSE)) {
          expression = tryrReduceCall(current);
          if (expression == null) {
            expression = tryReduceParenthesis(current);
          }
          if (expression == null) {
            throw new ExpressionParseException("Invalid Parenthesis", current);
          }
        }
        // A following member, '(' or '[' binds tighter than anything on the left, so the bare
        // operand waits for it. Example: in "-a.b" the minus must not take a before .b is
        // attached.
        if (next != null && next.is(TOK_MEMBER | TOK_ROPEN | TOK_SOPEN)) {
          return expression;
        }
        // Likewise a following postfix operator has to attach to the operand first.
        if (next != null && next.is(TOK_OPERATOR) && getOperator(OP_TYPE_POSTFIX, next) != null) {
          return expression;
        }
        return expression != null ? reducePriority2(expression, next) : null;
      }

      /**
       * Number and quoted-string tokens must be claimed by some literal operator; otherwise
       * reduceExpressions reports them as unparseable.
       */
      private Expression tryReduceLiteral(Token current) throws ExpressionParseException {
        for (Operator op : getOperators(OP_TYPE_LITERAL)) {
          Object oo = op.<LiteralImplementation> getImplementation(LiteralImplementation.class).eval(current);
          if (oo != null) {
            ConstExpression expression = new ConstExpression(current, oo);
            current.replace(expression);
            return expression;
          }
        }
        return null;
      }

      /**
       * Identifiers are offered to the literal operators too; a NullClass.class answer makes a
       * null constant. Any unclaimed identifier becomes a variable, bound at parse time to the
       * holder that assertHolder returns.
       */
      private Expression tryReduceLiteralVariableOrFunction(Token current) throws ExpressionParseException {
        for (Operator op : getOperators(OP_TYPE_LITERAL)) {
          Object oo = op.<LiteralImplementation> getImplementation(LiteralImplementation.class).eval(current);
          if (oo != null) {
            ConstExpression expression = new ConstExpression(current, oo == NullClass.class ? null : oo);
            current.replace(expression);
            return expression;
          }
        }
        VariableExpression expression = new VariableExpression(current, assertHolder(current.text));
        current.replace(expression);
        return expression;
      }

      /**
       * Needs an expression right before the member token. The member token is dropped and that
       * expression is replaced by the MemberOperation, which keeps the token for the member name.
       */
      private Expression tryReduceMember(Token current) throws ExpressionParseException { // <MEMBER>
        if (current == null || !current.is(TOK_MEMBER) || !current.hasPrev(1) || !current.prev().isExpr()) {
          return null;
        }
        Expression expr = (Expression) current.prev();
        MemberOperation expression = new MemberOperation(current, expr);
        current.remove();
        expr.replace(expression);
        return expression;
      }

      /**
       * Example: for a[i], on reaching ']' the chain holds a, '[', i, ']'. The three items after a
       * are removed, and a is replaced by the IndexOperation, which keeps '[' as its token.
       */
      private Expression tryReduceIndex(Token current) throws ExpressionParseException { // <EXPRESSION><SOPEN><EXPRESSION><SCLOSE>
        if (current == null || !current.is(TOK_SCLOSE) || !current.hasPrev(3) || !current.prev().isExpr() || !current.prev(2).isToken(TOK_SOPEN) || !current.prev(3).isExpr()) {
          return null;
        }
        Expression exp1 = (Expression) current.prev(3);
        Expression exp2 = (Expression) current.prev(1);
        IndexOperation expression = new IndexOperation((Token) current.prev(2), exp1, exp2);
        current.removeAndReturnPrev().removeAndReturnPrev().removeAndReturnPrev();
        exp1.replace(expression);
        return expression;
      }

      /**
       * Only assignable operands (variable, member or index) qualify, because the result is
       * written back.
       */
      public Expression tryReducePostfix(Token current) throws ExpressionParseException {
        if (current == null || !current.is(TOK_OPERATOR) || getOperator(OP_TYPE_POSTFIX, current) == null || !current.hasPrev() || !current.prev().isAssignableExpr()) {
          return null;
        }

        Expression expr1 = (Expression) current.prev();
        Operator op = getOperator(OP_TYPE_POSTFIX, current);
        PostfixOperation expression = new PostfixOperation(current, op, (IAssignableExpression) expr1);
        current.removeAndReturnPrev();
        expr1.replace(expression);
        return expression;
      }

      /**
       * Plain grouping: '(' expr ')' collapses to the inner node itself, and no node records the
       * parentheses.
       */
      private Expression tryReduceParenthesis(Token current) throws ExpressionParseException {
        if (current.hasPrev(2) && current.prev(2).isToken(TOK_ROPEN) && current.prev().isExpr()) {
          current.prev(2).remove();
          Expression expression = (Expression) current.prev(1);
          current.remove();
          return expression;
        }
        return null;
      }

      /**
       * Counts back over the expressions and commas before ')', then needs '(' with a callable
       * expression before it; among the nodes here only MemberOperation implements
       * ICallableExpression. Without a match the caller tries grouping instead. Example: x.f(a, b)
       * gives len 4 (b, ',', a, '(') and 4 / 2 = 2 parameters, while x.f() gives len 1 and none.
       */
      private Expression tryrReduceCall(Token current) throws ExpressionParseException {
        int len = 1;
        while (current.hasPrev(len) && (current.prev(len).isExpr() || current.prev(len).isToken(TOK_COMMA))) {
          len++;
        }
        if (!current.hasPrev(len + 1) || !current.prev(len).isToken(TOK_ROPEN) || !current.prev(len + 1).isCallableExpr()) {
          return null;
        }

        IExpression[] parameter = new IExpression[len / 2];
        Token token = (Token) current.prev(len);
        if (parameter.length > 0) {
          // Each round removes the leftmost remaining separator ('(' first, then a comma) and the
          // argument after it. The offsets from ')' thus shrink by two per round, and the same
          // formula reaches the next pair. Example for len 4: round 0 removes '(' and a, round 1
          // removes ',' and b.
          for (int i = 0; i < len / 2; i++) {
            if (!current.prev(len - (i * 2) - 1).isExpr()) {
              throw new ExpressionParseException("Invalid Call", token);
            }

            current.prev(len - (i * 2)).remove();

            parameter[i] = (IExpression) current.prev(len - (i * 2) - 1).remove();

          }
        } else {
          // No arguments: only '(' has to go.
          current.prev().remove();
        }

        // The chain now reads callable, ')'. The callable leaves it and ')' is replaced by the
        // call node, which keeps the '(' token for error positions.
        CallOperation call = new CallOperation(token, (ICallableExpression) current.prev(), parameter);
        current.prev().remove();
        current.replace(call);
        return call;
      }

      /**
       * Applies unary operators and casts standing directly in front of the operand, innermost
       * first, while they keep matching, then moves on to binary operators. Example: with a cast
       * operator named int, "- (int) x" first casts x, then negates the cast.
       */
      private Expression reducePriority2(Expression expr1, Token next) throws ExpressionParseException {
        Expression expression = expr1;
        while (true) {
          Expression expression2 = tryReduceUnary(expression);
          if (expression2 == null)
            expression2 = tryReduceCast(expression);
          if (expression2 == null) {
            break;
          }
          expression = expression2;
        }
        return reducePriority3_12(expression, next);
      }

      private Expression tryReduceUnary(Expression expr1) throws ExpressionParseException {
        // The operator counts as unary only when nothing, a separator, an operator or a cast
        // stands before it. Example: in "a - -b", at b the nearer '-' has another '-' before it
        // and becomes unary, while the outer '-' has a before it and is left for the binary stage.
        if (!expr1.hasPrev(1) || !expr1.prev(1).isToken(TOK_OPERATOR) || expr1.hasPrev(2) && !expr1.prev(2).isToken(TOK_SEPERATOR | TOK_OPERATOR | TOK_CAST)) {
          return null;
        }

        Token op = (Token) expr1.prev(1);
        // Kind 0 is OP_TYPE_UNARY; an operator token without a unary registration in this position
        // is a parse error.
        Operator o = getOperator(0, op);
        if (o == null) {
          throw new ExpressionParseException("Unknown unary operator", op);
        }
        UnaryOperation expression = new UnaryOperation(op, o, expr1);
        op.remove();
        expr1.replace(expression);
        return expression;
      }

      private Expression tryReduceCast(Expression expr1) throws ExpressionParseException {
        if (!expr1.hasPrev(1) || !expr1.prev(1).isToken(TOK_CAST) || expr1.hasPrev(2) && !expr1.prev(2).isToken(TOK_SEPERATOR | TOK_OPERATOR | TOK_CAST)) {
          return null;
        }

        Token op = (Token) expr1.prev(1);
        Operator o = getOperator(OP_TYPE_CAST, op);
        if (o == null) {
          throw new ExpressionParseException("Unknown cast operator", op);
        }
        CastOperation expression = new CastOperation(op, o, expr1);
        op.remove();
        expr1.replace(expression);
        return expression;
      }


      /**
       * Wraps an operand preceded by a new token in a CastOperation, looking the token text up
       * among the cast operators.
       */
      private Expression tryReduceNew(Expression expr1) throws ExpressionParseException {
        if (!expr1.hasPrev(1) || !expr1.prev(1).isToken(TOK_NEW)) {
          return null;
        }

        Token op = (Token) expr1.prev(1);
        Operator o = getOperator(OP_TYPE_CAST, op);
        if (o == null) {
          throw new ExpressionParseException("Unknown new operator", op);
        }
        CastOperation expression = new CastOperation(op, o, expr1);
        op.remove();
        expr1.replace(expression);
        return expression;
      }

      

      /**
       * Reduces the binary operations ending at this operand as far as priorities allow. If the
       * next token is a binary operator, the result may still become its left operand, so the
       * lower stages wait.
       */
      private Expression reducePriority3_12(Expression expr1, Token next) throws ExpressionParseException {
        Expression expression = expr1;
        while (true) {
          Expression expression2 = tryReduceBinary(expression, next);
          if (expression2 == null)
            break;
          expression = expression2;
        }
        if (next != null && next.isToken(TOK_OPERATOR) && hasOperator(OP_TYPE_BINARY, next)) { // wait for more formulas
          return expression;
        }
        return reducePriority13(expression, next);
      }

      /**
       * Decides whether the operator before expr1 may take its operands now. With another binary
       * operator next, it may only when that operator binds more loosely (higher number), or
       * equally and left-associatively. Example with '*' at 3 and '+' at 4: in a*b+c the '*'
       * reduces at b; in a+b*c it does not, and at c, with END next, b*c and then a+(b*c) reduce.
       */
      private Expression tryReduceBinary(Expression expr1, Token next) throws ExpressionParseException {
        Token next2 = next != null && next.isToken(TOK_OPERATOR) && hasOperator(OP_TYPE_BINARY, next) ? next : null;

        if (next2 != null && expr1.hasPrev(2) && expr1.prev(1).isToken(TOK_OPERATOR) && hasOperator(OP_TYPE_BINARY, (Token) expr1.prev(1)) && expr1.prev(2).isExpr()) {
          // Kind 3 is OP_TYPE_BINARY.
          Operator op2 = getOperator(3, next2);
          Operator op3 = getOperator(3, (Token) expr1.prev(1));

          if (op2.isLeftAssoc() && op2.getPriority() == op3.getPriority() || op2.getPriority() > op3.getPriority()) {
            BinaryOperation expression = new BinaryOperation((Token) expr1.prev(1), op3, (Expression) expr1.prev(2), expr1);
            expr1.prev(2).remove();
            expr1.prev(1).replace(expression);
            expr1.remove();
            return expression;
          }
        } else if (next2 == null && expr1.hasPrev(2) && expr1.prev(1).isToken(TOK_OPERATOR) && hasOperator(OP_TYPE_BINARY, (Token) expr1.prev(1)) && expr1.prev(2).isExpr()) {
          Operator op = getOperator(3, (Token) expr1.prev(1));
          BinaryOperation expression = new BinaryOperation((Token) expr1.prev(1), op, (Expression) expr1.prev(2), expr1);
          expr1.prev(2).remove();
          expr1.prev(1).replace(expression);
          expr1.remove();
          return expression;
        }
        return null;
      }


      /**
       * A following '?' means this expression is a condition and must stay bare for the ternary
       * pattern.
       */
      private Expression reducePriority13(Expression expr1, Token next) throws ExpressionParseException {
        if( next != null && next.is(TOK_QUESTION) ) { // wait for more expressions
          return expr1;
        }
        Expression expression = expr1;
        while (true) {
          Expression expression2 = tryReduceTernary(expression, next);
          if (expression2 == null)
            break;
          expression = expression2;
        }
        
        // A following ':' means this is the middle part of a ternary, so it is returned unreduced
        // and the assignment stage cannot consume it.
        if( next != null && next.is(TOK_COLON) ) { // wait for more expressions
          return expr1;
        }
        return reducePriority14(expression, next);
      }

      /**
       * Matches cond '?' a ':' b ending at b; the node keeps the ':' token.
       */
      private Expression tryReduceTernary(Expression expr1, Token next) throws ExpressionParseException {
        if (!expr1.hasPrev(4) || !expr1.prev(1).isToken(TOK_COLON) || !expr1.prev(2).isExpr() || !expr1.prev(3).isToken(TOK_QUESTION) || !expr1.prev(4).isExpr()) {
          return null;
        }

        TernaryOperation expression = new TernaryOperation((Token) expr1.prev(1), (Expression) expr1.prev(4), (Expression) expr1.prev(2), expr1);
        expr1.prev(4).remove();
        expr1.prev(3).remove();
        expr1.prev(2).remove();
        expr1.prev(1).remove();

        expr1.replace(expression);
        return expression;
      }

      /**
       * Assignments repeat from the right: for "a = b = c", at c first b = c forms, then a = (b =
       * c).
       */
      private Expression reducePriority14(Expression expr1, Token next) throws ExpressionParseException {
        Expression expression = expr1;
        while (true) {
          Expression expression2 = tryReduceAssignment(expression);
          if (expression2 == null)
            break;
          expression = expression2;
        }
        return expression;
      }

      private Expression tryReduceAssignment(Expression expr1) throws ExpressionParseException {
        // If an operator follows, the right-hand side is not complete yet, as in a = b + c at b,
        // so nothing is assigned.
        Token next2 = expr1.next != null && expr1.next.isToken(TOK_OPERATOR) ? (Token) expr1.next : null;

        if (next2 != null || !expr1.hasPrev(2) || !expr1.prev(1).isToken(TOK_OPERATOR) || !Builder.this.hasOperator(OP_TYPE_ASSIGN, (Token) expr1.prev(1)) || !expr1.prev(2).isExpr()) {
          return null;
        }

        // An assignment operator after a non-assignable expression, such as 1 = x, is a parse
        // error rather than a silent non-match.
        if (!expr1.prev(2).isAssignableExpr()) {
          throw new ExpressionParseException("Expression is not assignable", (Token) expr1.prev(1));
        }
        Operator op1 = Builder.this.getOperator(OP_TYPE_ASSIGN, (Token) expr1.prev(1));

        AssignOperation expression = new AssignOperation((Token) expr1.prev(1), op1, (IAssignableExpression) expr1.prev(2), expr1);
        expr1.prev(2).remove();
        expr1.prev(1).replace(expression);
        expr1.remove();
        return expression;
      }

      /**
       * Base of all nodes. Its token supplies the position for errors, and the IContext methods
       * forward to the owning context, so setting a variable through any node changes it for every
       * node of that context.
       */
      abstract class ExpressionItem extends Item implements IExpression, IContext {

        final Token token;

        protected ExpressionItem(Token token) {
          this.token = token;
        }

        /**
         * Nodes without their own eval yield null.
         */
        @Override
        public Object eval() throws ExpressionEvalException {
          return null;
        }

        /**
         * Parameters are written into the shared context before evaluation, so they stay set for
         * later evaluations too.
         */
        @Override
        public Object eval(Object... parameter) throws ExpressionEvalException {
          Context.this.set(parameter);
          return eval();
        }

        @Override
        public boolean isBoolean() {
          return false;
        }

        @Override
        public void set(Object... parameters) {
          Context.this.set(parameters);
        }

        @Override
        public Object set(String name, Object value) {
          return Context.this.set(name, value);
        }

        @Override
        public Object get(String name) {
          return Context.this.get(name);
        }

      }

      /**
       * Base of value-producing nodes; isExpr lets the reducers treat it as an operand.
       */
      abstract class Expression extends ExpressionItem implements IExpression, IContext {

        protected Expression(Token token) {
          super(token);
        }

        boolean isExpr() {
          return true;
        }

        boolean isCallableExpr() {
          return this instanceof ICallableExpression;
        }

        boolean isAssignableExpr() {
          return this instanceof IAssignableExpression;
        }

      }

      class ConstExpression extends Expression {
        private final Object value;

        protected ConstExpression(Token token, Object value) {
          super(token);
          this.value = value;
        }

        @Override
        public Object eval() {
          return value;
        }

        @Override
        public String toString() {
          return "" + value;
        }

      }

      /**
       * Reads and writes its holder directly. The holder belongs to the context, so every node
       * naming the same variable sees the same value.
       */
      class VariableExpression extends Expression implements IAssignableExpression {
        private final VarHolder holder;

        protected VariableExpression(Token token, VarHolder holder) {
          super(token);
          this.holder = holder;

        }

        protected void set(Object value) {
          holder.value = value;
          holder.initialized = true;
        }

        @Override
        public Object eval() throws ExpressionEvalException {
          // Separates a variable that was never assigned from one assigned null.
          if (!holder.initialized) {
            throw new ExpressionEvalException("Variable not initialized", this);
          }
          return holder.value;
        }

        @Override
        public Object assign(Object value) {
          set(value);
          return holder.value;
        }

        /**
         * Backs ':=': stores only when the variable was never assigned and returns the value it
         * holds afterwards. Example: with x already 3, x := 5 leaves 3 and yields 3.
         */
        @Override
        public Object init(Object value) {
          if (!holder.initialized) {
            set(value);
          }
          return holder.value;
        }

        @Override
        public String toString() {
          return EOPEN + token.text + ":" + holder.value + ECLOSE;
        }
      }

      /**
       * op is the node's operator, and implClass the operand class the cached implementation was
       * resolved for, so a lookup happens only when the runtime class changes between evaluations.
       */
      abstract class OperationExpression extends Expression {

        protected final Operator op;
        protected Class<?> implClass;

        protected OperationExpression(Token token, Operator operator) {
          super(token);
          this.op = operator;
        }

        @Override
        public boolean isBoolean() {
          return op != null && op.isBoolean();
        }

      }

      /**
       * Member access a.name, which can be evaluated, assigned to or called, each through an
       * implementation looked up for the runtime class of a.
       */
      class MemberOperation extends OperationExpression implements IAssignableExpression, ICallableExpression {
        private final IExpression thiz;
        /**
         * One cache field serves all three uses, so eval and assign also re-resolve when the
         * cached implementation is of another kind.
         */
        private MemberImplementation implementation;

        protected MemberOperation(Token token, IExpression thiz) {
          super(token, getOperator(9, "."));
          this.thiz = thiz;
        }

        @Override
        public Object eval() throws ExpressionEvalException {
          Object Athiz = thiz.eval();
          // A null target looks up implementations registered for NullClass or for a supertype of
          // it, such as Object.
          Class<?> c = Athiz != null ? Athiz.getClass() : NullClass.class;
          if (c != implClass || !(implementation instanceof MemberEvalImplementation)) {
            implementation = op.<MemberEvalImplementation> getImplementation(MemberEvalImplementation.class, c);
            implClass = c;
            if (implementation == null) {
              throw new ExpressionEvalException("No implementation of member operator for " + c, this);
            }
          }
          try {
            return implementation != null ? this.<Object> getImplementation().eval(Athiz, token.text) : null;
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("Member eval exception", this, e);
          }
        }

        @SuppressWarnings("unchecked")
        private <T> MemberEvalImplementation<T> getImplementation() {
          return (MemberEvalImplementation<T>) implementation;
        }

        @Override
        public Object assign(Object value) throws ExpressionEvalException {
          Object Athiz = thiz.eval();
          Class<?> c = Athiz != null ? Athiz.getClass() : NullClass.class;
          if (c != implClass || !(implementation instanceof MemberAssignImplementation)) {
            implementation = op.<MemberAssignImplementation> getImplementation(MemberAssignImplementation.class, c);
            implClass = c;
            if (implementation == null) {
              throw new ExpressionEvalException("No implementation of member operator " + " for " + c, this);
            }
          }
          try {
            return implementation != null ? this.<Object> getAssignImplementation().assign(Athiz, token.text, value) : null;
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("Member assign exception", this, e);
          }
        }

        @SuppressWarnings("unchecked")
        private <T> MemberAssignImplementation<T> getAssignImplementation() {
          return (MemberAssignImplementation<T>) implementation;
        }

        /**
         * Members cannot be initialised with ':='.
         */
        @Override
        public Object init(Object value) throws ExpressionEvalException {
          throw new ExpressionEvalException("Member init exception", this);
        }

        /**
         * parameters are the argument values already evaluated by CallOperation.
         */
        @Override
        public Object call(Object... parameters) throws ExpressionEvalException {
          Object Athiz = thiz.eval();
          Class<?> c = Athiz != null ? Athiz.getClass() : NullClass.class;
          if (c != implClass) {
            implementation = op.<MemberCallImplementation> getImplementation(MemberCallImplementation.class, c);
            implClass = c;
            if (implementation == null) {
              throw new ExpressionEvalException("No implementation of member operator " + " for " + c, this);
            }
          }
          try {
            return implementation != null ? this.<Object> getCallImplementation().call(Athiz, token.text, parameters) : null;
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("Membercall exception", this, e);
          }
        }

        @SuppressWarnings("unchecked")
        private <T> MemberCallImplementation<T> getCallImplementation() {
          return (MemberCallImplementation<T>) implementation;
        }

        @Override
        public String toString() {
          return EOPEN + thiz + "." + token.text + ECLOSE;
        }
      }

      /**
       * a[i]: target and index are evaluated on every use, target first, and eval and assign
       * resolve their own implementation kinds in the shared cache field.
       */
      class IndexOperation extends OperationExpression implements IAssignableExpression {
        private final IExpression thiz;
        private IndexImplementation implementation;
        private final IExpression index;

        protected IndexOperation(Token token, IExpression thiz, IExpression index) {
          super(token, getOperator(10, "[]"));
          this.thiz = thiz;
          this.index = index;
        }

        @Override
        public Object eval() throws ExpressionEvalException {
          Object Athiz = thiz.eval();

          Class<?> c = Athiz != null ? Athiz.getClass() : NullClass.class;
          if (c != implClass || !(implementation instanceof IndexEvalImplementation)) {
            implementation = op.<IndexEvalImplementation> getImplementation(IndexEvalImplementation.class, c);
            implClass = c;
            if (implementation == null) {
              throw new ExpressionEvalException("No implementation of Index operator " + " for " + c, this);
            }
          }
          try {
            return implementation != null ? this.<Object> getEvalImplementation().eval(Athiz, index.eval()) : null;
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("Index eval exception", this, e);
          }
        }

        @SuppressWarnings("unchecked")
        private <T> IndexEvalImplementation<T> getEvalImplementation() {
          return (IndexEvalImplementation<T>) implementation;
        }

        @Override
        public Object assign(Object value) throws ExpressionEvalException {
          Object a = thiz.eval();
          Class<?> c = a != null ? a.getClass() : NullClass.class;
          if (c != implClass || !(implementation instanceof IndexAssignImplementation)) {
            implementation = op.<IndexAssignImplementation> getImplementation(IndexAssignImplementation.class, c);
            implClass = c;
            if (implementation == null) {
              throw new ExpressionEvalException("No implementation of Index operator " + " for " + c, this);
            }
          }
          try {
            return implementation != null ? this.<Object> getAssignImplementation().assign(a, index.eval(), value) : null;
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("Index assign exception", this, e);
          }
        }

        @SuppressWarnings("unchecked")
        private <T> IndexAssignImplementation<T> getAssignImplementation() {
          return (IndexAssignImplementation<T>) implementation;
        }

        @Override
        public Object init(Object value) throws ExpressionEvalException {
          throw new ExpressionEvalException("Index init exception", this);
        }

        @Override
        public String toString() {
          return EOPEN + thiz + "[" + index + "]" + ECLOSE;
        }
      }

      /**
       * The cast token's text, the type name, is passed to the implementation chosen by the
       * operand's runtime class.
       */
      class CastOperation extends OperationExpression {
        private final IExpression thiz;
        private CastImplementation<?> implementation;

        protected CastOperation(Token token, Operator operator, IExpression thiz) {
          super(token, operator);
          this.thiz = thiz;
        }

        @Override
        public Object eval() throws ExpressionEvalException {
          Object Athiz = thiz.eval();
          Class<?> c = Athiz != null ? Athiz.getClass() : NullClass.class;
          if (c != implClass) {
            implementation = op.<CastImplementation> getImplementation(CastImplementation.class, c);
            implClass = c;
            if (implementation == null) {
              throw new ExpressionEvalException("No implementation of cast operator for " + c, this);
            }
          }
          try {
            return implementation != null ? this.<Object> getImplementation().eval(Athiz, token.text) : null;
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("Cast exception", this, e);
          }
        }

        @SuppressWarnings("unchecked")
        private <T> CastImplementation<T> getImplementation() {
          return (CastImplementation<T>) implementation;
        }

        @Override
        public String toString() {
          return EOPEN + "(" + token.text + ")" + thiz.toString() + ECLOSE;
        }
      }

      /**
       * Created by tryReduceUnary for an operator without a left operand.
       */
      class UnaryOperation extends OperationExpression {
        private final IExpression a;
        private UnaryImplementation<?> implementation;

        protected UnaryOperation(Token op, Operator operator, IExpression a) {
          super(op, operator);
          this.a = a;
        }

        @Override
        public Object eval() throws ExpressionEvalException {
          Object Aa = a.eval();
          Class<?> c = Aa != null ? Aa.getClass() : NullClass.class;
          if (c != implClass) {
            implementation = op.<UnaryImplementation> getImplementation(UnaryImplementation.class, c);
            implClass = c;
            if (implementation == null) {
              throw new ExpressionEvalException("No implementation of unary operator for " + c, this);
            }
          }
          try {
            return implementation != null ? this.<Object> getImplementation().eval(Aa) : null;
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("Unary exception", this, e);
          }
        }

        @SuppressWarnings("unchecked")
        protected <T> UnaryImplementation<T> getImplementation() {
          return (UnaryImplementation<T>) implementation;
        }

        @Override
        public String toString() {
          return EOPEN + token.text + a.toString() + ECLOSE;
        }
      }

      class PrefixOperation extends OperationExpression {
        private final IExpression a;
        private PrefixImplementation<?> implementation;

        protected PrefixOperation(Token op, Operator operator, IExpression a) {
          super(op, operator);
          this.a = a;
        }

        @Override
        public Object eval() throws ExpressionEvalException {
          Object o2 = a.eval();
          Class<?> c = o2 != null ? o2.getClass() : NullClass.class;
          if (c != implClass) {
            implementation = op.<PrefixImplementation> getImplementation(PrefixImplementation.class, c);
            implClass = c;
            if (implementation == null) {
              throw new ExpressionEvalException("No implementation of prefix operator for " + c, this);
            }
          }
          try {
            return implementation != null ? this.<Object> getImplementation().eval(o2) : null;
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("Prefix exception", this, e);
          }
        }

        @SuppressWarnings("unchecked")
        private <T> PrefixImplementation<T> getImplementation() {
          return (PrefixImplementation<T>) implementation;
        }

        @Override
        public String toString() {
          return EOPEN + token.text + a.toString() + ECLOSE;
        }
      }

      /**
       * Writes the implementation's result back into the operand and returns that new value.
       * Example: with an implementation that adds 1, x++ on x = 4 stores and yields 5.
       */
      class PostfixOperation extends OperationExpression {
        private final IAssignableExpression a;
        private PostfixImplementation<?> implementation;

        protected PostfixOperation(Token op, Operator operator, IAssignableExpression a) {
          super(op, operator);
          this.a = a;
        }

        @Override
        public Object eval() throws ExpressionEvalException {
          Object Aa = a.eval();
          Class<?> c = Aa != null ? Aa.getClass() : NullClass.class;
          if (c != implClass) {
            implementation = op.<PostfixImplementation> getImplementation(PostfixImplementation.class, c);
            implClass = c;
            if (implementation == null) {
              throw new ExpressionEvalException("No implementation of postfix operator for " + c, this);
            }
          }
          Object result;
          try {
            result = implementation != null ? this.<Object> getImplementation().eval(Aa) : null;
            a.assign(result);
            return result;
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("Postfix exception", this, e);
          }
        }

        @SuppressWarnings("unchecked")
        private <T> PostfixImplementation<T> getImplementation() {
          return (PostfixImplementation<T>) implementation;
        }

        @Override
        public String toString() {
          return EOPEN + a.toString() + token.text + ECLOSE;
        }
      }

      /**
       * Three cases by operator identity: '=' evaluates b and assigns it, ':=' evaluates b and
       * initialises with it. Any other assignment operator passes the target's current value and
       * the unevaluated b to its implementation, then assigns what it returns.
       */
      class AssignOperation extends OperationExpression {
        private final IAssignableExpression a;
        private AssignImplementation<?> implementation;
        private final IExpression b;

        protected AssignOperation(Token op, Operator operator, IAssignableExpression a, IExpression b) {
          super(op, operator);
          this.a = a;
          this.b = b;
        }

        @Override
        public Object eval() throws ExpressionEvalException {

          if (op == defaultAssign) {
            return a.assign(b.eval());
          }
          if (op == defaultInit) {
            return a.init(b.eval());
          }

          Object o1 = a.eval();
          Class<?> c = o1 != null ? o1.getClass() : NullClass.class;
          if (c != implClass) {
            implementation = op.<AssignImplementation> getImplementation(AssignImplementation.class, c);
            implClass = c;
            if (implementation == null) {
              throw new ExpressionEvalException("No implementation of Assign operator " + " for " + c, this);
            }
          }
          Object result;

          try {
            // Example: for x += 2 with x = 3 and a registered '+=' that adds, the implementation
            // returns 5, which is stored in x and returned.
            result = implementation != null ? this.<Object> getImplementation().eval(o1, b) : b.eval();
            return a.assign(result);
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("Assign exception", this, e);
          }
        }

        @SuppressWarnings("unchecked")
        private <T> AssignImplementation<T> getImplementation() {
          return (AssignImplementation<T>) implementation;
        }

        @Override
        public String toString() {
          return EOPEN + a.toString() + token.text + b.toString() + ECLOSE;
        }
      }

      /**
       * The left operand is evaluated here; whether and when the right one is evaluated is up to
       * the implementation, which receives b unevaluated.
       */
      class BinaryOperation extends OperationExpression {
        private final IExpression a;
        protected BinaryImplementation<Object> implementation;
        private final IExpression b;

        protected BinaryOperation(Token op, Operator operator, IExpression a, IExpression b) {
          super(op, operator);
          this.a = a;
          this.b = b;
        }

        @Override
        public Object eval() throws ExpressionEvalException {
          Object o1 = a.eval();

          Class<?> c = o1 != null ? o1.getClass() : NullClass.class;
          if (c != implClass) {
            implementation = op.<BinaryImplementation> getImplementation(BinaryImplementation.class, c);
            implClass = c;
            if (implementation == null) {
              throw new ExpressionEvalException("No implementation of binary operator for " + c, this);
            }
          }
          try {
            return implementation != null ? implementation.eval(this, o1, b) : null;
          } catch (Exception e) {
            if (e instanceof ExpressionEvalException) {
              throw (ExpressionEvalException) e;
            }
            throw new ExpressionEvalException("Binary exception", this, e);
          }
        }

        @Override
        public String toString() {
          return EOPEN + a.toString() + token.text + b.toString() + ECLOSE;
        }
      }

      /**
       * Only the chosen branch is evaluated; any condition other than the Boolean.TRUE instance,
       * null included, selects b.
       */
      class TernaryOperation extends OperationExpression {
        private final IExpression condition;
        private final IExpression a;
        private final IExpression b;

        protected TernaryOperation(Token op, IExpression condition, IExpression a, IExpression b) {
          super(op, null);
          this.condition = condition;
          this.a = a;
          this.b = b;
        }

        @Override
        public Object eval() throws ExpressionEvalException {
          return condition.eval() == Boolean.TRUE ? a.eval() : b.eval();
        }

        @Override
        public String toString() {
          return EOPEN + condition.toString() + "?" + a.toString() + ":" + b.toString() + ECLOSE;
        }
      }

      /**
       * Arguments are evaluated left to right into values, a single array per node that is
       * refilled and passed on each evaluation.
       */
      class CallOperation extends OperationExpression {

        private final ICallableExpression callable;
        private final IExpression[] parameters;
        private final Object[] values;

        protected CallOperation(Token token, ICallableExpression callable, IExpression... expressions) {
          super(token, getOperator(OP_TYPE_CALL, "()"));
          this.callable = callable;
          this.parameters = expressions;
          this.values = new Object[parameters.length];

        }

        @Override
        public Object eval() throws ExpressionEvalException {
          for (int i = 0; i < parameters.length; i++) {
            values[i] = parameters[i].eval();
          }
          return callable.call(values);
        }

        @Override
        public String toString() {
          return EOPEN + callable.toString() + "(" + Arrays.asList(parameters).stream().map(Object::toString).collect(Collectors.joining(",")) + ")" + ECLOSE;
        }
      }
    }

    /**
     * A variable cell; initialized separates never assigned from assigned null.
     */
    class VarHolder {
      private boolean initialized;
      private Object value;
    }
  }
  
  /**
   * A token in the chain: type holds its kind bits, text its characters (member tokens without the
   * dot), and pos its start offset in source, the whole parsed text. Errors take their position
   * from these.
   */
  static class Token extends Item {
    public int type;
    public String text;
    public int pos;
    public String source;
    
    public Token(Token prev, int type, String text, int pos, String source) {
      super(prev);
      this.type = type;
      this.text = text;
      this.pos = pos;
      this.source = source;
    }

    @Override
    boolean isToken() {
      return true;
    }
    
    @Override
    boolean isToken(int type) {
      return is(type);
    }
    
    /**
     * If the queried type lies entirely inside the keyword field, the kinds must be equal;
     * otherwise any shared bit matches. Example: a for token (3 << 24) does not match TOK_IF (1 <<
     * 24) although they share a bit, while is(TOK_MEMBER | TOK_ROPEN) matches either kind.
     */
    public boolean is(int type) {
      return (type & (15<<24)) == type ? this.type == type : (this.type & type) != 0;
    }

    @Override
    public String toString() {
      return text; 
    }

  }

  /**
   * Node of the doubly linked chain the parser rewrites. Tokens and built nodes alike are Items,
   * so one reduction replaces a run of neighbours with one node.
   */
  static class Item {
    Item prev;
    Item next;

    public Item() {
    }

    /**
     * Links itself after prev; tokenize builds the chain this way.
     */
    public Item(Item prev) {
      this.prev = prev;
      if (prev != null) {
        prev.next = this;
      }
    }
    
    public Item(Item prev, Item next) {
      this.prev = prev;
      if (prev != null) {
        prev.next = this;
      }
      this.next = next;
      if (next != null) {
        next.prev = this;
      }
    }

    Item prev() {
      return prev;
    }  
    
    Item next() {
      return next;
    }
    
    /**
     * Walks i links back and yields null once it passes the start, so hasPrev(i) means at least i
     * items precede this one.
     */
    Item prev(int i) {
      Item result = this;
      for (int j = 0; j < i; j++) {
        result = result != null ? result.prev() : null;
      }
      return result;
    }
    
    boolean hasPrev() {
      return prev != null;
    }
    
    boolean hasPrev(int i) {
      return prev(i) != null;
    }

    /**
     * Unlinks this item, joins its neighbours, and clears its own links so it cannot be walked
     * from afterwards.
     */
    Item remove() {
      if (prev != null && next != null) {
        prev.next = next;
        next.prev = prev;
      } else if (prev == null && next != null) {
        next.prev = null;
      } else if (prev != null && next == null) {
        prev.next = null;
      }
      prev = null;
      next = null;
      return this;
    }

    /**
     * Returns the former predecessor, letting callers remove items right to left in one chain of
     * calls.
     */
    Item removeAndReturnPrev() {
      Item prev = this.prev;
      remove();
      return prev;
    }

    /**
     * Puts expression in this item's place and detaches this item. The new item's old links are
     * overwritten, not unlinked, so it must be fresh or already removed, or its old neighbours
     * would still point to it. Returns the detached item, not the new one.
     */
    Item replace(Item expression) {
      if (prev != null) {
        prev.next = expression;
      }
      if (next != null) {
        next.prev = expression;
      }
      expression.prev = prev;
      expression.next = next;
      prev = null;
      next = null;
      return this;
    }

    boolean isToken() {
      return false;
    }
    
    boolean isToken(int token) {
      return false;
    }

    boolean isExpr() {
      return false;
    }

    boolean isCallableExpr() {
      return false;
    }

    boolean isAssignableExpr() {
      return false;
    }

    boolean isExpr(int i) {
      return false;
    }

    boolean isStmt() {
      return false;
    }

  }

  /**
   * Named operator of one kind with a priority and flag bits, which registers itself with the
   * builder when constructed. Behaviour lives in implementation: for each implementation
   * interface, a map from operand class to implementation, resolved at evaluation time by the
   * runtime class of the first operand.
   */
  public static class Operator {
    private int type;
    private String name;
    private int priority;
    private Map<Class, Map<Class, Implementation>> implementation;

    public Operator(Builder builder, int type, String name, int priority) {
      this.name = name;
      this.type = type;
      this.priority = priority;
      implementation = new LinkedHashMap<Class, Map<Class, Implementation>>();

      if (builder.operators[type & OP_TYPE_MASK] == null) {
        builder.operators[type & OP_TYPE_MASK] = new LinkedHashMap<String, Operator>();
      }
      builder.operators[type & OP_TYPE_MASK].put(name, this);
    }

    /**
     * The implementation is registered for Object, so it serves every operand class until a more
     * specific one is added.
     */
    public Operator(Builder builder, int type, String name, int priority, Implementation implementation) throws ExpressionBuilderException {
      this.name = name;
      this.type = type;
      this.priority = priority;

      this.implementation = new LinkedHashMap<Class, Map<Class, Implementation>>();
      addImplementation(implementation);

      if (builder.operators[type & OP_TYPE_MASK] == null) {
        builder.operators[type & OP_TYPE_MASK] = new LinkedHashMap<String, Operator>();
      }
      builder.operators[type & OP_TYPE_MASK].put(name, this);
    }

    public Operator(Builder builder, int type, String name, int priority, LiteralImplementation implementation) throws ExpressionBuilderException {
      this(builder, type, name, priority, (Implementation) implementation);
    }

    int getType() {
      return type;
    }

    boolean isType(int mask) {
      return (type & OP_TYPE_MASK) == mask;
    }

    boolean isLeftAssoc() {
      return (type & OP_TYPE_RIGHT_ASSOC) == 0;
    }

    boolean isRightAssoc() {
      return (type & OP_TYPE_RIGHT_ASSOC) != 0;
    }

    boolean isBoolean() {
      return (type & OP_TYPE_BOOLEAN) != 0;
    }

    int getPriority() {
      return priority;
    }

    <T extends Implementation> T getImplementation(Class<T> cl) {
      // Lookup for Object, as used for literal operators.
      return getImplementation(cl, Object.class);
    }

    /**
     * Exact class first; otherwise scans the registered classes from the most recently added
     * backwards, takes the first supertype, and stores it under the exact class so later lookups
     * hit directly. Returns null when the kind has no map or no registered class fits. Example:
     * with Object then Number registered, Integer gets Number's implementation; registered the
     * other way round, Object's.
     */
    @SuppressWarnings("unchecked")
    <T extends Implementation> T getImplementation(Class<T> cl, Class<?> cls) {
      Map<Class, Implementation> implmap = implementation.get(cl);
      if (implmap instanceof Map) {
        Implementation impl = implmap.get(cls);
        if (impl != null) {
          return (T) impl;
        }
        List<Class> keys = new ArrayList<Class>(implmap.keySet());
        for (int i = keys.size() - 1; i >= 0; i--) {
          Class<?> key = (Class<?>) keys.get(i);
          if (key.isAssignableFrom(cls)) {
            Implementation objectImpl = implmap.get(key);
            // This cache entry also joins the key list and takes part in later backward scans.
            implmap.put(cls, objectImpl);
            break;
          }
        }
        return (T) implmap.get(cls);
      }
      return null;
    }

    void addImplementation(Implementation impl) throws ExpressionBuilderException {
      addImplementation(Object.class, impl);
    }

    /**
     * Files impl under the first interface it matches, in the order tested, for operand class cls;
     * a second implementation of the same kind for the same class replaces the first. An
     * implementation of none of these interfaces, a bare MemberImplementation included, is
     * rejected.
     */
    @SuppressWarnings("unchecked")
    void addImplementation(Class<?> cls, Implementation impl) throws ExpressionBuilderException {

      Class subClass = null;
      if (impl instanceof UnaryImplementation) {
        subClass = UnaryImplementation.class;
      } else if (impl instanceof PrefixImplementation) {
        subClass = PrefixImplementation.class;
      } else if (impl instanceof PostfixImplementation) {
        subClass = PostfixImplementation.class;
      } else if (impl instanceof AssignImplementation) {
        subClass = AssignImplementation.class;
      } else if (impl instanceof BinaryImplementation) {
        subClass = BinaryImplementation.class;
      } else if (impl instanceof LiteralImplementation) {
        subClass = LiteralImplementation.class;
      }

      else if (impl instanceof MemberEvalImplementation) {
        subClass = MemberEvalImplementation.class;
      } else if (impl instanceof MemberCallImplementation) {
        subClass = MemberCallImplementation.class;
      } else if (impl instanceof MemberAssignImplementation) {
        subClass = MemberAssignImplementation.class;
      } else if (impl instanceof IndexEvalImplementation) {
        subClass = IndexEvalImplementation.class;
      } else if (impl instanceof IndexAssignImplementation) {
        subClass = IndexAssignImplementation.class;
      } else if (impl instanceof IndexImplementation) {
        subClass = IndexImplementation.class;
      } else if (impl instanceof CastImplementation) {
        subClass = CastImplementation.class;
      }

      if (subClass != null) {
        @SuppressWarnings("rawtypes")
        Map m = implementation.get(subClass);
        if (m == null) {
          implementation.put(subClass, m = new LinkedHashMap<Class, Implementation>());
        }
        m.put(cls, impl);
      } else {
        throw new ExpressionBuilderException("Can not add implementation for type" + cls);
      }
    }
  }

  /**
   * Attaches an implementation to an already registered operator by name, once for each listed
   * operand class. The kind comes from the implementation's interface; if none fits, or no
   * operator of that kind and name exists, nothing is added and no error is raised. Listing no
   * classes adds nothing either.
   */
  static class OperatorImplementation<T> {
    Implementation implementation;
    Operator op;

    public OperatorImplementation(Builder b, String name, Implementation implementation, Class<?>... e) throws ExpressionBuilderException {
      this.implementation = implementation;
      int type = -1;
      if (implementation instanceof UnaryImplementation) {
        type = OP_TYPE_UNARY;
      } else if (implementation instanceof PrefixImplementation) {
        type = OP_TYPE_PREFIX;
      } else if (implementation instanceof PostfixImplementation) {
        type = OP_TYPE_POSTFIX;
      } else if (implementation instanceof AssignImplementation) {
        type = OP_TYPE_ASSIGN;
      } else if (implementation instanceof BinaryImplementation) {
        type = OP_TYPE_BINARY;
      } else if (implementation instanceof LiteralImplementation) {
        type = OP_TYPE_LITERAL;
      } else if (implementation instanceof MemberImplementation) {
        type = OP_TYPE_MEMBER;
      } else if (implementation instanceof IndexImplementation) {
        type = OP_TYPE_INDEX;
      } else if (implementation instanceof CastImplementation) {
        type = OP_TYPE_CAST;
      }

      op = b.getOperator(type, name);
      if (op != null) {
        for (Class<?> c : e) {
          op.addImplementation(c, implementation);
        }
      }
    }
  }

  /**
   * Base of all errors of this language. source and pos locate the problem in the parsed text;
   * builder errors leave them null and 0.
   */
  @SuppressWarnings("serial")
  static class ExpressionException extends Exception {

    String source;
    int pos;
    int length;

    ExpressionException(String message) {
      super(message);
    }

    ExpressionException(String message, Throwable cause) {
      super(message, cause);
    }

    /**
     * 1-based line: one plus the number of newlines before pos.
     */
    public int getLine() {
      int l = 1;
      if (source != null) {
        for (int i = 0; i < pos && i < source.length(); i++) {
          if (source.charAt(i) == '\n')
            l++;
        }
      }
      return l;
    }
    
    public int getColumn() {
      int l = 1, c = 0;
      if (source != null) {
        for (int i = 0; i < pos && i < source.length(); i++) {
          if (source.charAt(i) == '\n') {            
            l++;
            c = 0;
          } else {
            c++;
          }
        }
      }
      return c;
    }
 
    public int getLength() {
      return length;
    }

    public String createSnippet() {
      if (source == null || pos < 0 || pos > source.length()) {
        return "";
      }

      int line = 1;
      int column = 0; // 0-basiert
      int lineStart = 0;

      for (int i = 0; i < pos && i < source.length(); i++) {
        char c = source.charAt(i);
        if (c == '\n') {
          line++;
          column = 0;
          lineStart = i + 1;
        } else {
          column++;
        }
      }

      // compute lineEnd
      int lineEnd = lineStart;
      while (lineEnd < source.length() && source.charAt(lineEnd) != '\n') {
        lineEnd++;
      }

      String lineText = source.substring(lineStart, lineEnd);
      int caretPos = pos - lineStart;

      StringBuilder snippet = new StringBuilder();
      snippet.append("Line ").append(line).append(", Col ").append(column).append(": ");

      if (caretPos >= 0 && caretPos <= lineText.length()) {
        snippet.append(lineText.substring(0, caretPos));
        snippet.append('|');
        snippet.append(lineText.substring(caretPos));
      } else {
        snippet.append(lineText);
      }

      return snippet.toString();
    }
    
    /**
     * Joins the message, the cause's message when there is one, and the snippet with " -- ".
     */
    public String getFullMessage() {
      return getMessage() + (getCause() != null ? " -- " + getCause().getMessage() : "") + " -- " + createSnippet();
    }
  }

  /**
   * Tokenizer errors mark a single character at the offset where scanning stopped.
   */
  @SuppressWarnings("serial")
  static class ExpressionTokenizeException extends ExpressionException {
    ExpressionTokenizeException(String message, String source, int pos) {
      this(message, source, pos, null);
    }

    ExpressionTokenizeException(String message, String source, int pos, Throwable cause) {
      super(message, cause);
      this.source = source;
      this.pos = pos;
      this.length = 1;
    }
  }
  /**
   * Raised while setting up operators; it carries no source position.
   */
  @SuppressWarnings("serial")
  static class ExpressionBuilderException extends ExpressionException {
    ExpressionBuilderException(String message) {
      this(message, null);
    }

    ExpressionBuilderException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  /**
   * Positioned at the offending token; with a null token the position stays unset and the snippet
   * is empty.
   */
  @SuppressWarnings("serial")
  static class ExpressionParseException extends ExpressionException {

    Token token;

    ExpressionParseException(String message, Token token) {
      this(message, token, null);
    }

    ExpressionParseException(String message, Token token, Throwable cause) {
      super(message, cause);
      this.token = token;
      if( token != null ) {
        this.source = token.source;
        this.pos = token.pos;
        this.length = token.text.length();        
      }
    }

    
    
  }

  /**
   * Positioned at the token of the node that failed; expression keeps that node.
   */
  @SuppressWarnings("serial")
  static class ExpressionEvalException extends ExpressionException {
    IExpression expression;
    
    ExpressionEvalException(String message, Builder.Context.ExpressionItem expression) {
      this(message, expression, null);
    }
    
    ExpressionEvalException(String message, Builder.Context.ExpressionItem expression, Throwable cause) {
      super(message, cause);
      this.expression =expression; 
      Token token = expression.token;
      if( token != null ) {
        this.source = token.source;
        this.pos = token.pos;
        this.length = token.text.length();        
      }
    }

  }
  
  /**
   * Carries break, continue and return through evaluation without a message; value holds a
   * return's result.
   */
  @SuppressWarnings("serial")
  static class ExpressionControlException extends ExpressionEvalException {
    Token token;
    public Object value;
    
    ExpressionControlException(Builder.Context.ExpressionItem item) {      
      super(null, item);
    }
  }

 
}
