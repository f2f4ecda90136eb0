/*
 * Each test builds its filter by setting the public fields of comparison and logical expressions
 * and evaluates it against one Ssa_Order, with "Order" as the type name so that every operand path
 * starts with "Order.". The assertions pin down three things: how a value is compared depends on
 * the attribute, a missing or unreadable value gives EVAL_UNKNOWN rather than EVAL_FALSE, and that
 * unknown result carries through the logical codes exactly as asserted.
 */
package com.valredor.connectors.Ssa;

import static com.valredor.connectors.Ssa.SsaSubscriptionsUtility.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ssaglobal.wbi.subscriptions.AttributeComparisonExpression;
import com.ssaglobal.wbi.subscriptions.ComparisonExpression;
import com.ssaglobal.wbi.subscriptions.FilterExpression;
import com.ssaglobal.wbi.subscriptions.LogicalExpression;
import com.valredor.cwconnectorapi.CWConnectorBusObj;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The three-valued evaluation of subscription filters that OnEvent rests on. */
class SubscriptionsUtilityTest {
	/**
	 * Rebuilt before every test, which matters because numbersCompareAsNumbersAndTextAsText
	 * overwrites Amount.
	 */
	private CWConnectorBusObj order;

	@BeforeEach
	void createOrder() throws Exception {
		// Called only for its effect of pointing connector.config at the example file and building
		// SsaAgentProperties; the returned object is not kept.
		TestSupport.exampleProperties();
		// OrderId and Amount both hold "9" and Customer holds "9.0", so the same digits appear in
		// different attributes.
		order = TestSupport.order("OnEvent", "9", "9.0", "9");
	}

	/**
	 * Taking the expression as an argument lets the same helper fill an
	 * AttributeComparisonExpression, whose right operand is then a second path rather than a
	 * literal.
	 */
	private static ComparisonExpression compare(ComparisonExpression expression, String left, int operator, String right) {
		expression.leftOperand = left;
		expression.operator = operator;
		expression.rightOperand = right;
		return expression;
	}

	private static ComparisonExpression compare(String left, int operator, String right) {
		return compare(new ComparisonExpression(), left, operator, right);
	}

	private static LogicalExpression logical(int operator, FilterExpression left, FilterExpression right) {
		LogicalExpression logical = new LogicalExpression();
		logical.operator = operator;
		logical.leftOperand = left;
		logical.rightOperand = right;
		return logical;
	}

	/**
	 * Every evaluation uses the same order and type name, so tests differ only in the filter.
	 */
	private int evaluate(FilterExpression filter) {
		return SsaSubscriptionsUtility.evaluate(filter, order, "Order");
	}

	@Test
	void numbersCompareAsNumbersAndTextAsText() throws Exception {
		// A null filter imposes no condition and counts as true.
		assertEquals(EVAL_TRUE, evaluate(null));
		assertEquals(EVAL_FALSE, evaluate(compare("Order.Amount", 1, "10")));
		// The value "9" and the operator are the same as the line before, so the opposite result
		// comes from the attribute: as numbers 9 is below 10, while as text "9" sorts after "10".
		assertEquals(EVAL_TRUE, evaluate(compare("Order.OrderId", 1, "10")));
		assertEquals(EVAL_TRUE, evaluate(compare(new AttributeComparisonExpression(), "Order.Amount", 0, "Order.Customer")));
		// Swapping the sides flips the result, so the left attribute decides the kind of
		// comparison: as numbers 9 and 9.0 are one value, as text "9.0" and "9" differ.
		assertEquals(EVAL_FALSE, evaluate(compare(new AttributeComparisonExpression(), "Order.Customer", 0, "Order.Amount")));
		order.setStringValue("Amount", "much");
		// A numeric attribute holding text that does not parse gives unknown, not a textual
		// comparison.
		assertEquals(EVAL_UNKNOWN, evaluate(compare("Order.Amount", 1, "10")));
	}

	@Test
	void unknownSidesOfAndAndOr() {
		// Weight is never set by TestSupport.order, so this comparison has no value to work with.
		FilterExpression unknown = compare("Order.Weight", 0, "1");
		FilterExpression isTrue = compare("Order.Amount", 0, "9");
		FilterExpression isFalse = compare("Order.Amount", 5, "9");
		assertEquals(EVAL_UNKNOWN, evaluate(unknown));
		// Code 2 keeps unknown even when the other side is false.
		assertEquals(EVAL_UNKNOWN, evaluate(logical(2, unknown, isFalse)));
		assertEquals(EVAL_FALSE, evaluate(logical(2, isTrue, isFalse)));
		assertEquals(EVAL_TRUE, evaluate(logical(2, isTrue, isTrue)));
		// Code 1 turns an unknown side into true when the other side is true.
		assertEquals(EVAL_TRUE, evaluate(logical(1, unknown, isTrue)));
		assertEquals(EVAL_UNKNOWN, evaluate(logical(1, isFalse, unknown)));
		assertEquals(EVAL_FALSE, evaluate(logical(1, isFalse, isFalse)));
	}

	@Test
	void pathsLeadThroughChildObjects() throws Exception {
		FilterExpression created = compare("Order.ControlArea.eventAction", 0, "create");
		// Without a ControlArea child, the path ends at a missing object and the result is
		// unknown.
		assertEquals(EVAL_UNKNOWN, evaluate(created));
		order.setBusObjValue("ControlArea", TestSupport.controlArea("eventAction", "create"));
		assertEquals(EVAL_TRUE, evaluate(created));
		// Order has no child objects under Lines, because TestSupport.order sets only strings.
		assertEquals(EVAL_UNKNOWN, evaluate(compare("Order.Lines.Qty", 0, "1")));
	}
}
