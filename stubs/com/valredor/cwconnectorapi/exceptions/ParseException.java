// Stand-in for the connector framework (not the real library).
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class ParseException extends CWException {
	public ParseException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
