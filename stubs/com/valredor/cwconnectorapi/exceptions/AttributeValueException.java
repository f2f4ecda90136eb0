// Stand-in for the connector framework (not the real library).
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class AttributeValueException extends CWException {
	public AttributeValueException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
