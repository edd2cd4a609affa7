package com.ec.rpc.core.exceptions;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The text shown for an error code. {@link #initializer()} reads the texts from the app's string
 * resources (so they follow the app's locale); until then the resource names stand in.
 */
public class RPCErrorMessages {

	private static final String UNKNOWN_ERROR = "RPC_UNKNOWN_ERROR";
	private static final String NO_NETWORK = "RPC_SERVICE_NOTCONNECTED_NET";
	private static final String OFFLINE = "RPC_APP_OFFLINE_MODE";

	private static final Map<String, String> messages = new HashMap<String, String>();

	private final Context context;

	public RPCErrorMessages(Context context) {
		this.context = context;
	}

	/**
	 * Loads the message of every resource name this class maps codes to.
	 */
	public void initializer() {
		for (String name : new String[] { UNKNOWN_ERROR, NO_NETWORK, OFFLINE }) {
			int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
			if (id != 0) {
				synchronized (messages) {
					messages.put(name, context.getString(id));
				}
			}
		}
	}

	public static String getByCode(int errorCode) {
		String name;
		if (errorCode == ERRORCODE.NO_NETWORK.getCode() || errorCode == ERRORCODE.NO_RESPONSE.getCode()
				|| errorCode == ERRORCODE.TIMEOUT.getCode()) {
			name = NO_NETWORK;
		} else {
			name = UNKNOWN_ERROR;
		}
		String message;
		synchronized (messages) {
			message = messages.get(name);
		}
		return message != null ? message : name;
	}
}
