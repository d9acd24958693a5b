/*
 * Parses a text expression into a tree of evaluable nodes and runs it against values supplied at
 * evaluation time. A Builder keeps an operator registry indexed by operator kind; tokenize turns
 * the text into Token objects chained as a doubly linked list, and parse walks the tokens left to
 * right, rewriting that list in place as tokens and partial results are replaced by Expression
 * nodes in stages: literals, members, calls, unary and casts first, then binary, ternary and
 * assignment. Semicolon-separated results are finally gathered into one sequence node. Variables
 * resolve to VarHolder cells owned by the Builder, so every expression parsed by one Builder
 * shares them. At evaluation an operation looks up an Implementation by its operand's runtime
 * class and caches it on the node until that class changes.
 */
package de.brariro.toolkits.pattern.expression;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Evaluable expression node: eval runs it, the varargs eval and set first fill the builder's
 * declared variables by position, and set or get by name reach any variable the builder knows.
 */
public interface IExpression2 {
	
	/**
	 * Operator kinds live in the low four bits of an operator type and select its slot in
	 * Builder.operators; the flags below are ORed on top, so OP_TYPE_ASSIGN|OP_TYPE_RIGHT_ASSOC is
	 * 21 and 21&OP_TYPE_MASK gives back 5.
	 */
	static final int OP_TYPE_UNARY = 0;
	static final int OP_TYPE_TERNARY = 4;
	static final int OP_TYPE_ASSIGN = 5;
	static final int OP_TYPE_LITERAL = 8;
	
	static final int OP_TYPE_PREFIX = 1;
	static final int OP_TYPE_POSTFIX = 2;
	
	static final int OP_TYPE_CALL = 6;
	static final int OP_TYPE_MEMBER = 9;
	static final int OP_TYPE_INDEX = 10;
	
	static final int OP_TYPE_CAST = 7;
	static final int OP_TYPE_BINARY = 3;
	
	/**
	 * Associativity bit: a type without the 16 bit counts as left associative, which decides ties
	 * of equal priority in tryReduceBinary.
	 */
	static final int OP_TYPE_LEFT_ASSOC = 0;
	static final int OP_TYPE_RIGHT_ASSOC = 16;
	
	/**
	 * Flag reported through Operator.isBoolean and Operation.isBoolean.
	 */
	static final int OP_TYPE_BOOLEAN = 32;
	
	static final int OP_TYPE_MASK = 15;
	
	/**
	 * A lower number binds tighter: tryReduceBinary reduces the pending operator only when the
	 * following one has a larger number, so with these values 1+2*3 groups as 1+(2*3).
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
	 * Token types are single bits so a caller can test several at once with Token.is, for example
	 * TOK_MEMBER|TOK_ROPEN|TOK_SOPEN.
	 */
	static final int TOK_VAL_LITERAL = 1;
	static final int TOK_IDENTIFIER = 2;
	static final int TOK_MEMBER = 4;
	static final int TOK_OPERATOR = 8;
	static final int TOK_CAST = 16;
	static final int TOK_ROPEN = 32;
	static final int TOK_RCLOSE = 64;
	static final int TOK_SOPEN = 128;
	static final int TOK_SCLOSE = 256;
	static final int TOK_COMMA = 512; 
	static final int TOK_SEMICOLON = 1024;
	static final int TOK_QUESTION = 2048;
	static final int TOK_COLON = 4096; 
	/**
	 * Any punctuation token; an operator or cast preceded by one of these, by another operator or
	 * cast, or by nothing is read as unary or cast rather than binary.
	 */
	static final int TOK_SEPERATOR = TOK_ROPEN|TOK_RCLOSE|TOK_SOPEN|TOK_SCLOSE|TOK_COMMA|TOK_SEMICOLON|TOK_QUESTION|TOK_COLON;
	
	Object eval() throws Exception;
	Object eval(Object ... params) throws Exception ;
	
	void set(Object ... params);
	Object set(String name, Object value);
	Object get(String name);
	
	boolean isBoolean();
	
	/**
	 * Holds the operator registry and the variable cells, tokenizes and parses text, and defines
	 * the node classes as inner classes so they read the builder's cells and operators directly.
	 */
	static class Builder{

		/**
		 * One map per operator kind, indexed by type&OP_TYPE_MASK and keyed by operator text; a
		 * slot stays null until an Operator of that kind registers itself, which getOperator
		 * treats as no match.
		 */
		protected Map<String, Operator> operators[] = new LinkedHashMap[OP_TYPE_MASK+1];
		
		boolean hasOperator(int type, Token token){
			return getOperator(type, token.text)!=null;
		}
		
		Operator getOperator(int type, Token token){
			return getOperator(type, token.text);
		}
		
		boolean hasOperator(int type, String text){
			return getOperator(type, text)!=null;
		}
		
		/**
		 * Returns null for a negative kind, an unused slot or an unknown name, so the -1 that
		 * OperatorImplementation uses for an unrecognised implementation simply finds nothing.
		 */
		Operator getOperator(int type, String text){
			return type>=0&&operators[type]!=null?operators[type].get(text):null;
		}
		
		List<Operator> getOperators(int type){
			List<Operator> ops = new ArrayList<>();
			if(operators[OP_TYPE_LITERAL]!=null)
				for(Operator op : operators[OP_TYPE_LITERAL].values())ops.add(op);
			// Highest priority first, so the literal reducers try parsers in that order and the
			// first non-null result wins.
			ops.sort((a,b)->a.priority>b.priority?-1:a.priority<b.priority?1:0);
			return ops;
		}

		/**
		 * Cells for the variable names given to the constructor, in that order;
		 * Expression.set(Object...) and eval(Object...) fill these by position.
		 */
		protected List<VarHolder> holderList = new ArrayList<>();
		/**
		 * Every known variable by name, including names first met while parsing; a parse reuses
		 * the cell already stored under a name, so expressions from one builder share variable
		 * values.
		 */
		protected Map<String, VarHolder> holderMap = new HashMap<>();

		/**
		 * Declares the positional variables, then registers the member, index, call and assignment
		 * operators with no implementations; implementations are attached later through
		 * Operator.addImplementation or OperatorImplementation.
		 */
		public Builder(String ... variables) {
			if(variables!=null)for(String var : variables){
			    VarHolder holder = new VarHolder();
			    holderMap.put(var, holder);
			    holderList.add(holder);
			}
			new Operator(this, OP_TYPE_MEMBER|OP_TYPE_LEFT_ASSOC, ".", OP_PRIO_POSTFIX_INDEX_CALL_MEMBER);
			new Operator(this, OP_TYPE_INDEX|OP_TYPE_LEFT_ASSOC, "[]", OP_PRIO_POSTFIX_INDEX_CALL_MEMBER);
			new Operator(this, OP_TYPE_CALL|OP_TYPE_LEFT_ASSOC, "()", OP_PRIO_POSTFIX_INDEX_CALL_MEMBER);
			new Operator(this, OP_TYPE_ASSIGN|OP_TYPE_RIGHT_ASSOC, "=", OP_PRIO_ASSIGN);
		}
		
		/**
		 * Chooses a branch by the current character and appends one Token per lexeme, each linked
		 * after the previous one; whitespace and comments produce no token, and a character no
		 * branch accepts ends in the operator branch and throws.
		 */
		List<Token> tokenize(String expression) throws Exception {
			int cursor = 0;
			List<Token> tokens = new ArrayList<>();
			char current;
			char next;
			int start = 0;
			char last = 0;
			String text = "";
			Token curr = null;
			while(cursor < expression.length()){
				// Positions outside the text read as 0, which the inner loops use as their
				// end-of-input stop.
				last = cursor>0?expression.charAt(cursor-1):0;
				current = expression.charAt(cursor);
				next = cursor<expression.length()-1?expression.charAt(cursor+1):0;
				start = cursor;
				text = "";
				if(Character.isWhitespace(current)){
					cursor++;
				}else if(Character.isDigit(current)){
					// A number runs over digits and letters and takes a '.' only when a digit
					// follows, so 3.14f is one literal while in 1.e the '.e' becomes a member
					// token; what the text means is left to the literal implementations.
					while(Character.isLetter(current)||(current=='.'&&Character.isDigit(next))||Character.isDigit(current)){
						text += current;
						current = (++cursor)<expression.length()?expression.charAt(cursor):0;
						next = cursor<expression.length()-1?expression.charAt(cursor+1):0;
					}
					tokens.add(curr = new Token(curr, TOK_VAL_LITERAL, text, start));
				}else if(current=='"'){
					// String literal: the token text keeps the surrounding quotes and any escapes
					// as written, and a double quote directly after a backslash does not end it.
					text += current;
					char tmp = current;
					cursor++;
					current = (cursor<expression.length()?expression.charAt(cursor):0);
					while(current != 0 && (current !='"'|| tmp == '\\') ) {
						text += current;
						tmp = current;
						current = (++cursor<expression.length()?expression.charAt(cursor):0);
					}
					text += current;
					tmp = current;
					cursor++;
					current = (cursor<expression.length()?expression.charAt(cursor):0);					
					tokens.add(curr = new Token(curr, TOK_VAL_LITERAL, text, start));
				}else if(current=='\''){
					text += current;
					char tmp = current;
					cursor++;
					current = (cursor<expression.length()?expression.charAt(cursor):0);
					while(current != 0 && (current !='\''|| tmp == '\\') ) {
						text += current;
						tmp = current;
						current = (++cursor<expression.length()?expression.charAt(cursor):0);
					}
					text += current;
					tmp = current;
					cursor++;
					current = (cursor<expression.length()?expression.charAt(cursor):0);					
					tokens.add(curr = new Token(curr, TOK_VAL_LITERAL, text, start));
				}else if(current=='/'&&next=='*'){
					// skip up to and including the closing "*/"
					while(current!=0 && !(current=='/' && last=='*' && cursor>start+2)){
						text += current;
						last = current;
						current = (++cursor<expression.length()?expression.charAt(cursor):0);
					}
					if(current!=0)cursor++;
				}else if(current=='/'&&next=='/'){
					// Line comment: runs up to the newline, which the next pass skips as
					// whitespace.
					while(current!=0 && current!='\n'){
						text += current;
						last = current;
						current = (++cursor<expression.length()?expression.charAt(cursor):0);
					}
				}else if(Character.isLetter(current)){
					// Identifiers start with a letter and go on over letters, digits and
					// underscores; a leading underscore falls through to the operator branch.
					while(Character.isLetter(current)||Character.isDigit(current)||current=='_'){
						text += current;
						current = (++cursor<expression.length()?expression.charAt(cursor):0);
					}
					tokens.add(curr = new Token(curr, TOK_IDENTIFIER, text, start));
				}else if(current=='.'&&Character.isLetter(next)){
					current = (++cursor<expression.length()?expression.charAt(cursor):0);
					while(Character.isLetter(current)||Character.isDigit(current)||current=='_'){
						text += current;
						current = (++cursor<expression.length()?expression.charAt(cursor):0);
					}
					tokens.add(curr = new Token(curr, TOK_MEMBER, text, start));
				}else if(current=='('){
					// a known cast type in parentheses becomes a cast token
					int rclose = cursor;
					// Checks each ')' to the right, taking the trimmed text between this '(' and
					// it; when that text names a registered cast operator, a TOK_CAST token is
					// added and the cursor jumps past that ')'.
					while(rclose<expression.length()) {
						if(expression.charAt(rclose)==')') {
							text = expression.substring(cursor+1, rclose).trim();
							if(getOperator(OP_TYPE_CAST, text)!=null) {
								tokens.add(curr = new Token(curr, TOK_CAST, text, start));
								cursor = rclose+1;
							}
						}
						rclose++;
					} 
					// An unchanged cursor means no cast matched, so the '(' is an ordinary open
					// parenthesis.
					if(cursor==start) {
						text += current;
						tokens.add(curr = new Token(curr, TOK_ROPEN, text, start));
						cursor++;
					}
				}else if(current==')'){
					text += current;
					cursor++;
					tokens.add(curr = new Token(curr, TOK_RCLOSE, text, start));
				}else if(current=='['||current==']'){
					text += current;
					cursor++;
					tokens.add(curr = new Token(curr, current=='['?TOK_SOPEN:TOK_SCLOSE, text, start));
				}else if(current==','||current==';'){
					text += current;
					cursor++;
					tokens.add(curr = new Token(curr, current==','?TOK_COMMA:TOK_SEMICOLON, text, start));
				}else if(current=='?'||current==':'){
					text += current;
					cursor++;
					tokens.add(curr = new Token(curr, current=='?'?TOK_QUESTION:TOK_COLON, text, start));
				}else{
					// take the longest sequence of operator characters that forms a known operator
					String longestOperator = null;
					// Unknown prefixes are kept while no match has been seen, so '!=' is found
					// even if '!' alone is not registered; after a match, the first character that
					// would spoil it ends the token. With '<', '<=' and '-' registered, <=-b
					// yields '<=' and then '-'.
					while(current=='+'||current=='-'
							||current=='*'||current=='/'||current=='%'
							||current=='='||current=='!'||current=='<'||current=='>'
							||current=='|'||current=='&'||current=='~'){
						if(cursor<expression.length()){
						    String td = text+expression.charAt(cursor);
							if(hasOperator(OP_TYPE_UNARY, td) ||
									hasOperator(OP_TYPE_BINARY, td) ||
									hasOperator(OP_TYPE_ASSIGN, td)) {
								text = td;
								longestOperator = text;
							}else if(longestOperator!=null){
				    			break;
				    		}else{
				    			text = td;
				    		}
							current = (++cursor<expression.length()?expression.charAt(cursor):0);
						}else{
							break;
						}
					}
					// A run with no known operator, or a character no branch handles such as '_'
					// or '@', fails the whole tokenize.
					if(longestOperator==null) {
						throw new ExpressionException("Operator not found");
					}
					tokens.add(curr = new Token(curr, TOK_OPERATOR, text, start));
				}
			}
			return tokens;
		}
		
		/**
		 * Reduces each token as it is reached, passing its successor as lookahead; the last
		 * non-null result is the root so far, and after the final token it is the root of the last
		 * statement, which tryReduceExpressions joins with earlier ';'-separated ones. Text with
		 * no tokens gives null.
		 */
		public IExpression2 parse(String expression) throws Exception {
			Expression e = null;
			Token t = null;
			try {
				List<Token> tokens = tokenize(expression);
				if(tokens==null||tokens.isEmpty())return null;
				for(Token token : tokens) {
					t = token;
					// token.next() is read before the call because a reduction detaches the token
					// from the list.
					Expression e2 = reducePriority1(token, (Token)token.next());
					if(e2!=null)e=e2;
				}
				return tryReduceExpressions(e);
			}catch(Throwable x) {
				// Any failure, including runtime errors, is rethrown as ExpressionException; the
				// position is that of the token being reduced, and none is given when tokenizing
				// failed.
				throw new ExpressionException(x.getMessage()+((t!=null?(" at pos "+t.position):"")), x);
			}
		}

		/**
		 * By now each earlier statement has collapsed to one node followed by its ';' token, so
		 * walking back in pairs collects them in source order; a;b;c gives a three-element
		 * sequence whose value is that of c, and a single statement is returned as is.
		 */
		private Expression tryReduceExpressions(Expression e) {
			if(e!=null) {
				List<IExpression2> exprs = new ArrayList<>();
				exprs.add(e);
				while(e.hasPrev(2)&&e.prev(2).isExpr()&&e.prev(1).isToken(TOK_SEMICOLON)) {
					exprs.add(0, (Expression)e.prev(2));
					e.prev(2).remove();
					e.prev(1).remove();
				}
				if(exprs.size()>1) {
					ExpressionsOperation eop = new ExpressionsOperation(null, exprs.toArray(new IExpression2[exprs.size()]));
					e.replace(eop);
					e = eop;
				}
			}
			return e;
		}
		
		/**
		 * First stage for one token: literals, identifiers and members become nodes, and a ')'
		 * closes a call or a group; the result then climbs the later stages unless the next token
		 * still has to attach to it.
		 */
		public Expression reducePriority1(Token token, Token nextToken) throws Exception {
			Expression e = null;
			if(token.is(TOK_VAL_LITERAL)) {
				e = reduceLiteral(token);
			}else if(token.is(TOK_IDENTIFIER)) {
				e = reduceLiteralVariableOrFunction(token, holderMap);
			}else if(token.is(TOK_MEMBER)) {
				e = reduceMember(token);
			}else if(token.is(TOK_OPERATOR)&&getOperator(OP_TYPE_POSTFIX, token)!=null) {
				// nothing
			}else if(token.isToken(TOK_RCLOSE)) {
				// Steps back over the items inside the parentheses; for f(x,y) these are y, ','
				// and x, and i stops at 4 on the '('.
				int i = 1;
				while(token.hasPrev(i)&&(token.prev(i).isExpr()||token.prev(i).isToken(TOK_COMMA)))i++;
				// An expression before the '(' makes a call; otherwise exactly one enclosed item
				// (i==2) is a plain group, and empty or comma-separated parentheses without a
				// callee are rejected.
				if(token.hasPrev(i)&&token.prev(i).isToken(TOK_ROPEN)) {
					if(token.hasPrev(i+1)&&token.prev(i+1).isExpr()) {
						e = reduceCall(token, i);
					}else if(i==2){
						e = reduceParenthesis(token);
					}else {
						throw new ExpressionException("Invalid Call");
					}
				}else {
					throw new ExpressionException("Invalid Parenthesis");
				}
			}
			// A following member, '(' or '[' binds tighter than anything below, so the node is
			// left unreduced; in -a.b the unary minus waits and then applies to a.b rather than to
			// a.
			if(nextToken!=null&&nextToken.is(TOK_MEMBER|TOK_ROPEN|TOK_SOPEN)) {
				return e;
			}else if(nextToken!=null&&nextToken.is(TOK_OPERATOR)&&getOperator(OP_TYPE_POSTFIX, nextToken)!=null) {
				return e;
			}else {
				return e!=null?reducePriority2(e, nextToken):null;
			}
		}
		
		/**
		 * Throws when no literal parser accepts the text.
		 */
		public Expression reduceLiteral(Token token) throws Exception{
			Expression e = null;
			for(Operator op : getOperators(OP_TYPE_LITERAL)) {
				LiteralImplementation impl = op.getImplementation(LiteralImplementation.class);
				Object result = impl.eval(token);
				if(result!=null) {
					token.replace(e=new Const(token, result));
					break;
				}
			}
			if(e==null) {
				throw new ExpressionException("Could not parse literal '"+token.text+"'");
			}
			return e;
		}
		
		/**
		 * A literal parser may claim an identifier, and a result of NullClass.class becomes a
		 * constant null; every other identifier becomes a Variable node on the builder's cell for
		 * that name.
		 */
		public Expression reduceLiteralVariableOrFunction(Token token, Map<String, VarHolder> variables) throws Exception{
			Expression e = null;
			for(Operator op : getOperators(OP_TYPE_LITERAL)) {
				LiteralImplementation impl = op.getImplementation(LiteralImplementation.class);
				Object result = impl.eval(token);
				if(result!=null) {
					token.replace(e=new Const(token, result==NullClass.class?null:result));
					return e;
				}
			}
			if(variables.containsKey(token.text)){
				token.replace(e=new Variable(token, variables.get(token.text)));
			}else {
				// A name not given to the constructor gets a new cell in holderMap only, so
				// positional set and eval never fill it, while set(name, value) can.
				variables.put(token.text, new VarHolder());
				token.replace(e=new Variable(token, variables.get(token.text)));
			}
			return e;
		}
		
		/**
		 * Wraps the node just before the member token, so a.b.c builds a member of a member,
		 * (a.b).c; a member token with no expression before it is an error.
		 */
		public Expression reduceMember(Token token) throws Exception {
			if(token!=null&&token.is(TOK_MEMBER)&&token.hasPrev(1)&&token.prev().isExpr()) {
				Expression thiz = (Expression)token.prev();
				MemberOperation e = new MemberOperation(token, thiz);
				token.remove();
				thiz.replace(e);
				return e;
			}else{
				throw new ExpressionException("Unknown member refererence '"+token+"'");
			}
		}
		
		/**
		 * Requires exactly '(' expr ')': both parentheses are dropped and the inner node takes
		 * their place, ready for the later stages.
		 */
		public Expression reduceParenthesis(Token rclose) throws Exception {
			if(rclose.hasPrev(2)&&rclose.prev(2).isToken(TOK_ROPEN)) {
				rclose.prev(2).remove();
				Expression e = (Expression)rclose.prev(1);
				rclose.remove();
				return e;
			}else {
				throw new ExpressionException("Invalid Parenthesis");
			}
		}

		/**
		 * i is the distance back from ')' to '(' found by reducePriority1, so i/2 is the argument
		 * count: f() gives i=1 and no arguments, f(x) gives 2 and one, f(x,y) gives 4 and two.
		 */
		public Expression reduceCall(Token rclose, int i) throws Exception {
			if(rclose.hasPrev(i+1)&&rclose.prev(i).isToken(TOK_ROPEN)&&rclose.prev(i+1).isExpr()) {
				IExpression2[] params = new IExpression2[i/2];
				Token lopen = (Token)rclose.prev(i);
				// Each pass removes the separator before the next argument, '(' first and then
				// ',', and then the argument itself; removing items further back leaves the nearer
				// offsets valid, so each next argument is 2 steps closer.
				if(params.length>0) for(int j=0;j<i/2;j++) {
				    if(rclose.prev(i-j*2-1).isExpr()) {
				    	rclose.prev(i-j*2).remove();
				    	params[j] = (IExpression2) rclose.prev(i-j*2-1).remove();
				    }else {
				    	throw new ExpressionException("Invalid Call");
				    }
				}else {
					// With no arguments only the '(' remains to be dropped.
					rclose.prev().remove();
				}
				// The callee now sits directly before ')'; the removed '(' token serves as the
				// call node's token, and the call node takes the place of ')'.
				CallOperation e = new CallOperation(lopen, (Expression)rclose.prev(), params);
				rclose.prev().remove();
				rclose.replace(e);
				return e;
			}else {
				throw new ExpressionException("Invalid Call");
			}
		}
		
		/**
		 * Applies unary operators and casts from the inside out while they precede the node, so -
		 * -a becomes -(-a), then hands the outermost node to the binary stage.
		 */
		public Expression reducePriority2(Expression e, Token nextToken) throws Exception {
			Expression l=null,l2=null,l3=e;
			while((l=tryReduceUnary(l2=l3))!=null||
					(l=tryReduceCast(l2=l3))!=null){
				l3 = l;
			}
			return reducePriority3_12(l2, nextToken);
		}

		public Expression tryReduceUnary(Expression e) throws Exception {
			// The operator token counts as unary only when nothing, an operator, a cast or a
			// separator comes before it; in a-b the '-' follows an expression and stays binary.
			if(e.hasPrev(1)&&e.prev(1).isToken(TOK_OPERATOR)&&(!e.hasPrev(2)||e.prev(2).isToken(TOK_OPERATOR|TOK_CAST|TOK_SEPERATOR))) {
				Token token = (Token)e.prev(1);
				Operator op = getOperator(OP_TYPE_UNARY, token);
				if(op != null) {
					UnaryOperation u = new UnaryOperation(token, op, e);
					token.remove();
					e.replace(u);
					return u;
				}else {
					throw new ExpressionException("Unknown unary operator '"+e.prev(1)+"'");
				}
			}else {
				return null;
			}
		}
		
		/**
		 * Same rule as tryReduceUnary for a TOK_CAST token; the cast node keeps the cast name as
		 * its token text.
		 */
		public Expression tryReduceCast(Expression e) throws Exception {
			if(e.hasPrev(1)&&e.prev(1).isToken(TOK_CAST)&&(!e.hasPrev(2)||e.prev(2).isToken(TOK_OPERATOR|TOK_CAST|TOK_SEPERATOR))) {
				Token token = (Token)e.prev(1);
				Operator op = getOperator(OP_TYPE_CAST, token);
				if(op != null) {
					CastOperation u = new CastOperation(token, op, e);
					token.remove();
					e.replace(u);
					return u;
				}else {
					throw new ExpressionException("Unknown unary operator '"+e.prev(1)+"'");
				}
			}else {
				return null;
			}
		}
		
		/**
		 * Folds pending binary operators leftwards for as long as tryReduceBinary allows; if a
		 * binary operator follows, the node stays in the list to serve as its left operand,
		 * otherwise reduction goes on to the ternary stage.
		 */
		public Expression reducePriority3_12(Expression e, Token nextToken) throws Exception {
			Expression l,l2=e;
			while((l=tryReduceBinary(l2, nextToken))==null?false:!(l2=l).equals(e));
			if(nextToken==null||!nextToken.isToken(TOK_OPERATOR)||!hasOperator(OP_TYPE_BINARY, nextToken)) {
				return reducePriority13(l2, nextToken);
			}else {
				return e;
			}
		}

		/**
		 * Builds a binary node from the expression and operator just before e, with e as the right
		 * operand; the lookahead decides whether that is allowed yet. For 1+2*3, at 2 the next '*'
		 * (3) is tighter than '+' (4), so nothing happens; at 3, with no lookahead, 2*3 and then
		 * 1+(2*3) are built.
		 */
		public Expression tryReduceBinary(Expression e, Token nextToken) throws Exception {
			Token nop = nextToken!=null&&nextToken.isToken(TOK_OPERATOR)&&hasOperator(OP_TYPE_BINARY, nextToken)?nextToken:null;
			if(nop!=null&&e.hasPrev(2)&&e.prev(1).isToken(TOK_OPERATOR)&&hasOperator(OP_TYPE_BINARY, (Token)e.prev(1))&&e.prev(2).isExpr()) {
				Operator binaryNext = getOperator(OP_TYPE_BINARY, nop);
				Operator binaryCurrent = getOperator(OP_TYPE_BINARY, (Token)e.prev(1));
				// Reduce when the next operator binds looser, or equally tight and left
				// associative, so with a left-associative '-' a-b-c groups as (a-b)-c.
				if(binaryNext.isLeftAssoc() && binaryNext.getPriority()==binaryCurrent.getPriority() ||
						binaryNext.getPriority()>binaryCurrent.getPriority()) {
					BinaryOperation binary = new BinaryOperation((Token)e.prev(1), binaryCurrent, (Expression)e.prev(2), e);
					e.prev(2).remove();
					e.prev(1).replace(binary);
					e.remove();
					return binary;
				}else {
					return null;
				}
			}else if(nop==null&&e.hasPrev(2)&&e.prev(1).isToken(TOK_OPERATOR)&&hasOperator(OP_TYPE_BINARY, (Token)e.prev(1))&&e.prev(2).isExpr()) {
				// With no binary lookahead nothing can bind tighter, so the pending operator is
				// reduced at once.
				Operator binaryCurrent = getOperator(OP_TYPE_BINARY, (Token)e.prev(1));
				BinaryOperation binary = new BinaryOperation((Token)e.prev(1), binaryCurrent, (Expression)e.prev(2), e);
				e.prev(2).remove();
				e.prev(1).replace(binary);
				e.remove();
				return binary;
			}else {
				return null;
			}
		}
		
		/**
		 * Builds ternaries ending at this node; while a '?' or ':' follows, the node is kept in
		 * the list as a pending condition or branch.
		 */
		public Expression reducePriority13(Expression e, Token nextToken) throws Exception {
			Expression l,l2=e;
			while((l=tryReduceTernary(l2, nextToken))==null?false:!(l2=l).equals(e));
			if(nextToken==null||!nextToken.is(TOK_QUESTION|TOK_COLON)) {
				return reducePriority14(l2, nextToken);
			}else {
				return e;
			}
		}

		/**
		 * Matches the five items cond, '?', a, ':' ending at e and replaces them with one ternary
		 * node.
		 */
		public Expression tryReduceTernary(Expression e, Token nextToken) throws Exception {
			if(e.hasPrev(4)&&e.prev(1).isToken(TOK_COLON)&&e.prev(2).isExpr()&&e.prev(3).isToken(TOK_QUESTION)&&e.prev(4).isExpr()) {
				TernaryOperation tern = new TernaryOperation((Token)e.prev(1), (Expression)e.prev(4), (Expression)e.prev(2), e);
				e.prev(4).remove();
				e.prev(3).remove();
				e.prev(2).remove();
				e.prev(1).remove();
				e.replace(tern);
				return tern;
			}else {
				return null;
			}
		}
		
		/**
		 * Builds right-nested assignments: a=b=1 first forms b=1 and then a=(b=1).
		 */
		public Expression reducePriority14(Expression e, Token nextToken) throws Exception {
			Expression l,l2=e;
			while((l=tryReduceAssignment(l2))==null?false:!(l2=l).equals(e));
			return l2;
		}

		public Expression tryReduceAssignment(Expression e) throws Exception {
			// Any operator token right after the node blocks the reduction, so in a=b=1 the b is
			// not taken as the right side of the first '=' while another '=' follows.
			Token nop = e.next!=null&&e.next.isToken(TOK_OPERATOR)?(Token)e.next:null;
			if(nop==null&&e.hasPrev(2)&&e.prev(1).isToken(TOK_OPERATOR)&&hasOperator(OP_TYPE_ASSIGN, (Token)e.prev(1))&&e.prev(2).isExpr()) {
				Operator assignment = getOperator(OP_TYPE_ASSIGN, (Token)e.prev(1));
				AssignOperation binary = new AssignOperation((Token)e.prev(1), assignment, (Expression)e.prev(2), e);
				e.prev(2).remove();
				e.prev(1).replace(binary);
				e.remove();
				return binary;
			}else {
				return null;
			}
		}

		/**
		 * Variable cell shared by every Variable node for the same name; initialized separates an
		 * explicit null from a value never set.
		 */
		class VarHolder{
			private boolean initialized;
			private Object value;
		}
		
		/**
		 * Base node; the defaults return null from eval, assign and call, while the varargs set
		 * and eval and the named set and get act on the builder's cells, so calling them on any
		 * node of one builder has the same effect.
		 */
		class Expression extends Item implements IExpression2 {

			Token token;
			
			public Expression(Token token){
				this.token = token;
			}

			@Override
			public Object eval() throws Exception {
				return null;
			}

			@Override
			public Object eval(Object... values) throws Exception {
				// Extra values are ignored, and missing ones leave the remaining cells as they
				// were.
				for(int i = 0; i < values.length && i < holderList.size(); i++ ) {
				    VarHolder holder = holderList.get(i);
				    holder.value = values[i];
				    holder.initialized = true;
				}
				return eval();
			}
			

			protected Object assign(Object value) throws Exception {
				return null;
			}
			
			protected Object call(Object ... values) throws Exception {
				return null;
			}
			
			boolean isExpr(){return true;}

			@Override
			public void set(Object... values) {
				for(int i = 0; i < values.length && i < holderList.size(); i++ ) {
				    VarHolder holder = holderList.get(i);
				    holder.value = values[i];
				    holder.initialized = true;
				}
			}

			/**
			 * Returns the previous value, or null for a name the builder does not know, in which
			 * case nothing is stored.
			 */
			@Override
			public Object set(String variable, Object value) {
				if(holderMap.containsKey(variable)) {
					VarHolder holder = holderMap.get(variable);
					Object oldValue = holder.value;
					holder.value = value;
					holder.initialized = true;
					return oldValue;
				}
				return null;
			}

			/**
			 * Returns null both for an unknown name and for a cell never set; unlike Variable.eval
			 * it does not throw.
			 */
			@Override
			public Object get(String variable) {
				if(holderMap.containsKey(variable)) {
					VarHolder holder = holderMap.get(variable);
					return holder.value;
				}
				return null;
				
			}

			@Override
			public boolean isBoolean() {
				return false;
			}
		}
		
		class Const extends Expression{

			final private Object value;
			
			public Const(Token token, Object value) {
				super(token);
				this.value = value;
			}
			
			  @Override
			  public Object eval() {
			    return value;
			  }
			
			
			public String toString(){
				return ""+value;
			}
		}
		
		class Variable extends Expression{

			private VarHolder holder;
			
			public Variable(Token token,VarHolder holder) {
				super(token);
				this.holder = holder;
			}
			
			/**
			 * A call with one argument through a Variable reference binds to this overload instead
			 * of the inherited varargs set, and writes only this variable's cell.
			 */
			public void set(Object value){
				holder.value = value;
				holder.initialized = true;
			}

			/**
			 * Throws until the cell has been set by name, by position or by an assignment.
			 */
			public Object eval() throws Exception{
				if(!holder.initialized) {
					throw new ExpressionException("Variable not initialized: '"+token.text+"'");
				}
				return holder.value;
			}

			@Override
			public Object assign(Object value) {
				set(value);
				return holder.value;
			}
			
			public String toString(){
				return "{"+token.text+":"+holder.value+"}";
			}
		}
		
		/**
		 * implClass remembers the operand class of the last implementation lookup, so repeated
		 * evaluations with the same class skip the search; null operands are keyed as
		 * NullClass.class.
		 */
		class Operation extends Expression{
			
			protected final Operator op;
			protected Class<?> implClass;
			
			public Operation(Token token, Operator op) {
				super(token);
				this.op = op;
			}
			
			@Override
			public boolean isBoolean() {
				return op!=null&&op.isBoolean();
			}

		}
		
		class UnaryOperation extends Operation{

			final IExpression2 a;
			protected UnaryImplementation<Object> implementation;
			
			public UnaryOperation(Token token, Operator op, IExpression2 a) {
				super(token, op);
				this.a = a;
			}
			
			/**
			 * Evaluates the operand, re-resolves the implementation only when its class differs
			 * from the cached one, and throws when the operator has none for that class.
			 */
			public Object eval() throws Exception{
				Object av = a.eval();
				Class<?> cls = av!=null?av.getClass():NullClass.class;
				if(cls!=implClass){
					implementation = op.getImplementation(UnaryImplementation.class, cls);
					implClass = cls;
					if(implementation==null){
						throw new ExpressionException("No implementation of unary operator '"+token.text+"' for "+cls); 
					}
				}
				return implementation!=null?implementation.eval(av):null;
			}
			public String toString(){
				return "{"+token.text+a.toString()+"}";
			}
		}
		
		class PrefixOperation extends Operation{

			final IExpression2 a;
			protected PrefixImplementation<Object> implementation;
			
			public PrefixOperation(Token token, Operator op, IExpression2 a) {
				super(token, op);
				this.a = a;
			}
			
			/**
			 * Same dispatch as UnaryOperation, through PrefixImplementation.
			 */
			public Object eval() throws Exception{
				Object av = a.eval();
				Class<?> cls = av!=null?av.getClass():NullClass.class;
				if(cls!=implClass){
					implementation = op.getImplementation(PrefixImplementation.class, cls);
					implClass = cls;
					if(implementation==null){
						throw new ExpressionException("No implementation of prefix operator '"+token.text+"' for "+cls); 
					}
				}
				return implementation!=null?implementation.eval(av):null;
			}
			public String toString(){
				return "{"+token.text+a.toString()+"}";
			}
		}
		
		class PostfixOperation extends Operation{

			final IExpression2 a;
			protected PostfixImplementation<Object> implementation;
			
			public PostfixOperation(Token token, Operator op, IExpression2 a) {
				super(token, op);
				this.a = a;
			}
			
			/**
			 * Same dispatch as UnaryOperation, through PostfixImplementation.
			 */
			public Object eval() throws Exception{
				Object av = a.eval();
				Class<?> cls = av!=null?av.getClass():NullClass.class;
				if(cls!=implClass){
					implementation = op.getImplementation(PostfixImplementation.class, cls);
					implClass = cls;
					if(implementation==null){
						throw new ExpressionException("No implementation of postfix operator '"+token.text+"' for "+cls); 
					}
				}
				return implementation!=null?implementation.eval(av):null;
			}
			public String toString(){
				return "{"+a.toString()+token.text+"}";
			}
		}
		
		class CastOperation extends Operation{

			final IExpression2 thiz;
			protected CastImplementation<Object> implementation;
			
			public CastOperation(Token token, Operator op, IExpression2 a) {
				super(token, op);
				this.thiz = a;
			}
			
			/**
			 * The cast name from the token text is passed along with the value, so one
			 * implementation can serve several target types.
			 */
			public Object eval() throws Exception{
				Object av = thiz.eval();
				Class<?> cls = av!=null?av.getClass():NullClass.class;
				if(cls!=implClass){
					implementation = op.getImplementation(CastImplementation.class, cls);
					implClass = cls;
					if(implementation==null){
						throw new ExpressionException("No implementation of cast operator '"+token.text+"' for "+cls); 
					}
				}
				return implementation!=null?implementation.eval(av, token.text):null;
			}
			public String toString(){
				return "{("+token.text+")"+thiz.toString()+"}";
			}
		}
		
		class BinaryOperation extends Operation{

			final IExpression2 a;
			final IExpression2 b;
			
			protected BinaryImplementation<Object> implementation;
			
			public BinaryOperation(Token token, Operator op, IExpression2 a, IExpression2 b) {
				super(token, op);
				this.a = a;
				this.b = b;
			}
			
			/**
			 * The implementation is chosen by the left operand's class alone, and the right
			 * operand is passed unevaluated together with this node, so the implementation decides
			 * whether and when to evaluate it.
			 */
			public Object eval() throws Exception{
				Object av = a.eval();
				Class<?> cls = av!=null?av.getClass():NullClass.class;
				if(cls!=implClass){
					implementation = op.getImplementation(BinaryImplementation.class, cls);
					implClass = cls;
					if(implementation==null){
						throw new ExpressionException("No implementation of binary operator '"+token.text+"' for "+cls); 
					}
				}
				return implementation!=null?implementation.eval(this, av,b):null;
			}
			
			public String toString(){
				return "{"+a.toString()+token.text+b.toString()+"}";
			}
		}
		
		class TernaryOperation extends Operation{

			final IExpression2 condition;
			final IExpression2 a;
			final IExpression2 b;
			
			public TernaryOperation(Token token, IExpression2 condition, IExpression2 a, IExpression2 b) {
				super(token, null);
				this.condition = condition;
				this.a = a;
				this.b = b;
			}
			
			/**
			 * Only the condition and the chosen branch are evaluated; the check is against the
			 * Boolean.TRUE instance, so false, null or any other value selects b.
			 */
			public Object eval() throws Exception{
				return condition.eval()==Boolean.TRUE?a.eval():b.eval();
			}
			
			public String toString(){
				return "{"+condition.toString()+"?"+a.toString()+":"+b.toString()+"}";
			}
		}
		
		class ExpressionsOperation extends Operation{

			final IExpression2[] expressions;
			
			public ExpressionsOperation(Token token, IExpression2 ... expressions) {
				super(token, null);
				this.expressions = expressions;
			}
			
			/**
			 * Evaluates the statements in order for their effects and returns the last value.
			 */
			public Object eval() throws Exception{
				for(int i=0;i<expressions.length-1;i++) {
					expressions[i].eval();
				}
				return expressions[expressions.length-1].eval();
			}
			
			public String toString(){
				return Arrays.asList(expressions).stream().map(Object::toString).collect(Collectors.joining(";"));
			}
		}
		
		class AssignOperation extends Operation{

			final IExpression2 a;
			final IExpression2 b;
			
			public AssignOperation(Token token, Operator op, IExpression2 a, IExpression2 b) {
				super(token, op);
				this.a = a;
				this.b = b;
			}
			
			/**
			 * The left node receives the evaluated right value: a Variable stores it in its cell,
			 * a member goes through a MemberAssignImplementation, and any other node falls back to
			 * the base assign, which returns null.
			 */
			public Object eval() throws Exception{
				return ((Expression)a).assign(b.eval());
			}
			
			public String toString(){
				return "{"+a.toString()+token.text+b.toString()+"}";
			}
		}
		
		/**
		 * Member access on the value of thiz, with the member name as the token text; eval, assign
		 * and call share one cached implementation field.
		 */
		class MemberOperation extends Operation{

			final IExpression2 thiz;
			protected MemberImplementation implementation;
			protected MemberImplementation.ImplementationContext implementationContext;
			protected Method method;
			
			
			
			public MemberOperation(Token token, IExpression2 thiz) {
				super(token, getOperator(OP_TYPE_MEMBER, "."));
				this.thiz = thiz;
			}
			
			public Object eval() throws Exception{
				Object a = thiz.eval();
				Class<?> cls = a!=null?a.getClass():NullClass.class;
				// Re-resolved when the target class changes or when the cached implementation is
				// not the eval kind, since assign and call store other kinds in the same field.
				if(cls!=implClass||!(implementation instanceof MemberEvalImplementation)){
					implementation = op.getImplementation(MemberEvalImplementation.class, cls);
					implClass = cls;
					if(implementation==null){
						throw new ExpressionException("No implementation of member operator '"+token.text+"' for "+cls); 
					}
					// A fresh context is created on every re-resolution and then passed to each
					// later use on this node.
					implementationContext = new MemberImplementation.ImplementationContext();
				}
				return implementation!=null?((MemberEvalImplementation<Object>)implementation).eval(implementationContext, a, token.text):null;
			}

			@Override
			protected Object assign(Object value) throws Exception {
				Object a = thiz.eval();
				Class<?> cls = a!=null?a.getClass():NullClass.class;
				// Mirror of eval, resolving a MemberAssignImplementation instead.
				if(cls!=implClass||!(implementation instanceof MemberAssignImplementation)){
					implementation = op.getImplementation(MemberAssignImplementation.class, cls);
					implClass = cls;
					if(implementation==null){
						throw new ExpressionException("No implementation of member operator '"+token.text+"' for "+cls); 
					}
					implementationContext = new MemberImplementation.ImplementationContext();
				}
				return implementation!=null?((MemberAssignImplementation<Object>)implementation).assign(implementationContext, a, token.text, value):null;
			}

			@Override
			protected Object call(Object ... values) throws Exception {
				Object a = thiz.eval();
				Class<?> cls = a!=null?a.getClass():NullClass.class;
				if(cls!=implClass){
					implementation = op.getImplementation(MemberCallImplementation.class, cls);
					implClass = cls;
					if(implementation==null){
						throw new ExpressionException("No implementation of member operator '"+token.text+"' for "+cls); 
					}
					implementationContext = new MemberImplementation.ImplementationContext();
				}
				return implementation!=null?((MemberCallImplementation<Object>)implementation).call(implementationContext, a, token.text, values):null;
			}
			
			public String toString(){
				return "{"+thiz+"."+token.text+"}";
			}
		}
		
		/**
		 * Evaluates the arguments into a values array created once per node and reused on each
		 * eval, then asks the callee to perform the call.
		 */
		class CallOperation extends Operation{

			final Expression callable;
			final IExpression2[] parameters;
			final Object[] values;
			
			
			public CallOperation(Token token, Expression callable, IExpression2 ... parameters) {
				super(token, getOperator(OP_TYPE_CALL, "()"));
				this.callable = callable;
				this.parameters = parameters;
				this.values = new Object[parameters.length];
			}
			
			public Object eval() throws Exception{
				for(int i=0;i<parameters.length;i++) {
					values[i] = parameters[i].eval();
				}
				// Dispatch goes through the callee's call method, which MemberOperation overrides
				// to reach a MemberCallImplementation.
				return callable.call(values);
			}
			
			public String toString(){
				return "{"+callable.toString()+"("+Arrays.asList(parameters).stream().map(Object::toString).collect(Collectors.joining(","))+")}";
			}
		}
		
	}
	
	/**
	 * Doubly linked list node shared by tokens and expressions, so reductions can swap one for the
	 * other in place.
	 */
	class Item{

		Item prev;
		Item next;
		
		public Item(){
			this.prev = null;
			this.next = null;
		}
		
		/**
		 * Appends this item after prev and points prev forward to it.
		 */
		public Item(Item prev){
			this.prev = prev;
			this.next = null;
			if(prev!=null)this.prev.next = this;
		}
		
		/**
		 * Inserts between prev and next, relinking both neighbours.
		 */
		public Item(Item prev, Item next){
			this.prev = prev;
			if(prev!=null)this.prev.next = this;
			this.next = next;
			if(next!=null)this.next.prev = this;
		}
		
		boolean isToken(){return false;}
		boolean isToken(int type){return false;}
		boolean isExpr(){return false;}
		boolean isExpr(int type){return false;}
		
		Item prev(){
			return prev;
		}
		
		Item next(){
			return next;
		}
		
		/**
		 * Walks step links back and returns null once the start of the list is passed, so
		 * hasPrev(n) tells whether n items precede.
		 */
		Item prev(int step){
			Item tmp = this;
			for(int i=0;i<step;i++){
				tmp = tmp!=null?tmp.prev():null;
			}
			return tmp;
		}
		
		boolean hasPrev(int step){
			return prev(step)!=null;
		}
		
		/**
		 * Bridges the neighbours and detaches this item, returning it so callers can keep the
		 * removed node, as reduceCall does with arguments.
		 */
		Item remove(){
			if(prev!=null&&next!=null){
				prev.next = next;
				next.prev = prev;
			}else if(prev==null&&next!=null){
				next.prev = null;
			}else if(prev!=null&&next==null){
				prev.next = null;
			}
			prev = null;
			next = null;
			return this;
		}
		
		/**
		 * Puts i where this item was and detaches this one; the return value is the old item, not
		 * i.
		 */
		Item replace(Item i){
			if(prev!=null)prev.next = i; 
			if(next!=null)next.prev = i;
			i.prev = prev;
			i.next = next;
			prev = null;
			next = null;
			return this;
		}
		
	}
	
	/**
	 * Lexeme with its type bit, text and start offset in the source; the offset feeds the position
	 * in parse errors.
	 */
	class Token extends Item{
		
		public int type;
		public String text;
		public int position;
		
		public Token(Token prev, int type, String text, int position) {
			super(prev);
			this.type = type;
			this.text = text;
			this.position = position;
		}
		
		boolean isToken(){return true;}
		boolean isToken(int type){return is(type);}
		
		/**
		 * True when the token type shares a bit with the mask, so a mask of several types matches
		 * any of them.
		 */
		public boolean is(int type){
			return (this.type&type)!=0;
		}

		public String toString(){
			return text;
		}
	}
	
	/**
	 * Class key used in place of a null operand's class for implementation lookup, and a result a
	 * literal parser can return to mean null.
	 */
	interface NullClass {
		
	}
	
	class ExpressionException extends Exception{

		ExpressionException(String message) {
			super(message);
		}
		
		ExpressionException(String message, Throwable cause) {
			super(message, cause);
		}
	}
	
	/**
	 * Named operator of one kind with a priority; constructing one registers it in the builder,
	 * and its implementations are stored per implementation kind and operand class.
	 */
	class Operator{
		
		private int type;
		private String name;
		private int priority;
		/**
		 * Implementation interface, then operand class, then implementation.
		 */
		private Map<Class,Map<Class, Implementation>> implementation;
		
		/**
		 * Registering puts this operator in the slot for its kind, replacing one already
		 * registered there under the same name.
		 */
		public Operator(Builder b, int type, String name, int priority) {
			this.name = name;
			this.type = type;
			this.priority = priority;
			implementation = new HashMap<>();
			if(b.operators[type&OP_TYPE_MASK]==null) {
				b.operators[type&OP_TYPE_MASK] = new LinkedHashMap<>();
			}
			b.operators[type&OP_TYPE_MASK].put(name, this);
		}

		/**
		 * The implementation is filed under Object.class before registration, and an unsupported
		 * kind throws and leaves the builder unchanged.
		 */
		public Operator(Builder b, int type, String name, int priority, Implementation implementation) throws Exception {
			this.name = name;
			this.type = type;
			this.priority = priority;
			this.implementation = new HashMap<>();
			addImplementation(implementation);
			if(b.operators[type&OP_TYPE_MASK]==null) {
				b.operators[type&OP_TYPE_MASK] = new LinkedHashMap<>();
			}
			b.operators[type&OP_TYPE_MASK].put(name, this);
		}
		
		public int getType(){
			return type;
		}

		boolean isType(int type) {
			return (this.type&OP_TYPE_MASK)==type;
		}


		/**
		 * Only bit 16 is checked; the kind and boolean bits do not matter.
		 */
		boolean isLeftAssoc(){
			return(type&OP_TYPE_RIGHT_ASSOC)==OP_TYPE_LEFT_ASSOC;
		}
		
		boolean isRightAssoc(){
			return(type&OP_TYPE_RIGHT_ASSOC)!=OP_TYPE_LEFT_ASSOC;
		}
		
		boolean isBoolean() {
			return(type&OP_TYPE_BOOLEAN)!=0;
		}

		int getPriority(){
			return priority;
		}

		/**
		 * Looks up under Object.class, which is where addImplementation(Implementation) files an
		 * implementation.
		 */
		public <T extends Implementation> T getImplementation(Class<T> type) {
			return getImplementation(type, Object.class);
		}
		
		/**
		 * The exact class is tried first. Otherwise the most specific registered class that is a
		 * supertype of cls is found, and its implementation is stored
		 * under cls so that later lookups hit directly. Returns null when no key matches.
		 */
		@SuppressWarnings("unchecked")
		public <T extends Implementation> T getImplementation(Class<T> type, Class<?> cls) {
			// An operator to which no implementation of this kind was ever added gives null.
			Map<Class, Implementation> byClass = this.implementation.get(type);
			if(byClass instanceof Map) {
				Implementation i = byClass.get(cls);
				if(i!=null)return (T)i;
				Class best = null;
				for(Class registered : byClass.keySet()) {
					// Keeps the most specific match: with Object and Number registered and cls
					// Integer, Number wins because Object is assignable from Number.
					if(registered.isAssignableFrom(cls)&&(best==null||best.isAssignableFrom(registered))) {
						best = registered;
					}
				}
				if(best!=null)byClass.put(cls, byClass.get(best));
				return (T)byClass.get(cls);
			}else {
				return null;
			}
		}
		
		public void addImplementation(Implementation implementation) throws Exception {
			addImplementation(Object.class, implementation);
		}
		
		/**
		 * The first interface matched in this order picks the kind, so an object implementing
		 * several kinds is filed under one only; a later add for the same kind and class replaces
		 * the earlier one.
		 */
		public void addImplementation(Class<?> cls, Implementation implementation) throws Exception {
			Class type = null;
			if(implementation instanceof UnaryImplementation) {
				type = UnaryImplementation.class;
			}else if(implementation instanceof PrefixImplementation) {
				type = PrefixImplementation.class;
			}else if(implementation instanceof PostfixImplementation) {
				type = PostfixImplementation.class;
			}else if(implementation instanceof BinaryImplementation) {
				type = BinaryImplementation.class;
			}else if(implementation instanceof LiteralImplementation) {
				type = LiteralImplementation.class;
			}else if(implementation instanceof MemberEvalImplementation) {
				type = MemberEvalImplementation.class;
			}else if(implementation instanceof MemberCallImplementation) {
				type = MemberCallImplementation.class;
			}else if(implementation instanceof MemberAssignImplementation) {
				type = MemberAssignImplementation.class;
			}else if(implementation instanceof IndexImplementation) {
				type = IndexImplementation.class;
			}else if(implementation instanceof CastImplementation) {
				type = CastImplementation.class;
			}
			if(type!=null) {
				Map<Class, Implementation> cmap = this.implementation.get(type);
				if(cmap==null) {
					this.implementation.put(type, cmap = new HashMap<>());
				}
				cmap.put(cls, implementation);
			}else {
				throw new ExpressionException("Can not add implementation for type"+cls);
			}
		}
	}
	
	interface Implementation{
		
	}
	
	interface LiteralImplementation extends Implementation{
		
		Object eval(Token literal);
	}
	
	interface UnaryImplementation<T> extends Implementation{
		
		Object eval(T a) throws Exception;
	}
	
	
	interface PrefixImplementation<T> extends Implementation{
		
		Object eval(T a) throws Exception;
	}
	
	interface PostfixImplementation<T> extends Implementation{
		
		Object eval(T a) throws Exception;
	}
	
	/**
	 * b arrives unevaluated, and thiz is the binary node itself.
	 */
	interface BinaryImplementation<T> extends Implementation{
		
		Object eval(IExpression2 thiz, T a, IExpression2 b) throws Exception;
	}
	
	/**
	 * Parent of the eval, assign and call member kinds; addImplementation accepts only those three
	 * subkinds.
	 */
	interface MemberImplementation extends Implementation{
		
		public static class ImplementationContext{
			
		}
		
	}
	
	interface MemberEvalImplementation<T> extends MemberImplementation{
		
		Object eval(ImplementationContext implementationContext, T a, String b) throws Exception;
	}
	
	interface MemberAssignImplementation<T> extends MemberImplementation{
		
		Object assign(ImplementationContext implementationContext, T a, String b, Object value) throws Exception;
	}
	
	interface MemberCallImplementation<T> extends MemberImplementation{
		
		Object call(ImplementationContext implementationContext, T a, String b, Object ... values) throws Exception;
	}
	
	interface CastImplementation<T> extends Implementation{
		
		Object eval(T a, String type) throws Exception;
	}
	
	interface IndexImplementation<T> extends Implementation{
		
		Object eval(T a, Object arg) ;
	}
	
	/**
	 * Attaches an implementation to an already registered operator: the implementation's interface
	 * gives the operator kind, name selects the operator, and the implementation is filed once per
	 * listed class. If no operator of that kind and name exists, nothing is attached and no error
	 * is raised.
	 */
	class OperatorImplementation {
		
		Implementation implementation;
		Operator op;
		
		public OperatorImplementation(Builder b, String name, Implementation implementation, Class<?> ... clss) throws Exception {
			this.implementation = implementation; 
			int op_type = -1;
			if(implementation instanceof UnaryImplementation) {
				op_type = OP_TYPE_UNARY;
			}else if(implementation instanceof PrefixImplementation) {
				op_type = OP_TYPE_PREFIX;
			}else if(implementation instanceof PostfixImplementation) {
				op_type = OP_TYPE_POSTFIX;
			}else if(implementation instanceof BinaryImplementation) {
				op_type = (OP_TYPE_BINARY);
			}else if(implementation instanceof LiteralImplementation) {
				op_type = OP_TYPE_LITERAL;
			}else if(implementation instanceof MemberImplementation) {
				op_type = OP_TYPE_MEMBER;
			}else if(implementation instanceof IndexImplementation) {
				op_type = OP_TYPE_INDEX;
			}else if(implementation instanceof CastImplementation) {
				op_type = OP_TYPE_CAST;
			}
			op = b.getOperator(op_type, name);
			if(op!=null) for(Class<?>cls : clss) {
				op.addImplementation(cls, implementation);
			}
		}
	}
	
	/**
	 * Parses text, fills the declared variables by position, prints the tree and the result, and
	 * checks the result with equals; any failure, including a mismatch, is printed and null
	 * returned.
	 */
	static Object test(Builder b, String text, Object expected, Object ... params) { 
		try {
		    IExpression2 e1 = b.parse(text);
			e1.set(params);
			System.out.print(e1);
			System.out.print(" ==> ");
			Object result = e1.eval();
			System.out.println(result+" ("+(result!=null?result.getClass():"")+")");
			// A null expected value requires a null result.
			if(expected!=null?!expected.equals(result):result!=null)throw new ExpressionException("Invalid result");
			return result;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
}
