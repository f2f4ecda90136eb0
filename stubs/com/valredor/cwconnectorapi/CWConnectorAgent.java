// Stand-in for the connector framework (not the real library): the agent callbacks the framework calls, and
// the broker side the agent calls back, checked against the Subscriptions setting (BOName:Verb pairs).
package com.valredor.cwconnectorapi;

import com.valredor.cwconnectorapi.exceptions.CWException;

public abstract class CWConnectorAgent {
	public abstract void agentInit() throws CWException;

	public abstract String getVersion();

	public abstract CWConnectorBOHandler getConnectorBOHandlerForBO(String busObjName);

	public abstract int pollForEvents();

	public abstract int terminate();

	public boolean isSubscribed(String busObjName, String verb) {
		String subscriptions = CWConnectorUtil.getConfigProp("Subscriptions");
		if (subscriptions != null) {
			for (String subscription : subscriptions.split(",")) {
				if (subscription.trim().equals(busObjName + ":" + verb))
					return true;
			}
		}
		return false;
	}

	/** Hands an event to the broker, here standard output; -10 when nobody subscribed to it. */
	public int gotApplEvent(CWConnectorBusObj busObj) {
		if (!isSubscribed(busObj.getName(), busObj.getVerb()))
			return -10;
		System.out.println("gotApplEvent");
		System.out.print(busObj.dump());
		return 0;
	}
}
