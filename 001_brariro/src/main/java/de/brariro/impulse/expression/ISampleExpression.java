package de.brariro.impulse.expression;

import de.brariro.toolkits.pattern.expression.IBasicExpression;

/**
 * Expression language of the impulse side, evaluated by the execute job and checked by the jx
 * assist. It builds on the basic expressions with their operators and literals.
 */
public interface ISampleExpression extends IBasicExpression {

	/**
	 * The given names become the positional parameters of every parsed expression. The String[]
	 * constructor is looked up by reflection (FilterExpression).
	 */
	public static class Builder extends IBasicExpression.Builder {

		/**
		 * Keep this constructor public; varargs compiles to a String[] parameter, which is what
		 * reflection looks up.
		 */
		public Builder(String... variables) throws ExpressionBuilderException {
			super(variables);
		}
	}
}
