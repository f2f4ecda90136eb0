/*
 * Tests use these helpers to point the connector.config system property at the example
 * configuration, to build business objects through CWConnectorUtil, to run a request through a
 * fresh SsaBOHandler and to read back what was printed. Because exampleProperties sets a system
 * property that applies to the whole JVM, any SsaAgentProperties built later in the same run reads
 * the example file. stdout swaps System.out only for the length of one action.
 */
package com.valredor.connectors.Ssa;

import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** What the tests share: the example configuration, example objects and the captured standard output. */
final class TestSupport {
	static final String EXAMPLE_CONFIG = "example/SsaConnector.properties";

	/**
	 * Runnable cannot throw checked exceptions, which the connector calls wrapped here do.
	 */
	interface Action {
		void run() throws Exception;
	}

	/** The stand-ins print what would leave for the ERP, the bus or the broker. */
	static String stdout(Action action) throws Exception {
		// Kept so the real stream can be restored afterwards.
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The text is encoded as UTF-8 here and decoded as UTF-8 below, so characters outside
		// ASCII come back unchanged.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			action.run();
		} finally {
			// Restoring in finally means a failing action still leaves later tests printing to the
			// console. In that case the exception propagates and the captured text is not
			// returned.
			System.setOut(original);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	static SsaAgentProperties exampleProperties() throws Exception {
		// The property has to be set before the constructor runs.
		System.setProperty("connector.config", EXAMPLE_CONFIG);
		return new SsaAgentProperties();
	}

	static CWConnectorBusObj order(String verb, String id, String customer, String amount) throws Exception {
		CWConnectorBusObj order = CWConnectorUtil.createBusObj("Ssa_Order");
		order.setVerb(verb);
		order.setStringValue("OrderId", id);
		order.setStringValue("Customer", customer);
		order.setStringValue("Amount", amount);
		return order;
	}

	/** A ControlArea with the given values, e.g. "eventAction", "create". */
	static CWConnectorBusObj controlArea(String... values) throws Exception {
		CWConnectorBusObj controlArea = CWConnectorUtil.createBusObj("ControlArea");
		// Values must come in name, value pairs; an odd count makes values[i + 1] run past the end
		// of the array.
		for (int i = 0; i < values.length; i += 2)
			controlArea.setStringValue(values[i], values[i + 1]);
		return controlArea;
	}

	static CWConnectorBusObj selection(String... names) throws Exception {
		CWConnectorBusObj selection = CWConnectorUtil.createBusObj("Selection");
		for (String name : names) {
			CWConnectorBusObj element = CWConnectorUtil.createBusObj("SelectionElement");
			element.setStringValue("AttributeName", name);
			// The index is the current count, so each element is appended after the ones before
			// it, in the order of names. No names gives a Selection with no elements.
			selection.setBusObjValue("SelectionElements", element, selection.getObjectCount("SelectionElements"));
		}
		return selection;
	}

	static CWConnectorBusObj expression(String type, String left, String operator, String right) throws Exception {
		CWConnectorBusObj expression = CWConnectorUtil.createBusObj(type);
		expression.setStringValue("LeftOperand", left);
		expression.setStringValue("Operator", operator);
		expression.setStringValue("RightOperand", right);
		return expression;
	}

	/** Runs the request as the framework does, through the handler SsaAgent.getConnectorBOHandlerForBO hands out. */
	static int doVerb(SsaAgentProperties properties, CWConnectorBusObj busObj) throws Exception {
		// A new handler is made on each call, so no handler state carries over from one request to
		// the next. The result is the status returned by doVerbFor.
		return new SsaBOHandler(busObj.getName(), properties).doVerbFor(busObj);
	}

	static String responseMessages(CWConnectorBusObj busObj) throws Exception {
		StringBuilder texts = new StringBuilder();
		// Each message text ends with a newline. The final trim drops the last newline, and also
		// any whitespace at the very start or end. No messages gives "".
		for (int i = 0; i < busObj.getObjectCount("ResponseMessages"); i++)
			texts.append(busObj.getBusObjValue("ResponseMessages", i).getStringValue("messageText")).append('\n');
		return texts.toString().trim();
	}
}
