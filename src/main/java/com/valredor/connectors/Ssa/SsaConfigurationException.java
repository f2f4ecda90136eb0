/*
 * Unchecked exception carrying only a message, used for configuration failures.
 */
package com.valredor.connectors.Ssa;

final class SsaConfigurationException extends RuntimeException {

	SsaConfigurationException(String s) {
		super(s);
	}
}
