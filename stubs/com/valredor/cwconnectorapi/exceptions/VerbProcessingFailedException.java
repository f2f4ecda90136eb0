// Stand-in for the connector framework (not the real library).
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class VerbProcessingFailedException extends CWException {
	public VerbProcessingFailedException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
