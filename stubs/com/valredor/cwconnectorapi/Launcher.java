// Stand-in for the connector framework (not the real library): starts an agent the way the framework does.
// Usage: Launcher <connector properties file> <agent class>
package com.valredor.cwconnectorapi;

import com.valredor.cwconnectorapi.exceptions.CWException;

public final class Launcher {
	public static void main(String[] args) throws ReflectiveOperationException {
		if (args.length != 2) {
			System.err.println("usage: Launcher <connector properties file> <agent class>");
			System.exit(2);
		}
		System.setProperty("connector.config", args[0]);
		CWConnectorAgent agent = (CWConnectorAgent) Class.forName(args[1]).getDeclaredConstructor().newInstance();
		try {
			agent.agentInit();
		} catch (CWException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
		System.out.println(agent.getVersion());
		agent.terminate();
	}
}
