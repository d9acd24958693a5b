/*
 * Expression that can be assigned to or given an initial value.
 */
package de.brariro.toolkits.pattern.expression;

interface IAssignableExpression extends IExpression {


	public abstract Object assign(Object value) throws ExpressionEvalException;

	public abstract Object init(Object value) throws ExpressionEvalException;

}
