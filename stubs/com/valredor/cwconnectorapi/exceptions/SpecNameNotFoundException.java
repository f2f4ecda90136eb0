// Stand-in for the connector framework (not the real library).
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class SpecNameNotFoundException extends CWException {
	public SpecNameNotFoundException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
