// Stand-in for the connector framework (not the real library).
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class PropertyNotSetException extends CWException {
	public PropertyNotSetException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
