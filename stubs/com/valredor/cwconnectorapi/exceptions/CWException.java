// Stand-in for the connector framework (not the real library): base of the framework's exceptions.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class CWException extends Exception {
	public CWException() {
	}

	public CWException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject.getMsg());
	}
}
