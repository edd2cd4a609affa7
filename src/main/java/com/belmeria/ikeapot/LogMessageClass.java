/*
 * Writes a log line when constructed and logs each message passed in from Unity, always returning
 * true.
 */
package com.belmeria.ikeapot;

import com.ec.zizera.internal.log.Logger;

public class LogMessageClass
{
	public LogMessageClass()
	{
		Logger.log("Native",
		"LogMessageClass constructed");
	}
	
	
	public boolean LogMessageFromUnity(String msg)
	{
		Logger.log("LogMessageFromUnity::",msg);
		return true;
	}
}
