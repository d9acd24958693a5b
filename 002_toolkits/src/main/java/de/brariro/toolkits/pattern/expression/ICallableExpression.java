/*
 * Expression that can be invoked with arguments to produce a value.
 */
package de.brariro.toolkits.pattern.expression;

interface ICallableExpression extends IExpression {


	public abstract Object call(Object... args) throws ExpressionEvalException;

}
