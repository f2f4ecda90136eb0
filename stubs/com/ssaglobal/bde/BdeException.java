// Stand-in for the ERP's BDE API (not the real library): a failure of a BDE call.
package com.ssaglobal.bde;

public class BdeException extends Exception {
	public BdeException(String message) {
		super(message);
	}
}
