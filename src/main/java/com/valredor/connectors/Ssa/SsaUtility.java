/*
 * Builds numbered connector messages from the connector message file, writes them to the connector
 * log, the trace and an optional transaction log, and wraps them in connector exception objects.
 * Each public overload packs its string arguments into a Vector in parameter order and hands it to
 * a private Vector-taking method of the same name. The exception path calls the logging path,
 * which calls the plain message path, which ends in CWConnectorUtil.generateMsg. All members are
 * static and keep no state between calls, so call order does not matter. A helper also turns a
 * Throwable's stack trace into text for use as a message argument.
 */
package com.valredor.connectors.Ssa;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Utility class for SsaConnector Java Connector
 */
class SsaUtility {
 
	/**
	 * Trace levels passed through trace to CWConnectorUtil.traceWrite; callers in this connector
	 * use level 1 for step-by-step progress tracing.
	 */
	static final int TRACE_LEVEL_1 = 1;
	static final int TRACE_LEVEL_2 = 2;
	static final int TRACE_LEVEL_3 = 3;
	static final int TRACE_LEVEL_4 = 4;
	static final int TRACE_LEVEL_5 = 5;
	
	/**
	 * Message types for generateMsg. generateAndLogMessage also passes the type as the trace
	 * level, so WARNING (2) is traced at level 2 and ERROR (3) at level 3; changing these values
	 * changes the trace level too.
	 */
	static final int INFO    = 1;
    static final int WARNING = 2;
	static final int ERROR   = 3;
	static final int FATAL   = 4;
	static final int TRACE   = 5;	
	
	static void trace(int traceLevel, String msg) {
		// Passes straight through with no filtering of its own; any level check happens inside
		// CWConnectorUtil.
		CWConnectorUtil.traceWrite(traceLevel, msg);
	}

	/* generate a message with a message number. 
	 * The message keys are in the connector message file
	 */
	static String generateMessage(int msgCode, int msgType) {
		// An empty Vector gives an argument count of 0, for messages whose text has no
		// substitution slots.
		return generateMessage(msgCode, msgType, new Vector() );
	}
	static String generateMessage(int msgCode, int msgType, String N1) {
		// Arguments are added in parameter order, so N1 fills the first slot of the message text,
		// N2 the second, and so on. A null string is stored as a null element and still counts
		// toward the size.
		Vector args = new Vector();
		args.addElement(N1);
		return generateMessage(msgCode, msgType, args);
	}
	static String generateMessage(int msgCode, int msgType, String N1, String N2) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		return generateMessage(msgCode, msgType, args);	
	}
	static String generateMessage(int msgCode, int msgType, String N1, String N2, String N3) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		return generateMessage(msgCode, msgType, args);			
	}
	static String generateMessage(int msgCode, int msgType, String N1, String N2, String N3, String N4) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		args.addElement(N4);
		return generateMessage(msgCode, msgType, args);			
	}
	static String generateMessage(int msgCode, int msgType, String N1, String N2, String N3, String N4, String N5) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		args.addElement(N4);
		args.addElement(N5);
		return generateMessage(msgCode, msgType, args);			
	}
	static String generateMessage(int msgCode, int msgType, String N1, String N2, String N3, String N4, String N5, String N6) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		args.addElement(N4);
		args.addElement(N5);
		args.addElement(N6);
		return generateMessage(msgCode, msgType, args);			
	}
	static String generateMessage(int msgCode, int msgType, String N1, String N2, String N3, String N4, String N5, String N6, String N7) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		args.addElement(N4);
		args.addElement(N5);
		args.addElement(N6);
		args.addElement(N7);
		return generateMessage(msgCode, msgType, args);			
	}
	static String generateMessage(int msgCode, int msgType, String N1, String N2, String N3, String N4, String N5, String N6, String N7, String N8) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		args.addElement(N4);
		args.addElement(N5);
		args.addElement(N6);
		args.addElement(N7);
		args.addElement(N8);
		return generateMessage(msgCode, msgType, args);			
	}
	
	private static String generateMessage(int msgCode, int msgType, Vector args) {
		// The count is taken from args.size(), so it always matches the Vector; the three-string
		// overload, for example, passes 3 and its three elements.
		String msg = CWConnectorUtil.generateMsg(msgCode, msgType, CWConnectorUtil.CONNECTOR_MESSAGE_FILE, args.size(), args);
		return msg;
	}
   

	/* Generate a message and log it into Application Connection Log */    
	static String generateAndLogMessage(PrintWriter transactionLogWriter, int msgCode, int msgType) {
		// Same empty-argument case as the plain generator, but the result is also logged.
		// Overloads here accept up to eight strings, the same as generateMessage.
		return generateAndLogMessage(transactionLogWriter, msgCode, msgType, new Vector() );
	}
	static String generateAndLogMessage(PrintWriter transactionLogWriter, int msgCode, int msgType, String N1) {
		Vector args = new Vector();
		args.addElement(N1);
		return generateAndLogMessage(transactionLogWriter, msgCode, msgType, args);
	}
	static String generateAndLogMessage(PrintWriter transactionLogWriter, int msgCode, int msgType, String N1, String N2) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		return generateAndLogMessage(transactionLogWriter, msgCode, msgType, args);	
	}
	static String generateAndLogMessage(PrintWriter transactionLogWriter, int msgCode, int msgType, String N1, String N2, String N3) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		return generateAndLogMessage(transactionLogWriter, msgCode, msgType, args);			
	}
	static String generateAndLogMessage(PrintWriter transactionLogWriter, int msgCode, int msgType, String N1, String N2, String N3, String N4) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		args.addElement(N4);
		return generateAndLogMessage(transactionLogWriter, msgCode, msgType, args);			
	}
	static String generateAndLogMessage(PrintWriter transactionLogWriter, int msgCode, int msgType, String N1, String N2, String N3, String N4, String N5) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		args.addElement(N4);
		args.addElement(N5);
		return generateAndLogMessage(transactionLogWriter, msgCode, msgType, args);			
	}
	static String generateAndLogMessage(PrintWriter transactionLogWriter, int msgCode, int msgType, String N1, String N2, String N3, String N4, String N5, String N6) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		args.addElement(N4);
		args.addElement(N5);
		args.addElement(N6);
		return generateAndLogMessage(transactionLogWriter, msgCode, msgType, args);			
	}
	static String generateAndLogMessage(PrintWriter transactionLogWriter, int msgCode, int msgType, String N1, String N2, String N3, String N4, String N5, String N6, String N7) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		args.addElement(N4);
		args.addElement(N5);
		args.addElement(N6);
		args.addElement(N7);
		return generateAndLogMessage(transactionLogWriter, msgCode, msgType, args);			
	}
	static String generateAndLogMessage(PrintWriter transactionLogWriter, int msgCode, int msgType, String N1, String N2, String N3, String N4, String N5, String N6, String N7, String N8) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		args.addElement(N4);
		args.addElement(N5);
		args.addElement(N6);
		args.addElement(N7);
		args.addElement(N8);
		return generateAndLogMessage(transactionLogWriter, msgCode, msgType, args);			
	}

	private static String generateAndLogMessage(PrintWriter transactionLogWriter, int msgCode, int msgType, Vector args) {
		// The message text is built once and reused for all three outputs, so the connector log,
		// trace and transaction log always show the same text.
		String msg = generateMessage(msgCode, msgType, args);
		// Written to the connector log first, then traced; both happen even when no transaction
		// log writer is given.
		CWConnectorUtil.logMsg(msg);				// log the message into log file	
		// msgType doubles as the trace level here, e.g. an ERROR message is traced at
		// TRACE_LEVEL_3.
		trace(msgType, msg);						// trace the message into trace file
		// A null writer only skips the per-transaction log line; the message is still generated,
		// logged and returned.
		if (transactionLogWriter != null) {
			// A new formatter is made on each call, because SimpleDateFormat instances are not
			// thread-safe and this static method may be called from several handlers. The pattern
			// ends in milliseconds after a colon rather than a dot.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss:SSS");
			String currentTime = formatter.format(new Date());
			// Each transaction log line is the timestamp, a single space, then the message text.
			transactionLogWriter.println(currentTime + " " + msg);
		}
		return msg;
	}
	

	/* generate and log an exception with the specified format arguments. 
	 */
	static CWConnectorExceptionObject generateAndLogException(PrintWriter transactionLogWriter, int status, int msgCode, int msgType) {
		// Exception overloads take up to seven strings; a caller needing eight must use
		// generateAndLogMessage and build the exception itself.
		return generateAndLogException(transactionLogWriter, status, msgCode, msgType, new Vector() );
	}
	static CWConnectorExceptionObject generateAndLogException(PrintWriter transactionLogWriter, int status, int msgCode, int msgType, String N1) {
		Vector args = new Vector();
		args.addElement(N1);
		return generateAndLogException(transactionLogWriter, status, msgCode, msgType, args);
	}
	static CWConnectorExceptionObject generateAndLogException(PrintWriter transactionLogWriter, int status, int msgCode, int msgType, String N1, String N2) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		return generateAndLogException(transactionLogWriter, status, msgCode, msgType, args);	
	}
	static CWConnectorExceptionObject generateAndLogException(PrintWriter transactionLogWriter, int status, int msgCode, int msgType, String N1, String N2, String N3) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		return generateAndLogException(transactionLogWriter, status, msgCode, msgType, args);			
	}
	static CWConnectorExceptionObject generateAndLogException(PrintWriter transactionLogWriter, int status, int msgCode, int msgType, String N1, String N2, String N3, String N4) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		args.addElement(N4);
		return generateAndLogException(transactionLogWriter, status, msgCode, msgType, args);			
	}
	static CWConnectorExceptionObject generateAndLogException(PrintWriter transactionLogWriter, int status, int msgCode, int msgType, String N1, String N2, String N3, String N4, String N5) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		args.addElement(N4);
		args.addElement(N5);
		return generateAndLogException(transactionLogWriter, status, msgCode, msgType, args);			
	}
	static CWConnectorExceptionObject generateAndLogException(PrintWriter transactionLogWriter, int status, int msgCode, int msgType, String N1, String N2, String N3, String N4, String N5, String N6) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		args.addElement(N4);
		args.addElement(N5);
		args.addElement(N6);
		return generateAndLogException(transactionLogWriter, status, msgCode, msgType, args);			
	}
	static CWConnectorExceptionObject generateAndLogException(PrintWriter transactionLogWriter, int status, int msgCode, int msgType, String N1, String N2, String N3, String N4, String N5, String N6, String N7) {
		Vector args = new Vector();
		args.addElement(N1);
		args.addElement(N2);
		args.addElement(N3);
		args.addElement(N4);
		args.addElement(N5);
		args.addElement(N6);
		args.addElement(N7);
		return generateAndLogException(transactionLogWriter, status, msgCode, msgType, args);			
	}
	

	private static CWConnectorExceptionObject generateAndLogException(PrintWriter transactionLogWriter, int status, int msgCode, int msgType, Vector args) {
		// The message is logged before the exception object exists, so the log entry is written
		// whether or not the caller goes on to throw the result.
		String msg = generateAndLogMessage(transactionLogWriter, msgCode, msgType, args);
		CWConnectorExceptionObject exception = new CWConnectorExceptionObject();
		// The object only carries the message and status; the caller wraps it in the specific
		// connector exception it throws, and chooses the status, for example -1.
		exception.setMsg(msg);
		exception.setStatus(status);
		return exception;
	}
	
	/*
	 * Returns the stack trace of the given throwable as a string
	 */
    public static String stackTraceToString(Throwable e)
    {
        // The stack trace is collected in memory so it can be passed as a message argument or
        // written to a log line instead of going to standard error.
        CharArrayWriter cw = new CharArrayWriter();
        PrintWriter pw = new PrintWriter(cw);
        // printStackTrace writes the full trace, including any cause chain, into the character
        // buffer.
        e.printStackTrace(pw);
        // Closing the PrintWriter flushes it, so the buffer holds the whole trace before toString
        // reads it.
        pw.close();
        return cw.toString();
    }   
    
}
