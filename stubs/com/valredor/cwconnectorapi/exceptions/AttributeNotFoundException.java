// Stand-in for the connector framework (not the real library).
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class AttributeNotFoundException extends CWException {
	public AttributeNotFoundException() {
	}

	public AttributeNotFoundException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
