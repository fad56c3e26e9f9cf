package com.client.messaging.lib.net;

/**
 * Thrown when a received report lacks a required field.
 */
public class SocketNullDataException extends Exception
{
	private String errMessage = null;
	public SocketNullDataException()
	{
	}
	public SocketNullDataException( String message )
	{
		this.errMessage = message;
	}
	@Override
	public String getMessage( )
	{
		// Without a message the default text is used, and a given message gets a "(Null data)"
		// prefix.
		if( errMessage == null )
			return( "Null data received from peer!" );
		else
			return( "(Null data)" + errMessage );
	}
};
