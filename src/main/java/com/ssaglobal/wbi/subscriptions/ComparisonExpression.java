package com.ssaglobal.wbi.subscriptions;

/**
 * Compares the attribute at the path leftOperand (e.g. "Order.Amount") with the literal rightOperand.
 * Operators: 0 ==, 1 >, 2 >=, 3 <, 4 <=, 5 !=.
 */
public class ComparisonExpression extends FilterExpression {
	public String leftOperand = null;
	public String rightOperand = null;
	/**
	 * The number is the index of the operator name in COMPARISON_OPERATORS, so the default 0 reads
	 * as ==.
	 */
	public int operator = 0;
}
