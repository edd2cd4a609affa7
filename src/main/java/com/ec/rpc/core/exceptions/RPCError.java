package com.ec.rpc.core.exceptions;

import com.ec.rpc.core.net.http.Network;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Turns a failure into the failed {@link Network.HttpResponse} that callbacks and jobs report,
 * and tells which failures are worth another try.
 */
public final class RPCError {

	private RPCError() {
	}

	/**
	 * An {@link RPCException} keeps its own code; a missing host or refused connection means no
	 * network; a timeout is {@link ERRORCODE#TIMEOUT}; a missing file or another I/O failure is
	 * {@link ERRORCODE#NO_RESPONSE}; anything else, null included, is
	 * {@link ERRORCODE#DEFAULT_ERROR}.
	 */
	public static Network.HttpResponse getHttpResponseByException(Throwable throwable) {
		return new Network.HttpResponse(getErrorCode(throwable));
	}

	private static int getErrorCode(Throwable throwable) {
		if (throwable == null) {
			return ERRORCODE.DEFAULT_ERROR.getCode();
		}
		if (throwable instanceof RPCException) {
			return ((RPCException) throwable).getErrorCode();
		}
		if (throwable instanceof RPCFileCorruptedException) {
			return ((RPCFileCorruptedException) throwable).getErrorCode();
		}
		if (throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
			return ERRORCODE.NO_NETWORK.getCode();
		}
		if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectTimeoutException) {
			return ERRORCODE.TIMEOUT.getCode();
		}
		if (throwable instanceof MalformedURLException || throwable instanceof JSONException) {
			return ERRORCODE.DEFAULT_ERROR.getCode();
		}
		if (throwable instanceof FileNotFoundException || throwable instanceof IOException) {
			return ERRORCODE.NO_RESPONSE.getCode();
		}
		if (throwable.getCause() != null && throwable.getCause() != throwable) {
			return getErrorCode(throwable.getCause());
		}
		return ERRORCODE.DEFAULT_ERROR.getCode();
	}

	/**
	 * Timeouts, lost connections and server errors (5xx) may pass on another try; client errors,
	 * "not modified" and the framework's own failures won't.
	 */
	public static boolean canRetry(int errorCode) {
		return errorCode == ERRORCODE.TIMEOUT.getCode()
				|| errorCode == ERRORCODE.NO_RESPONSE.getCode()
				|| errorCode == ERRORCODE.NO_NETWORK.getCode()
				|| (errorCode >= 500 && errorCode < 600);
	}
}
