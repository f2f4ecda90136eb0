// Stand-in for the ERP's BOI toolkit (not the real library): a failure of a backend call.
package com.baan.b3.boi1;

public class BoiException extends Exception {
	public BoiException(String message) {
		super(message);
	}
}
