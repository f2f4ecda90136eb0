// Stand-in for the connector framework (not the real library): the handler the framework hands each request to.
package com.valredor.cwconnectorapi;

import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;

public abstract class CWConnectorBOHandler {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public abstract int doVerbFor(CWConnectorBusObj busObj)
			throws VerbProcessingFailedException, ConnectionFailureException;
}
