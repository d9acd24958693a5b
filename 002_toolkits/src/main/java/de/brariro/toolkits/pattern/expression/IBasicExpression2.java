/*
 * Registers a set of operators and their type-specific implementations onto an expression builder,
 * and supplies reflection helpers for field and method access. The Builder constructor first
 * creates Operator entries, then OperatorImplementation entries keyed by the same symbol text and
 * by the left operand's class; constant parsers receive the token text and return a value or null.
 * Method calls go through findBestMethod, which scores each public method with scoreMethod and
 * caches the winner in methodCache; adjustForVarargs then packs trailing arguments. main runs
 * sample expressions through IExpression.test and then loops a parsed expression next to a
 * hand-written eval.
 */
package de.brariro.toolkits.pattern.expression;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Basic IExpression implementations. Testing
 * 
 *
 */
public interface IBasicExpression2 extends IExpression{
	
	/**
	 * Sample
	 */
	public static void main(String[] args) throws Exception {
		// Values after the expected result bind to these names in order, so "a+b*c" with 1,2,3
		// gives 1+2*3=7.
		Builder b = new Builder("a","b","c","d","e","f","g");
		IExpression.test(b,"a+b*c",7,1,2,3);
		// a is the Double 1.2, so the floating "+" runs with the int product 6 on the right:
		// 1.2+6.0=7.2.
		IExpression.test(b,"a+b*c",7.2,1.2,2,3);
		IExpression.test(b,"(a+b)*c",9,1,2,3);
		IExpression.test(b,"(a+b)*c-d",5,1,2,3,4);
		// 1+(2+4)+3 is 10 and 10+a is 11 with a=1, so "==" is false and "!" makes it true.
		IExpression.test(b,"!(1+(2+4)+3 == 10 + a)",true,1);
		IExpression.test(b,"0x4",4);
		IExpression.test(b,"(long)0x4",4L);
		IExpression.test(b,"(int)0x4",4);
		IExpression.test(b,"(short)0x4",(short)4);
		IExpression.test(b,"(byte)0x4",(byte)4);
		IExpression.test(b,"'atext'","atext");
		IExpression.test(b,"'atext'.length()",5);
		IExpression.test(b,"'atext'.charAt((int)1)",'t');
		// An assignment yields the assigned value: 2+3=5.
		IExpression.test(b,"a=b+c",5,1,2,3);
		// Assignment chains right to left: a takes 5 first, then b takes 5.
		IExpression.test(b,"b=a=b+c",5,1,2,3);
		IExpression.test(b,"r=b+c",5,1,2,3);
		IExpression.test(b,"a>32",false,1);
		// Statements split on ';' and the last one's value is the result: a becomes 5, then a+1
		// gives 6.
		IExpression.test(b,"a=b+c;a+1",6,1,2,3);
		IExpression.test(b,"r=b+c;r+1",6,1,2,3);
		IExpression.test(b,"true?6:3",6);
		IExpression.test(b,"true?true?6:3:3",6);
		IExpression.test(b,"false?6:true?8:3",8);
		// m==null holds, so the conditional picks 5 and m ends as 5.
		IExpression.test(b,"m = null; m = m == null ? 5:m;m",5);
		// The second conditional sees m as 5, not null, so it takes m-1 and gives 4.
		IExpression.test(b,"m = null; m = m == null ? 5:m;m = m == null ? 5:m-1;m",4);
		IExpression.test(b,"println(a)",6,6);
		
		
		// Eval some values
		Utils.millies();
		// Parsed once, then evaluated ten million times; the same arithmetic follows through the
		// static eval for comparison.
		IExpression ce = b.parse("(a+b)*c-d");
		Object i=1;
		Integer j=3;
		Integer k=5;
		Integer l=5;
		ce.set(i,j,k,l);
		for(long loop=0;loop<10000000;loop++)
			i = ce.eval(i);
		Utils.millies();
		i=1;
		j=3;
		k=5;
		l=5;
		for(long loop=0;loop<10000000;loop++)
			i = eval(i,j,k,l);
	}
	
	/**
	 * Hard-codes (a+b)*c-d with Integer casts; a non-Integer argument throws ClassCastException
	 * and a null one a NullPointerException on unboxing.
	 */
	public static Object eval(Object ao, Object bo, Object co,Object dO) {
	     return ((Integer)ao+(Integer)bo)*(Integer)co-(Integer)dO;
	}

	
	/**
	 * Builder
	 */
	@SuppressWarnings("unused")
	public static class Builder extends IExpression.Builder {
		
		public Builder(String... variables) throws Exception {
			super(variables);
			
			// Setup some operators
			new Operator(this, 16, "-", 2);
			new Operator(this, 48, "!", 2);
			new Operator(this, 16, "~", 2);
			
			// Cast operators
			new Operator(this, 7, "long", 2);	
			new Operator(this, 7, "int", 2);	
			new Operator(this, 7, "short", 2);	
			new Operator(this, 7, "byte", 2);	
			new Operator(this, 7, "double", 2);	
			new Operator(this, 7, "float", 2);	
			new Operator(this, 7, "string", 2);
						
			// "*", "/" and "%"
			new Operator(this, 3, "*", 3);
			new Operator(this, 3, "/", 3);
			new Operator(this, 3, "%", 3);			

			// "+" and "-"
			new Operator(this, 3, "+", 4);
			new Operator(this, 3, "-", 4);
			
			// "<<", ">>" and ">>>"
			new Operator(this, 3, "<<", 5);
			new Operator(this, 3, ">>", 5);
			new Operator(this, 3, ">>>", 5);

			// "<", "<=", ">" and ">="
			new Operator(this, 35, "<", 6);
			new Operator(this, 35, ">", 6);
			new Operator(this, 35, "<=", 6);
			new Operator(this, 35, ">=", 6);

			// "==" and "!="
			new Operator(this, 35, "==", 7);
			new Operator(this, 35, "!=", 7);

			// "&"
			new Operator(this, 3, "&", 8);
			
			// "^"
			new Operator(this, 3, "^", 9);
			
			// "|"
			new Operator(this, 3, "|", 10);
			
			// "&&"
			new Operator(this, 35, "&&", 11);

			// "||"
			new Operator(this, 35, "||", 12);
		
			// Equal implementations
			new OperatorImplementation<Object>(this,"==",
					(b,a,c)->a==c.eval(),
					NullClass.class);
			// The null constant parser yields NullClass.class, which the previous implementation
			// compares by reference; this one calls equals on the left value.
			new OperatorImplementation<Object>(this,"==",
					(b,a,c)->a.equals(c.eval()),
					Object.class);
			new OperatorImplementation<Object>(this,"!=",
					(b,a,c)->a!=c.eval(),
					NullClass.class);	
			new OperatorImplementation<Object>(this,"!=",
					(b,a,c)->!a.equals(c.eval()),
					Object.class);
			
			// Floating point operations
			new OperatorImplementation<Number>(this,"-",
					(a)->-a.doubleValue(),
					Double.class, Float.class);
			
			// The right side goes through doubleValue, so a non-number becomes NaN, e.g. 2.0*'x'
			// gives NaN; results are double even for Float operands.
			new OperatorImplementation<Number>(this,"*",
					(b,a,c)->a.doubleValue()*doubleValue(c.eval()),
					Double.class, Float.class);
			
			new OperatorImplementation<Number>(this,"/",
					(b,a,c)->a.doubleValue()/doubleValue(c.eval()),
					Double.class, Float.class);
			
			new OperatorImplementation<Number>(this,"%",
					(b,a,c)->a.doubleValue()%doubleValue(c.eval()),
					Double.class, Float.class);
			
			new OperatorImplementation<Number>(this,"+",
					(b,a,c)->a.doubleValue()+doubleValue(c.eval()),
					Double.class, Float.class);
			
			new OperatorImplementation<Number>(this,"-",
					(b,a,c)->a.doubleValue()-doubleValue(c.eval()),
					Double.class, Float.class);

			// With a NaN right side every comparison is false and only "!=" is true.
			new OperatorImplementation<Number>(this,"<",
					(b,a,c)->a.doubleValue()<doubleValue(c.eval()),
					Double.class, Float.class);
			
			new OperatorImplementation<Number>(this,"<=",
					(b,a,c)->a.doubleValue()<=doubleValue(c.eval()),
					Double.class, Float.class);
			
			new OperatorImplementation<Number>(this,">",
					(b,a,c)->a.doubleValue()>doubleValue(c.eval()),
					Double.class, Float.class);
			
			new OperatorImplementation<Number>(this,">=",
					(b,a,c)->a.doubleValue()>=doubleValue(c.eval()),
					Double.class, Float.class);
			
			new OperatorImplementation<Number>(this,"==",
					(b,a,c)->a.doubleValue()==doubleValue(c.eval()),
					Double.class, Float.class);
			
			new OperatorImplementation<Number>(this,"!=",
					(b,a,c)->a.doubleValue()!=doubleValue(c.eval()),
					Double.class, Float.class);
			
			// Parse 64 bit floating point constants
			new Operator(this,8,"double",0,(d)->{
				// Any parse failure is swallowed and gives null.
				try {
					return Double.parseDouble(d.text);
				} catch (Throwable e) {
				}
				return null;
			});
			
			// 64 bit operations
			new OperatorImplementation<Number>(this,"-",
					(a)->-a.longValue(),
					Long.class);
			
			new OperatorImplementation<Number>(this,"~",
					(a)->~a.longValue(),
					Long.class);
			
			// The right side goes through longValue, so a non-number counts as 0 and 2L/'x' throws
			// ArithmeticException.
			new OperatorImplementation<Number>(this,"*",
					(b,a,c)->a.longValue()*longValue(c.eval()),
					Long.class);
			
			new OperatorImplementation<Number>(this,"/",
					(b,a,c)->a.longValue()/longValue(c.eval()),
					Long.class);
			
			new OperatorImplementation<Number>(this,"%",
					(b,a,c)->a.longValue()%longValue(c.eval()),
					Long.class);
			
			new OperatorImplementation<Number>(this,"+",
					(b,a,c)->a.longValue()+longValue(c.eval()),
					Long.class);
			
			new OperatorImplementation<Number>(this,"-",
					(b,a,c)->a.longValue()-longValue(c.eval()),
					Long.class);

			// The shift distance is an int and Java keeps only its low six bits for a long, so
			// 1L<<65 equals 2.
			new OperatorImplementation<Number>(this,"<<",
					(b,a,c)->a.longValue()<<intValue(c.eval()),
					Long.class);
			
			new OperatorImplementation<Number>(this,">>",
					(b,a,c)->a.longValue()>>intValue(c.eval()),
					Long.class);
			
			new OperatorImplementation<Number>(this,">>>",
					(b,a,c)->a.longValue()>>>intValue(c.eval()),
					Long.class);

			new OperatorImplementation<Number>(this,"<",
					(b,a,c)->a.longValue()<longValue(c.eval()),
					Long.class);
			
			new OperatorImplementation<Number>(this,"<=",
					(b,a,c)->a.longValue()<=longValue(c.eval()),
					Long.class);
			
			new OperatorImplementation<Number>(this,">",
					(b,a,c)->a.longValue()>longValue(c.eval()),
					Long.class);
			
			new OperatorImplementation<Number>(this,">=",
					(b,a,c)->a.longValue()>=longValue(c.eval()),
					Long.class);
			
			new OperatorImplementation<Number>(this,"==",
					(b,a,c)->a.longValue()==longValue(c.eval()),
					Long.class);
			
			new OperatorImplementation<Number>(this,"!=",
					(b,a,c)->a.longValue()!=longValue(c.eval()),
					Long.class);

			new OperatorImplementation<Number>(this,"&",
					(b,a,c)->a.longValue()&longValue(c.eval()),
					Long.class);
			
			new OperatorImplementation<Number>(this,"^",
					(b,a,c)->a.longValue()^longValue(c.eval()),
					Long.class);
			
			new OperatorImplementation<Number>(this,"|",
					(b,a,c)->a.longValue()|longValue(c.eval()),
					Long.class);
			
			// Parse 64 bit long constants
			new Operator(this,8,"long",1,(d)->{
				try {
					// Text without an l or L suffix gives null at once; exceptions from
					// Long.decode are swallowed and also give null.
					if(d.text.endsWith("l") || d.text.endsWith("L"))
						return Long.decode(d.text);
				} catch (Throwable e) {
				}
				return null;
			});
			
			// Integer operations			
			new OperatorImplementation<Number>(this,"-",
					(a)->-a.intValue(),
					Integer.class,Short.class,Byte.class);
			
			new OperatorImplementation<Number>(this,"~",
					(a)->~a.intValue(),
					Integer.class,Short.class,Byte.class);
			
			// intArith widens by the right operand's type: 2+1.5 gives the Double 3.5, 2+3L the
			// Long 5, 2+3 the int 5; Short and Byte left operands yield int results.
			new OperatorImplementation<Number>(this,"*",
					(b,a,c)->intArith(a.intValue(),c.eval(),'*'),
					Integer.class,Short.class,Byte.class);
			
			new OperatorImplementation<Number>(this,"/",
					(b,a,c)->intArith(a.intValue(),c.eval(),'/'),
					Integer.class,Short.class,Byte.class);
			
			new OperatorImplementation<Number>(this,"%",
					(b,a,c)->intArith(a.intValue(),c.eval(),'%'),
					Integer.class,Short.class,Byte.class);
			
			new OperatorImplementation<Number>(this,"+",
					(b,a,c)->intArith(a.intValue(),c.eval(),'+'),
					Integer.class,Short.class,Byte.class);
			
			new OperatorImplementation<Number>(this,"-",
					(b,a,c)->intArith(a.intValue(),c.eval(),'-'),
					Integer.class,Short.class,Byte.class);

			// These use intValue on the right, so a Double is truncated toward zero: 1<1.5 becomes
			// 1<1 and is false.
			new OperatorImplementation<Number>(this,"<<",
					(b,a,c)->a.intValue()<<intValue(c.eval()),
					Integer.class,Short.class,Byte.class);
			
			new OperatorImplementation<Number>(this,">>",
					(b,a,c)->a.intValue()>>intValue(c.eval()),
					Integer.class,Short.class,Byte.class);
			
			new OperatorImplementation<Number>(this,">>>",
					(b,a,c)->a.intValue()>>>intValue(c.eval()),
					Integer.class,Short.class,Byte.class);

			new OperatorImplementation<Number>(this,"<",
					(b,a,c)->a.intValue()<intValue(c.eval()),
					Integer.class,Short.class,Byte.class);
			
			new OperatorImplementation<Number>(this,"<=",
					(b,a,c)->a.intValue()<=intValue(c.eval()),
					Integer.class,Short.class,Byte.class);
			
			new OperatorImplementation<Number>(this,">",
					(b,a,c)->a.intValue()>intValue(c.eval()),
					Integer.class,Short.class,Byte.class);
			
			new OperatorImplementation<Number>(this,">=",
					(b,a,c)->a.intValue()>=intValue(c.eval()),
					Integer.class,Short.class,Byte.class);
			
			// The same truncation makes 1==1.9 true.
			new OperatorImplementation<Number>(this,"==",
					(b,a,c)->a.intValue()==intValue(c.eval()),
					Integer.class,Short.class,Byte.class);
			
			new OperatorImplementation<Number>(this,"!=",
					(b,a,c)->a.intValue()!=intValue(c.eval()),
					Integer.class,Short.class,Byte.class);

			new OperatorImplementation<Number>(this,"&",
					(b,a,c)->a.intValue()&intValue(c.eval()),
					Integer.class,Short.class,Byte.class);
			
			new OperatorImplementation<Number>(this,"^",
					(b,a,c)->a.intValue()^intValue(c.eval()),
					Integer.class,Short.class,Byte.class);
			
			new OperatorImplementation<Number>(this,"|",
					(b,a,c)->a.intValue()|intValue(c.eval()),
					Integer.class,Short.class,Byte.class);
			
			// Parse 32 bit integer constants
			new Operator(this,8,"integer",1,(d)->{
				// Integer.decode accepts hex and octal prefixes, so "0x4" gives 4 and "010" gives
				// 8; text ending in l or L is refused here.
				try {
					if(d.text.endsWith("l") || d.text.endsWith("L"))
						return null;
					return Integer.decode(d.text);
				} catch (Throwable e) {
				}
				return null;
			});
			
			// Some casts
			new OperatorImplementation<Number>(this,"long", 
					(n,c)->n.longValue(),
					Number.class);
			// Narrowing follows Java rules: (byte)300 gives 44 because only the low eight bits
			// remain.
			new OperatorImplementation<Number>(this,"int", 
					(n,c)->n.intValue(),
					Number.class);
			new OperatorImplementation<Number>(this,"short", 
					(n,c)->n.shortValue(),
					Number.class);
			new OperatorImplementation<Number>(this,"byte", 
					(n,c)->n.byteValue(),
					Number.class);
			new OperatorImplementation<Number>(this,"double", 
					(n,c)->n.doubleValue(),
					Number.class);
			new OperatorImplementation<Number>(this,"float", 
					(n,c)->n.floatValue(),
					Number.class);
			
			// Boolean operations
			new OperatorImplementation<Boolean>(this,"!", 
					(a)->!a,
					Boolean.class);
			// c.eval() sits after Java's short-circuit operator, so the right side is evaluated
			// only when needed; a non-Boolean right side counts as false.
			new OperatorImplementation<Boolean>(this,"&&", 
					(b,a,c)->a&&booleanValue(c.eval()),
					Boolean.class);
			new OperatorImplementation<Boolean>(this,"||", 
					(b,a,c)->a||booleanValue(c.eval()),
					Boolean.class);
			// A non-Boolean right side compares as false.
			new OperatorImplementation<Boolean>(this,"==", 
					(b,a,c)->a.booleanValue()==booleanValue(c.eval()),
					Boolean.class);
			new OperatorImplementation<Boolean>(this,"!=", 
					(b,a,c)->a.booleanValue()!=booleanValue(c.eval()),
					Boolean.class);
			
			// Boolean Constants
			new Operator(this,8,"boolean", 0, (d)->{
				try {
					// Matching is case-insensitive, so "TRUE" is accepted; other text gives null.
					if(d.text.toLowerCase().equals("true"))
						return true;
					if(d.text.toLowerCase().equals("false"))
						return false;
				} catch (Throwable e) {
				} 
				return null;
			});
			
			// String operations
			new OperatorImplementation<String>(this,"+",
					(b,a,c)->a+stringValue(c.eval()),
					String.class);
			new OperatorImplementation<String>(this,"==", 
					(b,a,c)->{
						if(a==null && c==null)
							return true;
						// The right side is compared by its toString, so '5'==5 is true.
						if(a!=null && a.equals(stringValue(c.eval())))
							return true;
						return false;
					}, String.class);
			new OperatorImplementation<String>(this,"!=", 
					(b,a,c)->{
						if(a==null && c==null)
							return false;
						if(a!=null && a.equals(stringValue(c.eval())))
							return false;
						return true;
					}, String.class);
			
			// String constants
			new Operator(this,8,"string", 0, (d)->{
				try {
					// Quotes are stripped from either style; a lone " starts and ends with a
					// quote, substring(1,0) throws, and the catch returns null.
					if(d.text.startsWith("\"") && d.text.endsWith("\""))
						return  d.text.substring(1,d.text.length()-1);
					if(d.text.startsWith("'") && d.text.endsWith("'"))
						return  d.text.substring(1,d.text.length()-1);
				} catch (Throwable e) {
				} 
				return null;
			});
			
			// Object member and method access
			new OperatorImplementation<Object>(this,".", objectMemberEval, Object.class);
			new OperatorImplementation<Object>(this,".", objectMethods, Object.class);
			
			// Virtual null object
			new Operator(this,8,"null", 0, (d)->{
				try {
					// Case-insensitive; NullClass.class serves as the value of the null literal.
					if(d.text.toLowerCase().equals("null"))
						return  NullClass.class;
				} catch (Throwable e) {
				} 
				return null;
			});
			
			// Virtual Java Classes
			new Operator(this,8, "java.lang", 0, (d)->{
				try {
					// Any token is tried as a java.lang class, so Math resolves to java.lang.Math;
					// only ClassNotFoundException is caught.
					return  Class.forName("java.lang."+d.text);
				} catch (ClassNotFoundException e) {
				} 
				return null;
			});
			
			// Cell evaluation
			new OperatorImplementation<ICell>(this,".", cellMemberEval, ICell.class);
			new OperatorImplementation<ICell>(this,".", cellMemberSet, ICell.class);
		}
		
		/**
		 * A Class value means static access: fields are looked up on that class and read with a
		 * null receiver. Public fields, inherited ones included, come from getField; otherwise
		 * declared fields are searched up the superclasses, which reaches private ones through
		 * setAccessible. No match anywhere ends the loop with c null and gives null.
		 */
		public MemberEvalImplementation<Object> objectMemberEval = (o,m)->{
			if(o==null || m==null)
				return null;
			Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
			try {
				Field f = c.getField(m);
				if(f==null)
					return null;
				f.setAccessible(true);
				// For a Class value an instance field read with null throws and lands in the outer
				// catch, giving null.
				return f.get(o instanceof Class ? null : o);
			}
			catch (NoSuchFieldException e){
				// Search declared fields up the class hierarchy
				while(c!=null) {
					try {
						Field f = c.getDeclaredField(m);
						f.setAccessible(true);
						return f.get(o instanceof Class ? null : o);
					}
					catch (NoSuchFieldException e1){
						// Climbing to the superclass until Object's parent, null, ends the search.
						c = c.getSuperclass();
					}
				}
			}
			catch (Exception e) {
			} 
			return null;
		};

		/**
		 * Keyed by the combined hash from findBestMethod; only found methods are stored, so a
		 * failed lookup rescans on every call. The map is shared by all evaluations using this
		 * builder.
		 */
		private final ConcurrentHashMap<Integer, Method> methodCache = new ConcurrentHashMap<>();
		
		/**
		 * A Class receiver is invoked with null, which suits static methods; varargs methods get
		 * their trailing arguments packed first; no match gives null.
		 */
		public MemberCallImplementation<Object> objectMethods = (o,m,a)->{
			Method mehtod = findBestMethod(o, m, a);
			if (mehtod != null) {
				Object[] adjusted = mehtod.isVarArgs() ? adjustForVarargs(mehtod, a) : a;
				return mehtod.invoke(o instanceof Class ? null : o, adjusted);
				}
			return null;
		};
		
		public static MemberEvalImplementation<ICell> cellMemberEval = (c,m)->{
			return c.getValue(m);				
		};
		
		public static MemberAssignImplementation<ICell> cellMemberSet = (c,m,v)->{
			c.setValue(m, v);	
			return v;
		};
		
		Method findBestMethod(Object o, String methodName, Object[] args) {
			if (o == null || methodName == null)
				return null;

			Class<?> cls = o instanceof Class ? (Class<?>) o : o.getClass();
			// The key folds in the receiver class, the name and each argument's class, using 0 for
			// null; "atext".length() hashes String, "length" and no arguments.
			int hash = cls.hashCode() * 31 + methodName.hashCode();
			if (args != null) {
				for (Object arg : args) {
					hash = hash * 31 + (arg != null ? arg.getClass().hashCode() : 0);
				}
			}
			Method bestMethod = methodCache.get(hash);
			if(bestMethod!=null)
				return bestMethod;
			
			// getMethods lists only public methods, inherited ones included, in no particular
			// order, so among equal scores the first one listed wins.
			Method[] methods = cls.getMethods();
			bestMethod = null;
			int bestScore = Integer.MAX_VALUE;

			for (Method method : methods) {
				if (!methodName.equals(method.getName()))
					continue;

				int score = scoreMethod(method, args);
				// Negative scores mark a rejected method; the lowest non-negative score wins.
				if (score >= 0 && score < bestScore) {
					bestScore = score;
					bestMethod = method;
				}
			}

			if (bestMethod != null)
				methodCache.put(hash, bestMethod);
			return bestMethod;
		}

		/**
		 * Lower is a better match. Fixed parameters score 0 for the exact class, 2 for a subtype,
		 * 1 for null, 3 for a wrapper passed to its primitive; varargs extras score 4, 6, 5 and 7.
		 * charAt(int) with an Integer scores 3.
		 */
		static int scoreMethod(Method method, Object[] args) {
			Class<?>[] params = method.getParameterTypes();
			boolean isVarArgs = method.isVarArgs();
			int argCount = (args == null) ? 0 : args.length;
			int paramCount = params.length;

			// Check arguments count
			if (isVarArgs) {
				// A varargs method may receive no trailing arguments, so only the fixed ones are
				// required.
				if (argCount < paramCount - 1)
					return -1;
			} else {
				if (argCount != paramCount)
					return -1;
			}

			int score = 0;
			int limit = isVarArgs ? paramCount - 1 : paramCount;
			// The count checks above guarantee args holds at least limit entries here.
			for (int i = 0; i < limit; i++) {
				if (args[i] == null) {
					// Null can't be assigned to primitives
					if (params[i].isPrimitive())
						return -1;
					score += 1;
					continue;
				}

				Class<?> expected = params[i];
				Class<?> actual = args[i].getClass();
				if (expected.isAssignableFrom(actual)) {
					// A String argument scores 0 for a String parameter and 2 for Object, so the
					// String overload wins.
					score += (expected == actual) ? 0 : 2;
				} else if (isPrimitiveOf(expected, actual)) {
					score += 3;
				} else {
					return -1;
				}
			}

			// Scoring for varargs
			if (isVarArgs) {
				// Extras cost more than fixed parameters: m(String) scores 0 against m(String...)
				// at 4 for one String, so the fixed form wins.
				Class<?> varArgClass = params[paramCount - 1].getComponentType();
				for (int i = limit; i < argCount; i++) {
					if (args[i] == null) {
						if (varArgClass.isPrimitive())
							return -1;
						score += 5;
						continue;
					}

					Class<?> actual = args[i].getClass();
					if (varArgClass.isAssignableFrom(actual)) {
						score += (varArgClass == actual) ? 4 : 6;
					} else if (isPrimitiveOf(varArgClass, actual)) {
						score += 7;
					} else {
						return -1;
					}
				}
			}

			return score;
		}


		/**
		 * A last argument that already has the array type passes unchanged. Otherwise the fixed
		 * part is copied and the rest packed into an array of the component type, e.g. ("%d",5)
		 * for (String,Object...) becomes ["%d",{5}]; zero extras give an empty array.
		 */
		static Object[] adjustForVarargs(Method method, Object[] args) {
			Class<?>[] paramTypes = method.getParameterTypes();
			int varArgIndex = paramTypes.length - 1;
			int argCount = args.length;

			if (argCount == paramTypes.length && paramTypes[varArgIndex].isAssignableFrom(args[varArgIndex].getClass())) {
				return args;
			}

			Object[] adjusted = new Object[paramTypes.length];
			System.arraycopy(args, 0, adjusted, 0, varArgIndex);

			Class<?> componentType = paramTypes[varArgIndex].getComponentType();
			int extraArgs = argCount - varArgIndex;
			Object varArgArray = Array.newInstance(componentType, extraArgs);

			for (int i = 0; i < extraArgs; i++) {
				// Array.set unwraps wrappers for primitive component types, so Integers fill an
				// int array.
				Array.set(varArgArray, i, args[varArgIndex + i]);
			}

			adjusted[varArgIndex] = varArgArray;
			return adjusted;
		}
		
		/**
		 * The first argument must be the primitive; void and any non-primitive give false.
		 */
		public static boolean isPrimitiveOf(Class<?> primitive, Class<?> boxed) {
		    if (primitive.isPrimitive()) {
	            if (primitive == char.class) 
	            	return boxed == Character.class;
	            else if (primitive == int.class) 
	            	return boxed == Integer.class;
	            else if (primitive == boolean.class) 
	            	return boxed == Boolean.class;
	            else if (primitive == byte.class) 
	            	return boxed == Byte.class;
	            else if (primitive == double.class) 
	            	return boxed == Double.class;
	            else if (primitive == float.class) 
	            	return boxed == Float.class;
	            else if (primitive == long.class) 
	            	return boxed == Long.class;
	            else if (primitive == short.class) 
	            	return boxed == Short.class;
	        }
			return false;
		}

		/**
		 * Finds a method by parameter types through sample values. Types without a sample pass
		 * null, which rejects primitive parameters, so int.class fails for charAt while
		 * Integer.class matches with score 3. The cache key uses the sample classes, so these
		 * lookups share entries with real calls.
		 */
		Method getMethod(Object o,String methodName,Class<?>...pc){
			Object[]oc = new Object[pc.length];
			for(int i=0;i<pc.length;i++)
				oc[i]=createDummyInstance(pc[i]);
			return findBestMethod(o, methodName, oc);
		}
		
		/**
		 * Only these six types get a sample; Short, Byte, Character and primitives give null.
		 */
		static Object createDummyInstance(Class<?> cls) {
	        if (cls == null)
	            return null;

	        if (cls == Integer.class) 
	        	return 0;
	        if (cls == Long.class) 
	        	return 0L;
	        if (cls == Double.class) 
	        	return 0.0;
	        if (cls == Float.class) 
	        	return 0.0f;
	        if (cls == Boolean.class) 
	        	return false;
	        if (cls == String.class) 
	        	return "";

	        return null;
	    }

		/**
		 * Casts an object to a number
		 * @param o  The object
		 * @return   The Number or 0
		 */
		public static Number numberValue(Object o) {
			// null and any non-Number give the Integer 0.
			return o instanceof Number ? (Number)o : 0;
		}

		/**
		 * Casts an object to a double
		 * @param o  The object
		 * @return   The double or NaN
		 */
		public static double doubleValue(Object o) {
			// NaN then spreads through any floating arithmetic.
			return o instanceof Number ? ((Number)o).doubleValue() : Double.NaN;
		}

		/**
		 * Casts an object to a long
		 * @param o  The object
		 * @return   The long or 0
		 */
		public static long longValue(Object o) {
			return o instanceof Number ? ((Number)o).longValue() : 0;
		}
		
		/**
		 * Casts an object to a int
		 * @param o  The object
		 * @return   The int or 0
		 */
		public static int intValue(Object o) {
			return o instanceof Number ? ((Number)o).intValue() : 0;
		}

		/**
		 * Any op other than the first four falls through to subtraction. The int path wraps on
		 * overflow, Integer.MAX_VALUE+1 giving Integer.MIN_VALUE, and a zero or non-number divisor
		 * throws ArithmeticException, while the double path gives Infinity or NaN.
		 */
		private static Object intArith(int a, Object r, char op) {
			if(r instanceof Double || r instanceof Float) {
				double x = a, y = ((Number)r).doubleValue();
				return op=='*' ? x*y : op=='/' ? x/y : op=='%' ? x%y : op=='+' ? x+y : x-y;
			}
			if(r instanceof Long) {
				long x = a, y = ((Long)r).longValue();
				return op=='*' ? x*y : op=='/' ? x/y : op=='%' ? x%y : op=='+' ? x+y : x-y;
			}
			int y = intValue(r);
			return op=='*' ? a*y : op=='/' ? a/y : op=='%' ? a%y : op=='+' ? a+y : a-y;
		}

		/**
		 * Casts an object to a boolean
		 * @param o  The object
		 * @return   The boolean or false
		 */
		public static boolean booleanValue(Object o) {
			// null and any non-Boolean give false.
			return o instanceof Boolean ? ((Boolean)o).booleanValue() : false;
		}
		
		/**
		 * Casts an object to a string
		 * @param o  The object
		 * @return   The string or null
		 */
		public static String stringValue(Object o) {
			// Only null stays null; anything else yields its toString.
			return o!=null ? o.toString() : null;
		}
	}
	
	
	}
