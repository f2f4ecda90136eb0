// Stand-in for the connector framework (not the real library).
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class NotSupportedException extends CWException {
	public NotSupportedException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
