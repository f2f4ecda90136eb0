/*
 * Checked exception whose four extra fields are set once in the constructor and only read
 * afterwards.
 */
package com.valredor.connectors.Ssa;

/**
 * Exception carrying the type, response, error message and status of a failed request.
 */
public class SsaRequestException extends Exception
{
	private final String m_response;
	private final String m_error;
	private final String m_type;
	private final int m_status;
	
	/**
	 * Package-private, so only this package creates it; the message is the second argument, after
	 * the type.
	 */
	SsaRequestException(String aType,String message, String aResponse, String anError, int status)
	{
		super(message);
		m_response=aResponse;
		m_error=anError;
		m_type=aType;
		m_status=status;
	}
	
	public String getResponseMessage()
	{
		return m_response;
	}
	
	public String getErrorMessage()
	{
		return m_error;
	}
	
	public String getType()
	{
		return m_type;
	}
	
	public int getStatus()
	{
		return m_status;
	}
}
