package com.ec.zizera.exceptions;

import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.net.http.Network;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Maps a failure to the error code the framework reports, and tells which codes are worth a
 * retry.
 */
public final class ZError {

	private ZError() {
	}

	/**
	 * A ZException keeps its code. A failure to reach the host is NO_NETWORK when the device has
	 * no network, NO_RESPONSE otherwise; a timeout is NO_RESPONSE; anything else, and null, is
	 * DEFAULT_ERROR. The result holds only the error code.
	 */
	public static Network.HttpResponse getHttpResponseByException(Throwable throwable) {
		int code;
		if (throwable == null) {
			code = ERRORCODE.DEFAULT_ERROR.getCode();
		} else if (throwable instanceof ZException) {
			code = ((ZException) throwable).getCode();
		} else if (throwable instanceof UnknownHostException || throwable instanceof ConnectException
				|| throwable instanceof NoRouteToHostException) {
			code = NetworkManager.isNetworkAvailable() ? ERRORCODE.NO_RESPONSE.getCode()
					: ERRORCODE.NO_NETWORK.getCode();
		} else if (throwable instanceof ConnectTimeoutException || throwable instanceof InterruptedIOException
				|| throwable instanceof SocketException) {
			code = ERRORCODE.NO_RESPONSE.getCode();
		} else {
			code = ERRORCODE.DEFAULT_ERROR.getCode();
		}
		return new Network.HttpResponse(code);
	}

	/**
	 * A request is run again only when the server did not answer (NO_RESPONSE) or answered with a
	 * server error (5xx). No network, client errors, 304 and local failures are final.
	 */
	public static boolean canRetry(int code) {
		return code == ERRORCODE.NO_RESPONSE.getCode() || (code >= 500 && code < 600);
	}
}
