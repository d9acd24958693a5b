/*
 * Builds an expression language on top of IExpression.Builder. The nested Builder registers
 * operator syntax and literal parsers that turn token text into values. It also registers operator
 * implementations for the operand classes they accept. Arithmetic is split into double, long and
 * int groups, and their conversion helpers reject non-numbers. Member access, method calls and
 * indexing go through Java reflection, arrays, lists and maps, and method and constructor lookup
 * scores public candidates against the runtime argument classes and caches the winner per builder.
 * main runs sample expressions, then times a parsed expression against the same arithmetic written
 * in Java.
 */
package de.brariro.toolkits.pattern.expression;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Declares no abstract members of its own; it carries the demo entry point, a plain-Java reference
 * computation and the Builder that sets up every operator.
 */
public interface IBasicExpression extends IExpression {

    /**
     * Passes each sample to IExpression.test with an expression, its expected result and variable
     * values, then runs the timing comparison. The first case shows the values filling a, b, c in
     * order: 1 + 2*3 = 7.
     */
    public static void main(String args[]) throws Exception {
        
        // Declares seven variable names a through g; the r samples below show that expressions can
        // still assign a name outside this list.
        Builder builder = new Builder("a", "b", "c", "d", "e", "f", "g");

        IExpression.test(builder, "a+b*c", 7, 1, 2, 3);

        // a is the Double 1.2 while b and c are Integers, so b*c goes through intArith as the int
        // 6, and the Double + then turns 1.2 + 6 into 7.2.
        IExpression.test(builder, "a+b*c", 7.2, 1.2, 2, 3);

        IExpression.test(builder, "(a+b)*c", 9, 1, 2, 3);

        // With a..d set to 1, 2, 3, 4 this gives (1+2)*3-4 = 5.
        IExpression.test(builder, "(a+b)*c-d", 5, 1, 2, 3, 4);

        // With a = 1 the sum 1+6+3 = 10 is compared with 11, giving false, which ! turns into
        // true.
        IExpression.test(builder, "!(1+(2+4)+3 == 10 + a)", true, 1);

        // The integer literal parser reads 0x4 through Integer.decode, so the result is the
        // Integer 4.
        IExpression.test(builder, "0x4", 4);

        // The long literal parser returns null for text without an l or L suffix, so 0x4 arrives
        // as Integer 4 and the long cast widens it to 4L.
        IExpression.test(builder, "(long)0x4", 4l);

        IExpression.test(builder, "(int)0x4", 4);

        IExpression.test(builder, "(short)0x4", (short) 4);

        IExpression.test(builder, "(byte)0x4", (byte) 4);

        // The string literal parser strips single or double quotes.
        IExpression.test(builder, "\'atext\'", "atext");

        // findBestMethod finds length() on String with no arguments, and it is invoked on the
        // string value.
        IExpression.test(builder, "\'atext\'.length()", 5);

        // charAt takes a primitive int, which the Integer argument matches through isPrimitiveOf
        // at a cost of 3.
        IExpression.test(builder, "\'atext\'.charAt((int)1)", 't');

        IExpression.test(builder, "a=b+c", 5, 1, 2, 3);

        // Assignment nests to the right: a=b+c yields 5, which is then stored in b and returned as
        // the result.
        IExpression.test(builder, "b=a=b+c", 5, 1, 2, 3);

        // r is not among the builder's variables, yet assigning to it still yields 5.
        IExpression.test(builder, "r=b+c", 5, 1, 2, 3);

        IExpression.test(builder, "a>32", false, 1);

        // Statements separated by ; run in order and the last one gives the result: a becomes 5,
        // then a+1 is 6.
        IExpression.test(builder, "a=b+c;a+1", 6, 1, 2, 3);

        IExpression.test(builder, "r=b+c;r+1", 6, 1, 2, 3);

        IExpression.test(builder, "true?6:3", 6);

        IExpression.test(builder, "true?true?6:3:3", 6);

        // Nested conditionals bind their else part to the next ?:, so false?6:(true?8:3) yields 8.
        IExpression.test(builder, "false?6:true?8:3", 8);

        IExpression.test(builder, "true?3:true?6:3", 3);

        // a = 1 fails the first comparison and matches the second, so the chain stops at
        // CORE_B_ADD.
        IExpression.test(builder, "(a == 0x3B) ? 'CORE_A_LOAD' :(a == 0x01) ? 'CORE_B_ADD' :(a == 0x7F) ? 'CORE_C_STORE':\'unknown\'", "CORE_B_ADD", 1);

        // The newline and carriage return between the colon and the literal do not stop parsing.
        IExpression.test(builder, "(a == 0x5F) ? 'CORE_A_SWAP' : \n\r\'UNKNOWN\'", "UNKNOWN", 1);

        // m starts as the null literal, so the conditional picks 5.
        IExpression.test(builder, "m = null; m = m == null ? 5:m;m", 5);

        // Once m is 5, the second conditional takes m-1, so the result is 4.
        IExpression.test(builder, "m = null; m = m == null ? 5:m;m = m == null ? 5:m-1;m", 4);

        // a climbs from 1 until a<10 fails, leaving 10; the braced form on the next sample must
        // give the same.
        IExpression.test(builder, "a=1;while(a<10)a=a+1;a", 10);

        IExpression.test(builder, "a=1;while(a<10){a=a+1};a", 10);

        // Trace: the inner loop steps a from 1 to 9, then a<9 fails and the else loop adds 2
        // through 11 and 13 up to 15, which also ends both outer loops.
        IExpression.test(builder, "a=1;while(a<10)while(a<10){if (a <9)a=a+1; else while(a < 15)a = a+2;};a", 15);

        // a is the int array {5, 6, 7}, and a[1] reads 6 through Array.get in objectIndexEval.
        IExpression.test(builder, "a[1]", 6, new Object[] { new int[] {5, 6, 7} });

        // The write goes through objectIndexAssign, and the following read sees 4.
        IExpression.test(builder, "a[1]=4;a[1]", 4, new Object[] { new int[] {5, 6, 7} });

        // Math resolves through the java.lang class parser, and sin(double) is chosen for the
        // Double argument by its wrapper-to-primitive match.
        IExpression.test(builder, "Math.sin(1.0)", 0.8414709848078965);

        // a starts at 5; the samples expect 6 after a++ and 4 after a--.
        IExpression.test(builder, "a++", 6, 5);

        IExpression.test(builder, "a--", 4, 5);

        // += on the Integer 5 uses the int group's assign implementation: 5 + 10 = 15.
        IExpression.test(builder, "a+=10;a", 15, 5);

        IExpression.test(builder, "a-=10;a", -5, 5);
        
        Object obj;
        // Utils.millies is called before and after the loop that runs through the parsed
        // expression, bracketing it for timing.
        Utils.millies();
        {
            // The expression is parsed once, outside the loop, so only evaluation repeats.
            IExpression expression = builder.parse("(a+b)*c-d");
            obj = 1; Integer value1 = 3, value2 = 5, value3 = 5;
            expression.set(obj, value1, value2, value3);
            // Each pass hands the previous result back to eval, ten million times.
            for (long ii = 0; ii < 10000000;ii++)
                obj = expression.eval(obj);
        }
        
        Utils.millies();
        
        // The same recurrence in plain Java: starting from 1 with 3, 5, 5 it gives (1+3)*5-5 = 15,
        // then (15+3)*5-5 = 85, and int arithmetic wraps silently on overflow as the loop goes on.
        obj = 1; 
        Integer value1 = 3, value2 = 5, value3 = 5;
        for (long ii = 0; ii < 10000000;ii++)
            obj = eval(obj,value1,value2,value3);
            
    }

    /**
     * Unboxes all four arguments as Integer, so any other type throws ClassCastException and a
     * null throws NullPointerException.
     */
    static Object eval(Object obj, Object value1, Object value2, Object value3) {
        return ((((Integer)obj)+(Integer)value1)*(Integer)value2)-(Integer)value3;
    }
    
    /**
     * Extends IExpression.Builder with a full operator set. The constructor wires the reflective
     * handler fields into operators, and the static helpers serve as value converters and as the
     * method and constructor resolver.
     */
    public static class Builder extends IExpression.Builder {
        

        /**
         * Reads a field by name, with a null receiver when o is a Class, so static fields are
         * read. getField is tried first and also finds inherited public fields. If it throws
         * NoSuchFieldException, the class and then each superclass is searched with
         * getDeclaredField and the field made accessible, so private fields resolve too. A null
         * object or member gives null, and a name found nowhere throws "Could not find field".
         */
        public IExpression.MemberEvalImplementation<Object> objectMemberEval = (o, member) -> {
            if (o != null && member != null) {
                Class<?> clazz = o instanceof Class<?> ? (Class<?>) o : o.getClass();
                try {
                    Field field = clazz.getField(member);
                    if (field != null) {
                        field.setAccessible(true);
                        return field.get(o instanceof Class ? null : o);
                    }
                } catch (NoSuchFieldException e) {
                    Class c = clazz;
                    while (c != null) {
                        try {
                            Field field = c.getDeclaredField(member);
                            field.setAccessible(true);
                            return field.get(o instanceof Class ? null : o);
                        } catch (NoSuchFieldException e1) {
                            c = c.getSuperclass();
                            continue;
                        }
                    }
                } catch (Exception e) {
                    throw new Exception("Could not find field", e);
                }
                throw new Exception("Could not find field");
            }
            return null;
        };

        /**
         * Mirrors objectMemberEval for writes: public lookup first, then the declared-field walk
         * up the superclasses, and a static write when o is a Class. It returns the assigned value
         * so that chained assignments see it.
         */
        public IExpression.MemberAssignImplementation<Object> objectMemberAssign = (o, member, value) -> {
            if (o != null && member != null) {
                Class<?> clazz = o instanceof Class<?> ? (Class<?>) o : o.getClass();
                try {
                    Field field = clazz.getField(member);
                    if (field != null) {
                        field.setAccessible(true);
                        field.set(o instanceof Class ? null : o, value);
                        return value;
                    }
                } catch (NoSuchFieldException e) {
                    Class c = clazz;
                    while (c != null) {
                        try {
                            Field field = c.getDeclaredField(member);
                            field.setAccessible(true);
                            field.set(o instanceof Class ? null : o, value);
                            return value;
                        } catch (NoSuchFieldException e1) {
                            c = c.getSuperclass();
                            continue;
                        }
                    }
                } catch (Exception e) {
                    throw new Exception("Could not find field", e);
                }
                throw new Exception("Could not find field");
            }
            return null;
        };

        /**
         * Calls a method by name on o, or a static method when o is a Class, after varargs methods
         * have their trailing arguments repacked. A Class target with a chosen instance method is
         * a java.lang.Class method from findBestMethod's second pass, so the Class object itself
         * is the receiver. Otherwise static methods get a null receiver and instance methods get
         * o. A null o or name yields no method and throws.
         */
        public IExpression.MemberCallImplementation<Object> objectMethods = (o, member, args) -> {
            Method bestMethod = findBestMethod(o, member, args);
            if (bestMethod != null) {
                Object[] adjustedArgs = bestMethod.isVarArgs() ? adjustForVarargs(bestMethod, args) : args;
                if (o instanceof Class<?> && !(Modifier.isStatic(bestMethod.getModifiers()))) {
                    return bestMethod.invoke((Class) o, adjustedArgs);
                } else {
                    return bestMethod.invoke(o instanceof Class<?> && Modifier.isStatic(bestMethod.getModifiers()) ? null : o, adjustedArgs);
                }
            } else {
                throw new Exception("Could not find method");
            }
        };

        /**
         * Reads o[index]. Arrays use Array.get and Lists use get, both with the index truncated by
         * intValue, so 1.9 reads element 1. Maps look up the index as a key and give null when it
         * is absent. These throw: a non-number index on an array or list, any other container
         * type, and a null o or index. An out-of-range index throws from Array.get or List.get.
         */
        public IExpression.IndexEvalImplementation<Object> objectIndexEval = (o, index) -> {

            if (o != null && index != null) {
                if (o.getClass().isArray()) {
                    if (index instanceof Number) {
                        return Array.get(o, ((Number)index).intValue());
                    }
                    else 
                        throw new Exception("Index need to be a number");
                }
                else if (o instanceof List) {
                    if (index instanceof Number) {
                        return ((List<?>)o).get(((Number)index).intValue());
                    }
                    else 
                        throw new Exception("Index need to be a number");
                }
                else if (o instanceof Map) {
                    return ((Map<?,?>)o).get(index);
                }
                else {
                    throw new Exception("Could not perform index operation on object of type "+o.getClass());
                }
            }
            else throw new Exception("Index equals null");

        };
        /**
         * Writes value at o[index] with the same dispatch as objectIndexEval, with Maps using put.
         * Unlike the member assign, it returns the container o rather than value. Array.set
         * unboxes into primitive arrays such as int[] and throws IllegalArgumentException when the
         * value does not fit the component type.
         */
        public IExpression.IndexAssignImplementation<Object> objectIndexAssign = (o, index, value) -> {

            if (o != null && index != null) {
                if (o.getClass().isArray()) {
                    if (index instanceof Number) {
                        Array.set(o, ((Number)index).intValue(), value);
                        return o;
                    }
                    else 
                        throw new Exception("Index need to be a number");
                }
                else if (o instanceof List) {
                    if (index instanceof Number) {
                        ((List)o).set((((Number)index).intValue()), value);
                        return o;
                    }
                    else 
                        throw new Exception("Index need to be a number");
                }
                else if (o instanceof Map) {
                    ((Map)o).put(index, value);
                    return o;
                }
                else {
                    throw new Exception("Could not perform index operation on object of type "+o.getClass());
                }
            }
            else throw new Exception("Index equals null");

        };
        
        /**
         * A member read on an ICell goes straight to getValue with the member name.
         */
        public static IExpression.MemberEvalImplementation<ICell> cellMemberEval = (cell, member) -> cell.getValue(member);

        /**
         * A member write on an ICell stores through setValue and returns the value written.
         */
        public static IExpression.MemberAssignImplementation<ICell> cellMemberSet = (object, member, value) -> {
            object.setValue(member, value);
            return value;
        };        


        /**
         * Operator objects declare syntax, and OperatorImplementation objects supply behavior for
         * listed operand classes. Each receives this builder and is not kept, so its effect comes
         * from what its constructor does with the builder. Operators sharing the last argument
         * follow the order of Java's precedence table: postfix, unary, multiplicative, additive,
         * shift, relational, equality, bitwise, logical, compound assignment.
         */
        public Builder(String... variables) throws ExpressionBuilderException {
            super(variables);


            new Operator(this, 2, "++", 1);
            new Operator(this, 2, "--", 1);

            // Minus is registered twice, here with the unary operators and again with the additive
            // ones, so the unary and binary forms are separate entries.
            new Operator(this, 16, "-", 2);

            new Operator(this, 48, "!", 2);
            new Operator(this, 16, "~", 2);
            new Operator(this, 1, "++", 2);
            new Operator(this, 1, "--", 2);
            // The type names from long to float sit with the unary operators; the cast
            // implementations registered further down supply their behavior on numbers.
            new Operator(this, 7, "long", 2);
            new Operator(this, 7, "int", 2);
            new Operator(this, 7, "short", 2);
            new Operator(this, 7, "byte", 2);
            new Operator(this, 7, "double", 2);
            new Operator(this, 7, "float", 2);
            new Operator(this, 7, "string", 2);

            new Operator(this, 3, "*", 3);
            new Operator(this, 3, "/", 3);
            new Operator(this, 3, "%", 3);

            new Operator(this, 3, "+", 4);
            new Operator(this, 3, "-", 4);

            new Operator(this, 3, "<<", 5);
            new Operator(this, 3, ">>", 5);
            new Operator(this, 3, ">>>", 5);

            new Operator(this, 35, "<", 6);
            new Operator(this, 35, ">", 6);
            new Operator(this, 35, "<=", 6);
            new Operator(this, 35, ">=", 6);

            new Operator(this, 35, "==", 7);
            new Operator(this, 35, "!=", 7);

            new Operator(this, 3, "&", 8);

            new Operator(this, 3, "^", 9);

            new Operator(this, 3, "|", 10);

            new Operator(this, 35, "&&", 11);

            new Operator(this, 35, "||", 12);


            new Operator(this, 21, "+=", 14);
            
            new Operator(this, 21, "-=", 14);

            new Operator(this, 21, "*=", 14);

            new Operator(this, 21, "/=", 14);
           
            // The null literal evaluates to NullClass.class, and these NullClass entries compare
            // by identity against it, so no equals call is made on that marker.
            new OperatorImplementation<Object>(this, "==", (BinaryImplementation<Object>) (me, arg1, arg2) -> {
                return arg1 == arg2.eval();
            }, NullClass.class);

            // For any other object, equality calls equals on the left value with the right side;
            // arg2 is evaluated only inside the lambda.
            new OperatorImplementation<Object>(this, "==", (BinaryImplementation<Object>) (me, arg1, arg2) -> {
                return arg1.equals(arg2.eval());
            }, Object.class);

            new OperatorImplementation<Object>(this, "!=", (BinaryImplementation<Object>) (me, arg1, arg2) -> {
                return arg1 != arg2.eval();
            }, NullClass.class);

            new OperatorImplementation<Object>(this, "!=", (BinaryImplementation<Object>) (me, arg1, arg2) -> {
                return !arg1.equals(arg2.eval());
            }, Object.class);

            // In the Double and Float group the left operand is widened with doubleValue and the
            // right side converted by the doubleValue helper. That helper throws "Not a number"
            // for a null or non-numeric right side. Results are double, so a Float operand yields
            // a Double.
            new OperatorImplementation<Number>(this, "-", (UnaryImplementation<Number>) (number) -> {
                return -number.doubleValue();
            }, Double.class, Float.class);

            new OperatorImplementation<Number>(this, "*", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.doubleValue() * doubleValue(arg2.eval());
            }, Double.class, Float.class);

            new OperatorImplementation<Number>(this, "/", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.doubleValue() / doubleValue(arg2.eval());
            }, Double.class, Float.class);

            new OperatorImplementation<Number>(this, "%", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.doubleValue() % doubleValue(arg2.eval());
            }, Double.class, Float.class);

            new OperatorImplementation<Number>(this, "+", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.doubleValue() + doubleValue(arg2.eval());
            }, Double.class, Float.class);

            new OperatorImplementation<Number>(this, "-", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.doubleValue() - doubleValue(arg2.eval());
            }, Double.class, Float.class);

            new OperatorImplementation<Number>(this, "<", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.doubleValue() < doubleValue(arg2.eval());
            }, Double.class, Float.class);

            new OperatorImplementation<Number>(this, "<=", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.doubleValue() <= doubleValue(arg2.eval());
            }, Double.class, Float.class);

            new OperatorImplementation<Number>(this, ">", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.doubleValue() > doubleValue(arg2.eval());
            }, Double.class, Float.class);

            new OperatorImplementation<Number>(this, ">=", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.doubleValue() >= doubleValue(arg2.eval());
            }, Double.class, Float.class);


            new OperatorImplementation<Number>(this, "==", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                // == and != use the OrNull converter, so a null right side reaches Utils.equals
                // instead of throwing.
                return Utils.equals(arg1.doubleValue(), doubleValueOrNull(arg2.eval()));
            }, Double.class, Float.class);

            new OperatorImplementation<Number>(this, "!=", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return !Utils.equals(arg1.doubleValue(), doubleValueOrNull(arg2.eval()));
            }, Double.class, Float.class);

            // Assign implementations return the combined value from the current value and the
            // right side; they do not store it themselves.
            new OperatorImplementation<Number>(this, "+=", (AssignImplementation<Number>) (arg1, arg2) -> {
                return arg1.doubleValue() + doubleValue(arg2.eval());
            }, Double.class, Float.class);

            new OperatorImplementation<Number>(this, "-=", (AssignImplementation<Number>) (arg1, arg2) -> {
                return arg1.doubleValue() - doubleValue(arg2.eval());
            }, Double.class, Float.class);
           

            // Double.parseDouble accepts a trailing d, D, f or F itself, so "2.5d" gives 2.5. It
            // also accepts plain integers, turning "4" into 4.0. Text it rejects makes this parser
            // return null.
            new Operator(this, 8, "double", 0, s -> {

                try {
                    String t = s.text;
                    if (s.text.endsWith("d") || s.text.endsWith("D")) {
                        t = s.text.substring(0, s.text.length() - 1);
                    }
                    return Double.parseDouble(s.text);
                } catch (Throwable t) {
                    return null;
                }
            });

            // In the Long group, prefix and postfix ++ and -- both return the value changed by 1
            // in long arithmetic.
            new OperatorImplementation<Number>(this, "--", (PostfixImplementation<Number>) (number) -> {
                return number.longValue() - 1;
            }, Long.class);

            new OperatorImplementation<Number>(this, "++", (PostfixImplementation<Number>) (number) -> {
                return number.longValue() + 1;
            }, Long.class);

            new OperatorImplementation<Number>(this, "--", (PrefixImplementation<Number>) (number) -> {
                return number.longValue() - 1;
            }, Long.class);

            new OperatorImplementation<Number>(this, "++", (PrefixImplementation<Number>) (number) -> {
                return number.longValue() + 1;
            }, Long.class);

            // Unary minus and ~ work in long arithmetic, so ~5L is -6.
            new OperatorImplementation<Number>(this, "-", (UnaryImplementation<Number>) (number) -> {
                return -number.longValue();
            }, Long.class);

            new OperatorImplementation<Number>(this, "~", (UnaryImplementation<Number>) (number) -> {
                return ~number.longValue();
            }, Long.class);

            // Binary long arithmetic converts the right side with longValue, so a Double right
            // side is truncated: 10L * 2.5 gives 20. Division or remainder by zero throws
            // ArithmeticException.
            new OperatorImplementation<Number>(this, "*", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() * longValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, "/", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() / longValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, "%", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() % longValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, "+", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() + longValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, "-", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() - longValue(arg2.eval());
            }, Long.class);

            // Shift counts go through intValue, and Java uses only the low six bits of a long
            // shift count, so 1L << 65 gives 2.
            new OperatorImplementation<Number>(this, "<<", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() << intValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, ">>", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() >> intValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, ">>>", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() >>> intValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, "<", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() < longValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, "<=", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() <= longValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, ">", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() > longValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, ">=", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() >= longValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, "==", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return Utils.equals(arg1.longValue(), longValueOrNull(arg2.eval()));
            }, Long.class);

            new OperatorImplementation<Number>(this, "!=", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return !Utils.equals(arg1.longValue(), longValueOrNull(arg2.eval()));
            }, Long.class);

            new OperatorImplementation<Number>(this, "&", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() & longValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, "^", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() ^ longValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, "|", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.longValue() | longValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, "+=", (AssignImplementation<Number>) (arg1, arg2) -> {
                return arg1.longValue() + longValue(arg2.eval());
            }, Long.class);

            new OperatorImplementation<Number>(this, "-=", (AssignImplementation<Number>) (arg1, arg2) -> {
                return arg1.longValue() - longValue(arg2.eval());
            }, Long.class);

            
            // Accepts only text ending in l or L. The suffix is stripped and Long.decode reads
            // decimal, hex (0x, 0X, #) or leading-zero octal, so "0x10L" gives 16L. Any other
            // text, or a value outside long range, returns null.
            new Operator(this, 8, "long", 1, s -> {

                try {
                    if (s.text.endsWith("l") || s.text.endsWith("L")) {
                        return Long.decode(s.text.substring(0, s.text.length() - 1));
                    }
                } catch (Throwable t) {
                }
                return null;
            });
            
            
            
            // This group covers Integer, Short and Byte. Increment, decrement and the unary
            // results are int, so a Short 5 incremented comes back as the Integer 6.
            new OperatorImplementation<Number>(this, "--", (PostfixImplementation<Number>) (number) -> {
                return number.intValue() - 1;
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "++", (PostfixImplementation<Number>) (number) -> {
                return number.intValue() + 1;
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "--", (PrefixImplementation<Number>) (number) -> {
                return number.intValue() - 1;
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "++", (PrefixImplementation<Number>) (number) -> {
                return number.intValue() + 1;
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "-", (UnaryImplementation<Number>) (number) -> {
                return -number.intValue();
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "~", (UnaryImplementation<Number>) (number) -> {
                return ~number.intValue();
            }, Integer.class, Short.class, Byte.class);

            // Arithmetic goes through intArith, which widens to the right side's type: 7 / 2 gives
            // 3, 7 / 2L gives 3L and 7 / 2.0 gives 3.5.
            new OperatorImplementation<Number>(this, "*", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return intArith(arg1.intValue(), arg2.eval(), '*');
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "/", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return intArith(arg1.intValue(), arg2.eval(), '/');
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "%", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return intArith(arg1.intValue(), arg2.eval(), '%');
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "+", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return intArith(arg1.intValue(), arg2.eval(), '+');
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "-", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return intArith(arg1.intValue(), arg2.eval(), '-');
            }, Integer.class, Short.class, Byte.class);

            // Shifts, comparisons and bitwise operators convert the right side with intValue
            // instead, so the fraction of a Double right side or the high bits of a Long are
            // dropped first.
            new OperatorImplementation<Number>(this, "<<", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.intValue() << intValue(arg2.eval());
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, ">>", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.intValue() >> intValue(arg2.eval());
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, ">>>", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.intValue() >>> intValue(arg2.eval());
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "<", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.intValue() < intValue(arg2.eval());
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "<=", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.intValue() <= intValue(arg2.eval());
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, ">", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.intValue() > intValue(arg2.eval());
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, ">=", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.intValue() >= intValue(arg2.eval());
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "==", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return Utils.equals(arg1.intValue(), intValueOrNull(arg2.eval()));
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "!=", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return !Utils.equals(arg1.intValue(), intValueOrNull(arg2.eval()));
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "&", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.intValue() & intValue(arg2.eval());
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "^", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.intValue() ^ intValue(arg2.eval());
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "|", (BinaryImplementation<Number>) (me, arg1, arg2) -> {
                return arg1.intValue() | intValue(arg2.eval());
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "+=", (AssignImplementation<Number>) (arg1, arg2) -> {
                return arg1.intValue() + intValue(arg2.eval());
            }, Integer.class, Short.class, Byte.class);

            new OperatorImplementation<Number>(this, "-=", (AssignImplementation<Number>) (arg1, arg2) -> {
                return arg1.intValue() - intValue(arg2.eval());
            }, Integer.class, Short.class, Byte.class);

            
            // Integer.decode accepts an optional sign and decimal, hex or leading-zero octal text,
            // so "0x4" gives 4 and "010" gives 8. Text outside int range, such as "3000000000",
            // throws NumberFormatException, and the parser returns null.
            new Operator(this, 8, "integer", 1, s -> {

                try {
                    return Integer.decode(s.text);
                } catch (Throwable t) {
                    return null;
                }
            });
            
           

            // Casts apply to any Number through the standard Number conversions, so (byte)300
            // gives 44 and (int)2.9 gives 2.
            new OperatorImplementation<Number>(this, "long", (CastImplementation<Number>) (me, k) -> {
                return me.longValue();
            }, Number.class);

            new OperatorImplementation<Number>(this, "int", (CastImplementation<Number>) (me, k) -> {
                return me.intValue();
            }, Number.class);

            new OperatorImplementation<Number>(this, "short", (CastImplementation<Number>) (me, k) -> {
                return me.shortValue();
            }, Number.class);

            new OperatorImplementation<Number>(this, "byte", (CastImplementation<Number>) (me, k) -> {
                return me.byteValue();
            }, Number.class);

            new OperatorImplementation<Number>(this, "double", (CastImplementation<Number>) (me, k) -> {
                return me.doubleValue();
            }, Number.class);

            new OperatorImplementation<Number>(this, "float", (CastImplementation<Number>) (me, k) -> {
                return me.floatValue();
            }, Number.class);
            

            new OperatorImplementation<Boolean>(this, "!", (UnaryImplementation<Boolean>) (arg1) -> {
                return !arg1;
            }, Boolean.class);

            // Java's own short-circuit decides whether arg2 is evaluated, so in false && x the x
            // is never evaluated. A non-Boolean right side throws "Not a boolean".
            new OperatorImplementation<Boolean>(this, "&&", (BinaryImplementation<Boolean>) (me, arg1, arg2) -> {
                return arg1 && booleanValue(arg2.eval());
            }, Boolean.class);

            new OperatorImplementation<Boolean>(this, "||", (BinaryImplementation<Boolean>) (me, arg1, arg2) -> {
                return arg1 || booleanValue(arg2.eval());
            }, Boolean.class);

            new OperatorImplementation<Boolean>(this, "==", (BinaryImplementation<Boolean>) (me, arg1, arg2) -> {

                return Utils.equals(arg1.booleanValue(), booleanValueOrNull(arg2.eval()));
            }, Boolean.class);

            new OperatorImplementation<Boolean>(this, "!=", (BinaryImplementation<Boolean>) (me, arg1, arg2) -> {
                return !(Utils.equals(arg1.booleanValue(), booleanValueOrNull(arg2.eval())));
            }, Boolean.class);

            // Matching ignores case, so TRUE and False are accepted; other text yields null.
            new Operator(this, 8, "boolean", 0, s -> {

                try {
                    if (s.text.toLowerCase().equals("true")) {
                        return true;
                    } else if (s.text.toLowerCase().equals("false")) {
                        return false;
                    }
                } catch (Throwable t) {
                }
                return null;
            });

            // + appends stringValue of the right side. Numbers append through toString, so "n" + 5
            // gives "n5", and a null right side appends "null" through Java string concatenation.
            new OperatorImplementation<String>(this, "+", (BinaryImplementation<String>) (me, arg1, arg2) -> {
                return arg1 + stringValue(arg2.eval());
            }, String.class);

            // The right side is compared by its toString form, so '5' == 5 is true.
            new OperatorImplementation<String>(this, "==", (BinaryImplementation<String>) (me, arg1, arg2) -> {
                return (arg1 == null && arg2 == null) || (arg1 != null && arg1.equals(stringValue(arg2.eval())));
            }, String.class);

            new OperatorImplementation<String>(this, "!=", (BinaryImplementation<String>) (me, arg1, arg2) -> {
                return !(arg1 == null && arg2 == null) && !(arg1 != null && arg2 != null && arg1.equals(stringValue(arg2.eval())));
            }, String.class);

            // Text wrapped in matching double or single quotes loses the quotes, and the inner
            // text is kept as is. A lone quote character fails in substring, and the catch turns
            // that into null.
            new Operator(this, 8, "string", 0, s -> {

                try {
                    if (s.text.startsWith("\"") && s.text.endsWith("\"")) {
                        return s.text.substring(1, s.text.length() - 1);
                    }
                    else if (s.text.startsWith("\'") && s.text.endsWith("\'")) {
                        return s.text.substring(1, s.text.length() - 1);
                    }
                } catch (Throwable t) {
                }
                return null;
            });

            // The three "." entries for Object wrap the read, write and call handlers, and the two
            // "[]" entries wrap index read and write; each handler field has a different interface
            // type.
            new OperatorImplementation<Object>(this, ".", objectMemberEval, Object.class);

            new OperatorImplementation<Object>(this, ".", objectMemberAssign, Object.class);

            new OperatorImplementation<Object>(this, ".", objectMethods, Object.class);

            new OperatorImplementation<Object>(this, "[]", objectIndexEval, Object.class);

            new OperatorImplementation<Object>(this, "[]", objectIndexAssign, Object.class);

            // Every parser in this constructor returns null for text it does not accept. The null
            // literal therefore returns the NullClass.class marker rather than Java null.
            new Operator(this, 8, "null", 0, s -> {

                try {
                    if (s.text.toLowerCase().equals("null")) {
                        return NullClass.class;
                    }
                } catch (Throwable t) {
                }
                return null;

            });

            // Resolves a bare identifier as a java.lang class, so Math gives java.lang.Math, and
            // an unknown name returns null. Class.forName also initializes the class it loads.
            new Operator(this, 8, "java.lang", 0, s -> {
                try {
                    return Class.forName("java.lang." + s.text);
                } catch (ClassNotFoundException e) {
                }
                return null;

            });

            // Tries java.util first and java.util.stream second, so a name like Collectors
            // resolves on the second attempt.
            new Operator(this, 8, "java.util", 0, s -> {
                try {
                    return Class.forName("java.util." + s.text);
                } catch (ClassNotFoundException e) {
                }
                try {
                    return Class.forName("java.util.stream." + s.text);
                } catch (ClassNotFoundException e) {
                }
                return null;

            });

            new Operator(this, 8, "java.lang.reflect", 0, s -> {
                try {
                    return Class.forName("java.lang.reflect." + s.text);
                } catch (ClassNotFoundException e) {
                }
                return null;
            });

            
            // These are the ICell entries, for member read and write through the static handlers.
            // ICell has no method-call or index entries of its own here.
            new OperatorImplementation<ICell>(this, ".", cellMemberEval, ICell.class);

            new OperatorImplementation<ICell>(this, ".", cellMemberSet, ICell.class);

        }
        

        /**
         * Returns o as a Number and throws RuntimeException for null or any non-Number.
         */
        public static Number numberValue(Object o) {

            if (!(o instanceof Number)) {
                throw new RuntimeException("Not a number: " + o);
            }
            return (Number) o;
        }

        /**
         * The plain converters treat null like any non-number and throw, since instanceof is false
         * for null.
         */
        public static double doubleValue(Object o) {

            if (!(o instanceof Number)) {
                throw new RuntimeException("Not a number: " + o);
            }
            return ((Number) o).doubleValue();
        }

        /**
         * The OrNull variants pass null through and otherwise act like their plain counterparts;
         * the == and != implementations use them.
         */
        public static Double doubleValueOrNull(Object o) {

            if (o == null) {
                return null;
            }

            if (!(o instanceof Number)) {
                throw new RuntimeException("Not a number: " + o);
            }
            return ((Number) o).doubleValue();
        }

        public static long longValue(Object o) {

            if (!(o instanceof Number)) {
                throw new RuntimeException("Not a number: " + o);
            }
            return ((Number) o).longValue();
        }

        public static Long longValueOrNull(Object o) {

            if (o == null) {
                return null;
            }

            if (!(o instanceof Number)) {
                throw new RuntimeException("Not a number: " + o);
            }
            return ((Number) o).longValue();
        }

        /**
         * Narrows with Number.intValue, so the Long 4294967297 becomes 1 and the Double 2.9
         * becomes 2.
         */
        public static int intValue(Object o) {

            if (!(o instanceof Number)) {
                throw new RuntimeException("Not a number: " + o);
            }
            return ((Number) o).intValue();
        }

        /**
         * Combines an int left side with the right value in the widest type among int, long and
         * double, checking Double or Float before Long. op picks *, /, % or +, and any other
         * character subtracts. Traces: intArith(7, 2.0, '/') = 3.5, intArith(7, 2L, '%') = 1L,
         * intArith(7, 2, '-') = 5. Int and long division by zero throw ArithmeticException, double
         * gives Infinity or NaN, and int results wrap on overflow.
         */
        private static Object intArith(int a, Object r, char op) {
            if (r instanceof Double || r instanceof Float) {
                double x = a, y = ((Number) r).doubleValue();
                return op == '*' ? x * y : op == '/' ? x / y : op == '%' ? x % y : op == '+' ? x + y : x - y;
            }
            if (r instanceof Long) {
                long x = a, y = (Long) r;
                return op == '*' ? x * y : op == '/' ? x / y : op == '%' ? x % y : op == '+' ? x + y : x - y;
            }
            int y = intValue(r);
            return op == '*' ? a * y : op == '/' ? a / y : op == '%' ? a % y : op == '+' ? a + y : a - y;
        }

        public static Integer intValueOrNull(Object o) {

            if (o == null) {
                return null;
            }

            if (!(o instanceof Number)) {
                throw new RuntimeException("Not a number: " + o);
            }
            return ((Number) o).intValue();
        }

        /**
         * Throws RuntimeException for null or any non-Boolean; otherwise unboxes.
         */
        public static boolean booleanValue(Object o) {

            if (!(o instanceof Boolean)) {
                throw new RuntimeException("Not a boolean: " + o);
            }
            return (Boolean) o;
        }

        public static Boolean booleanValueOrNull(Object o) {

            if (o == null) {
                return null;
            }

            if (!(o instanceof Boolean)) {
                throw new RuntimeException("Not a boolean: " + o);
            }
            return (Boolean) o;
        }

        /**
         * Keeps null as null and otherwise returns toString.
         */
        public static String stringValue(Object o) {

            return o != null ? o.toString() : null;
        }

        /**
         * Each Builder owns its caches, and ConcurrentHashMap allows concurrent lookups. Keys are
         * int hashes of the class, the method name where there is one, and the argument classes;
         * values are the resolved Method or Constructor.
         */
        private final ConcurrentHashMap<Integer, Method> methodCache = new ConcurrentHashMap<Integer, Method>();
        private final ConcurrentHashMap<Integer, Constructor> constructorCache = new ConcurrentHashMap<Integer, Constructor>();

        /**
         * Finds the public method with this name that best fits the runtime classes of args,
         * taking the lowest score from scoreMethod. Ties keep the first candidate found, and
         * getMethods returns candidates in an unspecified order. Only hits are cached, so a failed
         * lookup repeats its full scan on every call.
         */
        Method findBestMethod(Object target, String method, Object[] args) {
            if (target == null || method == null)
                return null;

            Class clazz = target instanceof Class ? (Class) target : target.getClass();
            // staticCall is true exactly when target is itself a Class object.
            boolean staticCall = clazz == target;
            // cache key built from target class, method name and argument classes
            int key = clazz.hashCode() * 31 + method.hashCode();
            if (args != null) {
                for (Object a : args) {
                    key = key * 31 + (a != null ? a.getClass().hashCode() : 0);
                }
            }
            // A cached Method is returned without rescanning.
            Method cached = methodCache.get(key);
            if (cached != null)
                return cached;

            Method[] methods = clazz.getMethods();
            Method best = null;
            int bestScore = Integer.MAX_VALUE;

            // An instance target skips static methods and a Class target skips instance methods.
            // So "x".valueOf(1) finds nothing, while String.valueOf(1) picks valueOf(Object) at
            // cost 2 over valueOf(int) at cost 3.
            for (Method m : methods) {
                if (!method.equals(m.getName()) || staticCall != Modifier.isStatic(m.getModifiers()))
                    continue;
                int score = scoreMethod(m, args);
                if (score >= 0 && score < bestScore) {
                    bestScore = score;
                    best = m;
                }
            }
            // on a class target, instance methods of java.lang.Class itself are candidates too
            if (staticCall) {
                // clazz.getClass() is Class.class, so this pass scores Class's own public instance
                // methods, such as getName in String.class.getName(). A lower score here replaces
                // the first pass's choice.
                for (Method m : clazz.getClass().getMethods()) {
                    if (!method.equals(m.getName()) || Modifier.isStatic(m.getModifiers()))
                        continue;
                    int score = scoreMethod(m, args);
                    if (score >= 0 && score < bestScore) {
                        bestScore = score;
                        best = m;
                    }
                }
            }

            // Only a found method is stored, so the cache never holds null.
            if (best != null) {
                methodCache.put(key, best);
            }
            return best;
        }

        // lower score means a closer match, -1 means not applicable
        static int scoreMethod(Method m, Object[] args) {
            Class<?>[] params = m.getParameterTypes();
            boolean varargs = m.isVarArgs();
            // A null args array counts as zero arguments. A fixed-arity method must match the
            // count exactly, and a varargs one needs at least its fixed parameters.
            int argCount = args == null ? 0 : args.length;
            int paramCount = params.length;

            if (varargs) {
                if (argCount < paramCount - 1) {
                    return -1;
                }
            } else {
                if (argCount != paramCount) {
                    return -1;
                }
            }

            // Fixed slots cost 0 for the exact class, 1 for null into a reference parameter, 2 for
            // a subclass or interface match and 3 for a wrapper into its primitive. Null into a
            // primitive, or any other class, rules the method out. For Math.max with two Integers,
            // max(int,int) scores 6, and the long, float and double versions are rejected because
            // isPrimitiveOf accepts only the exact wrapper.
            int score = 0;
            int nonVarCount = varargs ? paramCount - 1 : paramCount;
            for (int i = 0; i < nonVarCount; i++) {
                if (args[i] == null) {
                    if (params[i].isPrimitive()) {
                        return -1;
                    }
                    score += 1;
                    continue;
                }
                Class<?> argType = args[i].getClass();
                if (params[i].isAssignableFrom(argType)) {
                    score += params[i] == argType ? 0 : 2;
                } else if (isPrimitiveOf(params[i], argType)) {
                    score += 3;
                } else {
                    return -1;
                }
            }

            // Each argument in the varargs part costs 4 to 7, more than the same match in a fixed
            // slot, and a call that passes no varargs adds nothing. With a String argument,
            // f(Object) scores 2 while f(Object...) scores 6.
            if (varargs) {
                Class<?> varargComponent = params[paramCount - 1].getComponentType();
                for (int i = nonVarCount; i < argCount; i++) {
                    if (args[i] == null) {
                        if (varargComponent.isPrimitive()) {
                            return -1;
                        }
                        score += 5;
                        continue;
                    }
                    Class<?> argType = args[i].getClass();
                    if (varargComponent.isAssignableFrom(argType)) {
                        score += varargComponent == argType ? 4 : 6;
                    } else if (isPrimitiveOf(varargComponent, argType)) {
                        score += 7;
                    } else {
                        return -1;
                    }
                }
            }

            return score;
        }

        /**
         * Repacks arguments for a varargs method. If the count equals the parameter count and the
         * last argument is already an instance of the array parameter type, args is passed through
         * unchanged. Otherwise the fixed arguments are copied and the rest fill a new
         * component-type array, so format with a pattern plus two values becomes a String and an
         * Object[2]. A null last argument becomes one null element, not a null array. Callers must
         * supply at least the fixed arguments, which scoreMethod checks.
         */
        static Object[] adjustForVarargs(Method m, Object[] args) {
            Class<?>[] params = m.getParameterTypes();
            int varargsIdx = params.length - 1;
            int argCount = args.length;
            if (argCount == params.length) {
                if (params[varargsIdx].isAssignableFrom(args[varargsIdx] != null ? args[varargsIdx].getClass() : Object.class)) {
                    return args;
                }
            }
            Object[] newArgs = new Object[params.length];
            System.arraycopy(args, 0, newArgs, 0, varargsIdx);
            Class<?> componentType = params[varargsIdx].getComponentType();
            int varargCount = argCount - varargsIdx;
            Object varargsArray = java.lang.reflect.Array.newInstance(componentType, varargCount);
            for (int i = 0; i < varargCount; i++) {
                java.lang.reflect.Array.set(varargsArray, i, args[varargsIdx + i]);
            }
            newArgs[varargsIdx] = varargsArray;
            return newArgs;
        }

        /**
         * Uses the same scoring and hit-only caching as findBestMethod, over the public
         * constructors of clazz. The key combines only the class and argument classes, since
         * constructors have no name, and the constructor cache is separate from the method cache.
         */
        Constructor<?> findBestConstructor(Class<?> clazz, Object[] args) {
            if (clazz == null)
                return null;

            int key = clazz.hashCode();
            if (args != null) {
                for (Object a : args) {
                    key = key * 31 + (a != null ? a.getClass().hashCode() : 0);
                }
            }
            Constructor cached = constructorCache.get(key);
            if (cached != null)
                return cached;

            Constructor<?>[] constructors = clazz.getConstructors();
            Constructor<?> best = null;
            int bestScore = Integer.MAX_VALUE;

            for (Constructor<?> c : constructors) {
                int score = scoreConstructor(c, args);
                if (score >= 0 && score < bestScore) {
                    bestScore = score;
                    best = c;
                }
            }

            if (best != null) {
                constructorCache.put(key, best);
            }
            return best;
        }

        /**
         * Applies exactly the same arity checks and cost table as scoreMethod, here to a
         * constructor's parameters.
         */
        static int scoreConstructor(Constructor<?> c, Object[] args) {
            Class<?>[] params = c.getParameterTypes();
            boolean varargs = c.isVarArgs();
            int argCount = args == null ? 0 : args.length;
            int paramCount = params.length;

            if (varargs) {
                if (argCount < paramCount - 1) {
                    return -1;
                }
            } else {
                if (argCount != paramCount) {
                    return -1;
                }
            }

            int score = 0;
            int nonVarCount = varargs ? paramCount - 1 : paramCount;
            for (int i = 0; i < nonVarCount; i++) {
                if (args[i] == null) {
                    if (params[i].isPrimitive()) {
                        return -1;
                    }
                    score += 1;
                    continue;
                }
                Class<?> argType = args[i].getClass();
                if (params[i].isAssignableFrom(argType)) {
                    score += params[i] == argType ? 0 : 2;
                } else if (isPrimitiveOf(params[i], argType)) {
                    score += 3;
                } else {
                    return -1;
                }
            }

            if (varargs) {
                Class<?> varargComponent = params[paramCount - 1].getComponentType();
                for (int i = nonVarCount; i < argCount; i++) {
                    if (args[i] == null) {
                        if (varargComponent.isPrimitive()) {
                            return -1;
                        }
                        score += 5;
                        continue;
                    }
                    Class<?> argType = args[i].getClass();
                    if (varargComponent.isAssignableFrom(argType)) {
                        score += varargComponent == argType ? 4 : 6;
                    } else if (isPrimitiveOf(varargComponent, argType)) {
                        score += 7;
                    } else {
                        return -1;
                    }
                }
            }

            return score;
        }

        /**
         * Unlike the Method overload, this one checks isVarArgs itself and returns args unchanged
         * for fixed-arity constructors before repacking the same way.
         */
        static Object[] adjustForVarargs(Constructor<?> c, Object[] args) {
            if (!c.isVarArgs()) {
                return args;
            }
            Class<?>[] params = c.getParameterTypes();
            int varargsIdx = params.length - 1;
            int argCount = args.length;
            if (argCount == params.length) {
                if (params[varargsIdx].isAssignableFrom(args[varargsIdx] != null ? args[varargsIdx].getClass() : Object.class)) {
                    return args;
                }
            }
            Object[] newArgs = new Object[params.length];
            System.arraycopy(args, 0, newArgs, 0, varargsIdx);
            Class<?> componentType = params[varargsIdx].getComponentType();
            int varargCount = argCount - varargsIdx;
            Object varargsArray = java.lang.reflect.Array.newInstance(componentType, varargCount);
            for (int i = 0; i < varargCount; i++) {
                java.lang.reflect.Array.set(varargsArray, i, args[varargsIdx + i]);
            }
            newArgs[varargsIdx] = varargsArray;
            return newArgs;
        }

        /**
         * Returns true only when the first class is a primitive and the second is exactly its
         * wrapper. Wrapper-to-wrapper pairs, widening pairs such as long with Integer, and void
         * all give false.
         */
        public static boolean isPrimitiveOf(Class<?> primitiveOrWrapper, Class<?> wrapper) {
            if (primitiveOrWrapper.isPrimitive()) {
                if (primitiveOrWrapper == boolean.class)
                    return wrapper == Boolean.class;
                if (primitiveOrWrapper == byte.class)
                    return wrapper == Byte.class;
                if (primitiveOrWrapper == char.class)
                    return wrapper == Character.class;
                if (primitiveOrWrapper == double.class)
                    return wrapper == Double.class;
                if (primitiveOrWrapper == float.class)
                    return wrapper == Float.class;
                if (primitiveOrWrapper == int.class)
                    return wrapper == Integer.class;
                if (primitiveOrWrapper == long.class)
                    return wrapper == Long.class;
                if (primitiveOrWrapper == short.class)
                    return wrapper == Short.class;
            }
            return false;

        }
    }

}
