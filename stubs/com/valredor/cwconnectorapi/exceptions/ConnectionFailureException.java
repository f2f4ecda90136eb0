// Stand-in for the connector framework (not the real library).
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class ConnectionFailureException extends CWException {
	public ConnectionFailureException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
