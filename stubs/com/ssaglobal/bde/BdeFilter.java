// Stand-in for the ERP's BDE API (not the real library): a filter whose expressions the in-memory
// ElementManager evaluates. Values are compared as numbers when both parse as numbers, else as strings.
package com.ssaglobal.bde;

import java.util.Map;
import java.util.function.IntPredicate;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class BdeFilter implements IBdeFilter {
	// What each operator asks of the comparison of left with right.
	private static final Map<String, IntPredicate> OPERATORS = Map.of("=", c -> c == 0, "!=", c -> c != 0,
			">", c -> c > 0, ">=", c -> c >= 0, "<", c -> c < 0, "<=", c -> c <= 0);

	private IBdeFilterExpression expression = null;

	private static final class Comparison implements IBdeFilterExpression {
		private final String left;
		private final String symbol;
		private final String right;
		private final boolean rightIsAttribute;

		Comparison(String left, String symbol, String right, boolean rightIsAttribute) {
			this.left = left;
			this.symbol = symbol;
			this.right = right;
			this.rightIsAttribute = rightIsAttribute;
		}

		public boolean matches(Element entity) {
			String leftValue = childText(entity, left);
			String rightValue = rightIsAttribute ? childText(entity, right) : right;
			return leftValue != null && rightValue != null && OPERATORS.get(symbol).test(compare(leftValue, rightValue));
		}

		public String toString() {
			return left + " " + symbol + " " + (rightIsAttribute ? right : "'" + right + "'");
		}
	}

	private static final class Logical implements IBdeFilterExpression {
		private final IBdeFilterExpression left;
		private final IBdeFilterExpression right;
		private final boolean and;

		Logical(IBdeFilterExpression left, IBdeFilterExpression right, boolean and) {
			this.left = left;
			this.right = right;
			this.and = and;
		}

		// A side that is missing drops out: it holds for And and fails for Or.
		public boolean matches(Element entity) {
			boolean leftHolds = left == null ? and : left.matches(entity);
			boolean rightHolds = right == null ? and : right.matches(entity);
			return and ? leftHolds && rightHolds : leftHolds || rightHolds;
		}

		public String toString() {
			return "(" + left + (and ? " and " : " or ") + right + ")";
		}
	}

	private static String childText(Element entity, String name) {
		for (Node child = entity.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && child.getNodeName().equals(name))
				return child.getTextContent();
		}
		return null;
	}

	private static int compare(String left, String right) {
		try {
			return Double.compare(Double.parseDouble(left), Double.parseDouble(right));
		} catch (NumberFormatException e) {
			return left.compareTo(right);
		}
	}

	public IBdeFilterExpression createComparisonEqual(String left, String right) {
		return new Comparison(left, "=", right, false);
	}

	public IBdeFilterExpression createComparisonNotEqual(String left, String right) {
		return new Comparison(left, "!=", right, false);
	}

	public IBdeFilterExpression createComparisonGreater(String left, String right) {
		return new Comparison(left, ">", right, false);
	}

	public IBdeFilterExpression createComparisonGreaterOrEqual(String left, String right) {
		return new Comparison(left, ">=", right, false);
	}

	public IBdeFilterExpression createComparisonLess(String left, String right) {
		return new Comparison(left, "<", right, false);
	}

	public IBdeFilterExpression createComparisonLessOrEqual(String left, String right) {
		return new Comparison(left, "<=", right, false);
	}

	public IBdeFilterExpression createAttributeComparisonEqual(String left, String right) {
		return new Comparison(left, "=", right, true);
	}

	public IBdeFilterExpression createAttributeComparisonNotEqual(String left, String right) {
		return new Comparison(left, "!=", right, true);
	}

	public IBdeFilterExpression createAttributeComparisonGreater(String left, String right) {
		return new Comparison(left, ">", right, true);
	}

	public IBdeFilterExpression createAttributeComparisonGreaterOrEqual(String left, String right) {
		return new Comparison(left, ">=", right, true);
	}

	public IBdeFilterExpression createAttributeComparisonLess(String left, String right) {
		return new Comparison(left, "<", right, true);
	}

	public IBdeFilterExpression createAttributeComparisonLessOrEqual(String left, String right) {
		return new Comparison(left, "<=", right, true);
	}

	public IBdeFilterExpression createLogicalAnd(IBdeFilterExpression left, IBdeFilterExpression right) {
		return new Logical(left, right, true);
	}

	public IBdeFilterExpression createLogicalOr(IBdeFilterExpression left, IBdeFilterExpression right) {
		return new Logical(left, right, false);
	}

	public void setExpression(IBdeFilterExpression expression) {
		this.expression = expression;
	}

	public boolean accepts(Element entity) {
		return expression == null || expression.matches(entity);
	}

	public String toString() {
		return String.valueOf(expression);
	}
}
