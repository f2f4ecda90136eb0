package com.ssaglobal.wbi.subscriptions;

/**
 * Two filters joined by operator 1 (Or) or 2 (And).
 */
public class LogicalExpression extends FilterExpression {
	public FilterExpression leftOperand = null;
	public FilterExpression rightOperand = null;
	/**
	 * 0 is neither Or nor And; readExpression always sets 1 or 2.
	 */
	public int operator = 0;
}
