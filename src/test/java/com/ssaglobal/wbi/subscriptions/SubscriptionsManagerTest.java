/*
 * Checks that SubscriptionsManager reads a nested filter into the right expression classes and
 * operator numbers, and that a missing file, an unknown operator and an empty filter are refused.
 */
package com.ssaglobal.wbi.subscriptions;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading the active subscriptions file that agentInit checks and OnEvent searches. */
class SubscriptionsManagerTest {
	/**
	 * Writes one subscription with listener l, component c, action a and producer p around the
	 * given filter text; each call overwrites the same file in the folder.
	 */
	private static String file(Path folder, String filter) throws Exception {
		Path file = folder.resolve("subscriptions.xml");
		Files.writeString(file, "<ActiveSubscriptions><Subscription listener=\"l\" component=\"c\" eventAction=\"a\" "
				+ "producerIdentifier=\"p\"><ConsumerDetails><Filter>" + filter + "</Filter></ConsumerDetails>"
				+ "</Subscription></ActiveSubscriptions>");
		return file.toString();
	}

	@Test
	void filtersAreReadWithTheirOperators(@TempDir Path folder) throws Exception {
		// The And holds spaces between its comparisons, so the whitespace text nodes must be
		// skipped for both operands to be found.
		String file = file(folder, "<Or><AttributeComparison left=\"x\" operator=\"le\" right=\"y\"/>"
				+ "<And> <Comparison left=\"x\" operator=\"ne\" right=\"1\"/> <Comparison left=\"y\" operator=\"eq\" right=\"2\"/> </And></Or>");
		assertNull(SubscriptionsManager.getActiveSubscriptionUsingProducerIdentifier(file, "l", "c", "a", "q"));
		LogicalExpression or = (LogicalExpression) SubscriptionsManager
				.getActiveSubscriptionUsingProducerIdentifier(file, "l", "c", "a", "p").consumerDetails.filterExpression;
		assertEquals(1, or.operator);
		AttributeComparisonExpression left = (AttributeComparisonExpression) or.leftOperand;
		// "le" is the fifth name in the operator list, so it reads as 4.
		assertEquals("x 4 y", left.leftOperand + " " + left.operator + " " + left.rightOperand);
		LogicalExpression and = (LogicalExpression) or.rightOperand;
		assertEquals(2, and.operator);
		assertEquals(5, ((ComparisonExpression) and.leftOperand).operator);
		assertEquals(0, ((ComparisonExpression) and.rightOperand).operator);
	}

	@Test
	void filesThatDoNotParseAreRefused(@TempDir Path folder) throws Exception {
		assertThrows(Exception.class, () -> SubscriptionsManager.getActiveSubscriptions(folder.resolve("none.xml").toString()));
		Exception operator = assertThrows(Exception.class,
				() -> SubscriptionsManager.getActiveSubscriptions(file(folder, "<Comparison left=\"x\" operator=\"about\" right=\"1\"/>")));
		assertEquals("Unknown operator: about", operator.getMessage());
		// An empty Filter gives firstElement null, which readExpression refuses with this message.
		Exception empty = assertThrows(Exception.class, () -> SubscriptionsManager.getActiveSubscriptions(file(folder, "")));
		assertEquals("A Filter holds no expression.", empty.getMessage());
	}
}
