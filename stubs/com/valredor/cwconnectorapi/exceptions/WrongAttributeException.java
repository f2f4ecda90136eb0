// Stand-in for the connector framework (not the real library).
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class WrongAttributeException extends CWException {
	public WrongAttributeException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
