package com.ssaglobal.wbi.subscriptions;

/**
 * A comparison whose rightOperand is an attribute path too, not a literal.
 */
public class AttributeComparisonExpression extends ComparisonExpression {
}
