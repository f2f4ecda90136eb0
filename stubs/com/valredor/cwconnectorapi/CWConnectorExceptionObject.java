// Stand-in for the connector framework (not the real library): the message and status an exception carries.
package com.valredor.cwconnectorapi;

public class CWConnectorExceptionObject {
	private String msg;
	private int status;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
