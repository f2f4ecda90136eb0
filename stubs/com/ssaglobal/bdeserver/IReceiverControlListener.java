// Stand-in for the ERP's BDE event server (not the real library): told when a receiver closes.
package com.ssaglobal.bdeserver;

public interface IReceiverControlListener {
	boolean onClose();
}
