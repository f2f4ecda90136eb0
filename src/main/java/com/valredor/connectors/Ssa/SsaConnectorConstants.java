package com.valredor.connectors.Ssa;

/*
 * This class defines Connector constants 
 */
public class SsaConnectorConstants {
		
	// Separator between a component and its sub component
	public static final String BDE_SUBCOMP_SEPERATOR = "__";
		
}
