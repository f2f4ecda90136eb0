// Stand-in for the connector framework (not the real library).
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class InvalidVerbException extends CWException {
	public InvalidVerbException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
