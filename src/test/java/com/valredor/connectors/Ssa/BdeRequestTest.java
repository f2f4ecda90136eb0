/*
 * Runs business objects through doVerb against the backend reached with the example properties and
 * checks what comes back: create, change, show and delete of single orders, List with filters and
 * selections, SubscribeList, OnEvent publishing against the active subscription, Message events,
 * transaction logs and a failed connection. Helpers build the control area pieces: list wraps a
 * filter and a selection in an Ssa_OrderCollection, filter and logical nest expressions under
 * attributes named after their type, and listIds reduces a result to its order ids. Each test uses
 * its own id prefix, and filters on those ids keep other tests' orders out of a list.
 */
package com.valredor.connectors.Ssa;

import static com.valredor.connectors.Ssa.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Consolidated business objects, handled through the BDE. */
class BdeRequestTest {
	private SsaAgentProperties properties;

	@BeforeEach
	void readExampleProperties() throws Exception {
		properties = exampleProperties();
	}

	/**
	 * Expects doVerb to return 1 even when the response messages report a refusal, as
	 * changeWithoutKeyIsRefused shows; the order is handed back so tests can read the values
	 * filled into it.
	 */
	private CWConnectorBusObj create(String id, String customer, String amount) throws Exception {
		CWConnectorBusObj order = order("Create", id, customer, amount);
		assertEquals(1, doVerb(properties, order));
		return order;
	}

	@Test
	void createAndChangeRefillTheOrderFromTheErp() throws Exception {
		CWConnectorBusObj created = create("C-1", "ACME", "250");
		// The amount was sent as "250" and comes back as "250.0", so the value checked is the one
		// read back, not the one sent.
		assertEquals("250.0", created.getStringValue("Amount"));
		assertEquals("Create of Order C-1 is done.", responseMessages(created));

		// Change sends no amount, yet the refilled object still carries 250.0 from the create.
		CWConnectorBusObj changed = order("Change", "C-1", "Globex", null);
		doVerb(properties, changed);
		assertEquals("Globex", changed.getStringValue("Customer"));
		assertEquals("250.0", changed.getStringValue("Amount"));
		assertEquals("Change of Order C-1 is done.", responseMessages(changed));

		CWConnectorBusObj again = order("Create", "C-1", "ACME", "1");
		doVerb(properties, again);
		assertEquals("Order C-1 exists already.", responseMessages(again));
	}

	@Test
	void changeWithoutKeyIsRefused() throws Exception {
		CWConnectorBusObj change = order("Change", null, "Globex", null);
		assertEquals(1, doVerb(properties, change));
		assertEquals("Missing Key Value.", responseMessages(change));
	}

	@Test
	void showRefillsTheSelectedValues() throws Exception {
		create("S-1", "ACME", "75");
		CWConnectorBusObj show = order("Show", "S-1", null, null);
		CWConnectorBusObj controlArea = controlArea();
		// Only OrderId and Customer are selected, so Amount comes back marked ignore instead of
		// filled.
		controlArea.setBusObjValue("Selection", selection("OrderId", "Customer"));
		show.setBusObjValue("ControlArea", controlArea);
		doVerb(properties, show);
		assertEquals("ACME", show.getStringValue("Customer"));
		assertTrue(show.isIgnore("Amount"));

		CWConnectorBusObj unknown = order("Show", "S-404", null, null);
		doVerb(properties, unknown);
		assertEquals("No Order matches S-404.", responseMessages(unknown));
	}

	@Test
	void deleteRemovesTheOrder() throws Exception {
		create("D-1", "ACME", "10");
		CWConnectorBusObj delete = order("Delete", "D-1", null, null);
		doVerb(properties, delete);
		assertEquals("Delete of Order D-1 is done.", responseMessages(delete));

		CWConnectorBusObj again = order("Delete", "D-1", null, null);
		doVerb(properties, again);
		assertEquals("Order D-1 does not exist.", responseMessages(again));
	}

	private CWConnectorBusObj list(CWConnectorBusObj filter, String... selected) throws Exception {
		CWConnectorBusObj list = CWConnectorUtil.createBusObj("Ssa_OrderCollection");
		list.setVerb("List");
		CWConnectorBusObj controlArea = controlArea();
		controlArea.setBusObjValue("Filter", filter);
		controlArea.setBusObjValue("Selection", selection(selected));
		list.setBusObjValue("ControlArea", controlArea);
		doVerb(properties, list);
		return list;
	}

	private String listIds(CWConnectorBusObj filter) throws Exception {
		CWConnectorBusObj list = list(filter, "OrderId");
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.getObjectCount("DataArea"); i++)
			ids.append(list.getBusObjValue("DataArea", i).getStringValue("OrderId")).append(' ');
		// Ids are joined by single spaces and trimmed, so no match gives an empty string and two
		// matches give "F-1 F-2".
		return ids.toString().trim();
	}

	private static CWConnectorBusObj filter(String type, CWConnectorBusObj expression) throws Exception {
		CWConnectorBusObj filter = CWConnectorUtil.createBusObj("Filter");
		// The attribute set on the Filter object is named after the expression type, for example
		// ComparisonExpression.
		filter.setBusObjValue(type, expression);
		return filter;
	}

	private static CWConnectorBusObj logical(String operator, String left, CWConnectorBusObj leftExpression,
			String right, CWConnectorBusObj rightExpression) throws Exception {
		CWConnectorBusObj logical = CWConnectorUtil.createBusObj("LogicalExpression");
		logical.setStringValue("Operator", operator);
		// Operand attributes are named by prefixing Left or Right to each operand's type, so a
		// nested logical goes into RightLogicalExpression.
		logical.setBusObjValue("Left" + left, leftExpression);
		logical.setBusObjValue("Right" + right, rightExpression);
		return logical;
	}

	@Test
	void listReturnsTheFilteredOrdersWithTheSelectedValues() throws Exception {
		create("L-1", "ListCo", "50");
		create("L-2", "ListCo", "500");
		create("L-3", "Other", "900");
		CWConnectorBusObj list = list(filter("LogicalExpression", logical("and",
				"ComparisonExpression", expression("ComparisonExpression", "Customer", "eq", "ListCo"),
				"ComparisonExpression", expression("ComparisonExpression", "Amount", "ge", "100"))), "OrderId", "Amount");
		// L-1 fails Amount ge 100 and L-3 fails Customer eq ListCo, leaving only L-2.
		assertEquals(1, list.getObjectCount("DataArea"));
		CWConnectorBusObj found = list.getBusObjValue("DataArea");
		assertEquals("L-2", found.getStringValue("OrderId"));
		assertEquals("500.0", found.getStringValue("Amount"));
		// Customer was used by the filter but not selected, so it is ignored in the result.
		assertTrue(found.isIgnore("Customer"));
	}

	/** Orders F-1 (Customer F-1, Amount 5) and F-2 (Customer F-9, Amount 20) that pass the comparison. */
	private String listF(String type, CWConnectorBusObj comparison) throws Exception {
		// The two outer bounds keep ids from "F-" up to but not including "G", so only this test's
		// F orders remain; "AND" and "and" are both used, so the operator name is expected to work
		// in either case.
		return listIds(filter("LogicalExpression", logical("AND",
				"ComparisonExpression", expression("ComparisonExpression", "OrderId", "ge", "F-"),
				"LogicalExpression", logical("and", "ComparisonExpression",
						expression("ComparisonExpression", "OrderId", "lt", "G"), type, comparison))));
	}

	@Test
	void filterOperatorsAreTranslatedForTheErp() throws Exception {
		create("F-1", "F-1", "5");
		create("F-2", "F-9", "20");
		// operator, orders with Amount <operator> 20, orders with Customer <operator> OrderId
		String[][] cases = { { "gt", "", "F-2" }, { ">", "", "F-2" }, { "ge", "F-2", "F-1 F-2" }, { ">=", "F-2", "F-1 F-2" },
				{ "lt", "F-1", "" }, { "<", "F-1", "" }, { "le", "F-1 F-2", "F-1" }, { "<=", "F-1 F-2", "F-1" },
				{ "ne", "F-1", "F-2" }, { "!=", "F-1", "F-2" }, { "<>", "F-1", "F-2" }, { "eq", "F-2", "F-1" },
				{ "like", "F-2", "F-1" } };
		// Worked for gt: amounts 5 and 20 are both not above 20, giving ""; Customer "F-9" sorts
		// after OrderId "F-2" while "F-1" equals "F-1", so only F-2 passes Customer gt OrderId.
		// Each symbol form must give the same ids as its name, and like gives the same result as
		// eq for these values.
		for (String[] c : cases) {
			assertEquals(c[1], listF("ComparisonExpression", expression("ComparisonExpression", "Amount", c[0], "20")),
					"Amount " + c[0] + " 20");
			assertEquals(c[2], listF("AttributeComparisonExpression",
					expression("AttributeComparisonExpression", "Customer", c[0], "OrderId")), "Customer " + c[0] + " OrderId");
		}
		// Among the F orders, OrderId eq Customer holds only for F-1 and Customer eq F-9 only for
		// F-2, so the Or returns both.
		assertEquals("F-1 F-2", listIds(filter("LogicalExpression", logical("or",
				"AttributeComparisonExpression", expression("AttributeComparisonExpression", "OrderId", "eq", "Customer"),
				"ComparisonExpression", expression("ComparisonExpression", "Customer", "eq", "F-9")))));
	}

	@Test
	void subscribeListHandsTheControlAreaSelectionAndFilterToTheErp() throws Exception {
		CWConnectorBusObj subscribe = CWConnectorUtil.createBusObj("Ssa_OrderCollection");
		subscribe.setVerb("SubscribeList");
		CWConnectorBusObj controlArea = controlArea("eventAction", "list", "eventSupplier", "CRM");
		controlArea.setBusObjValue("Selection", selection("OrderId"));
		controlArea.setBusObjValue("Filter", filter("ComparisonExpression", expression("ComparisonExpression", "Amount", "gt", "100")));
		subscribe.setBusObjValue("ControlArea", controlArea);
		String out = stdout(() -> doVerb(properties, subscribe));
		// The expected trace shows gt written as > and the literal quoted as '100'.
		assertTrue(out.contains("executeMethod SubscribeList of Order selection [OrderId] filter Amount > '100'"), out);
		// The control area sent along is expected to keep eventAction but carry no Selection
		// element; the selection appears in the trace line instead.
		assertTrue(out.contains("<ControlArea>\n  <eventAction>\n    list\n  </eventAction>"), out);
		assertFalse(out.contains("<Selection>"), out);
	}

	private CWConnectorBusObj event(String id, String amount, String supplier) throws Exception {
		CWConnectorBusObj event = order("OnEvent", id, "ACME", amount);
		// eventSupplier is the producer a subscription is matched on: ERP has an active
		// subscription, and Other has none, as the 50650 message below states.
		event.setBusObjValue("ControlArea", controlArea("eventAction", "create", "eventSupplier", supplier));
		return event;
	}

	@Test
	void onEventPublishesWhatPassesTheSubscriptionFilter() throws Exception {
		String published = stdout(() -> doVerb(properties, event("O-1", "250", "ERP")));
		assertTrue(published.contains("publishEvent on ssa.bde:"), published);
		// Whitespace is removed so the checks do not depend on how the published XML is indented.
		String event = published.substring(published.indexOf("<Event>")).replaceAll("\\s+", "");
		for (String value : new String[] { "<eventConsumer>CRM</eventConsumer>", "<eventEntity>SalesOrder</eventEntity>",
				"<eventAction>created</eventAction>", "<destination>crm.bus</destination>", "<language>en</language>",
				"<DataArea><Order><OrderId>O-1</OrderId><Amount>250</Amount></Order></DataArea>" })
			assertTrue(event.contains(value), value + " in " + event);
		// Only selection attributes are sent, so the customer ACME must not appear.
		assertFalse(event.contains("ACME"), "Customer is not a selection attribute: " + event);

		// Amount 50 under the same subscription is stopped by its filter: Info 50642 is logged and
		// nothing is published.
		String filtered = stdout(() -> doVerb(properties, event("O-2", "50", "ERP")));
		assertTrue(filtered.contains("Info 50642"), filtered);
		assertFalse(filtered.contains("publishEvent"), filtered);

		CWConnectorBusObj unsubscribed = event("O-3", "250", "Other");
		assertFalse(stdout(() -> doVerb(properties, unsubscribed)).contains("publishEvent"));
		assertTrue(responseMessages(unsubscribed).startsWith("Error 50650: No active subscription for listener ssa.bde, component Order, event action create and producer Other."),
				responseMessages(unsubscribed));
	}

	@Test
	void messageCreateIsPublishedAsErrorEvent() throws Exception {
		CWConnectorBusObj message = CWConnectorUtil.createBusObj("Message");
		message.setVerb("Create");
		message.setStringValue("messageCode", "E42");
		message.setStringValue("messageText", "Stock is short");
		String out = stdout(() -> doVerb(properties, message));
		// A Message with verb Create goes out as an error event rather than an ordinary one; the
		// prefix pins its pretty-printed form.
		assertTrue(out.contains("publishErrorEvent on ssa.bde:\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<Event objectName=\"Message\" verb=\"Create\">\n  <Message>\n    <messageCode>\n      E42\n"), out);
		assertTrue(out.contains("Stock is short"), out);
	}

	@Test
	void transactionLogHoldsTheMessagesOfTheRequest(@TempDir Path folder) throws Exception {
		// With logging by transaction, the one request here must yield exactly one file in the
		// folder, named after the object and holding that request's messages.
		properties.logByTransaction = true;
		properties.transactionLogFolder = folder.toString();
		create("T-1", "ACME", "1");
		File[] logs = folder.toFile().listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().endsWith("_Ssa_Order.log"), logs[0].getName());
		String log = Files.readString(logs[0].toPath());
		assertTrue(log.contains("Info 50302: A request has arrived."), log);
		assertTrue(log.contains("Info 50605: The BDE connection is closed."), log);

		// A folder that does not exist only produces Warning 50301; the create still succeeds.
		properties.transactionLogFolder = folder.resolve("missing").toString();
		String out = stdout(() -> assertEquals("Create of Order T-2 is done.", responseMessages(create("T-2", "ACME", "1"))));
		assertTrue(out.contains("Warning 50301: The transaction log file could not be opened"), out);
	}

	@Test
	void connectionFailureEndsInVerbProcessingFailed() throws Exception {
		// Without a backend business component the connection fails: Error 50603 is logged and the
		// verb fails with Error 50610.
		properties.backendBusComponent = null;
		CWConnectorBusObj order = order("Create", "N-1", "ACME", "1");
		String out = stdout(() -> {
			VerbProcessingFailedException e = assertThrows(VerbProcessingFailedException.class, () -> doVerb(properties, order));
			assertTrue(e.getMessage().startsWith("Error 50610: "), e.getMessage());
		});
		assertTrue(out.contains("Error 50603: The connection with the BDE failed"), out);
	}
}
