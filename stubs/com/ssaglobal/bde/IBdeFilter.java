// Stand-in for the ERP's BDE API (not the real library): a filter on entities. A Comparison compares the child
// named by the left operand with the literal right operand, an AttributeComparison two children.
package com.ssaglobal.bde;

import org.w3c.dom.Element;

public interface IBdeFilter {
	IBdeFilterExpression createComparisonEqual(String left, String right);

	IBdeFilterExpression createComparisonNotEqual(String left, String right);

	IBdeFilterExpression createComparisonGreater(String left, String right);

	IBdeFilterExpression createComparisonGreaterOrEqual(String left, String right);

	IBdeFilterExpression createComparisonLess(String left, String right);

	IBdeFilterExpression createComparisonLessOrEqual(String left, String right);

	IBdeFilterExpression createAttributeComparisonEqual(String left, String right);

	IBdeFilterExpression createAttributeComparisonNotEqual(String left, String right);

	IBdeFilterExpression createAttributeComparisonGreater(String left, String right);

	IBdeFilterExpression createAttributeComparisonGreaterOrEqual(String left, String right);

	IBdeFilterExpression createAttributeComparisonLess(String left, String right);

	IBdeFilterExpression createAttributeComparisonLessOrEqual(String left, String right);

	IBdeFilterExpression createLogicalAnd(IBdeFilterExpression left, IBdeFilterExpression right);

	IBdeFilterExpression createLogicalOr(IBdeFilterExpression left, IBdeFilterExpression right);

	void setExpression(IBdeFilterExpression expression);

	/** True when the entity passes the expression, or when there is none. */
	boolean accepts(Element entity);
}
