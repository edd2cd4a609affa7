package com.ec.rpc.event;

/**
 * Asks the activity in front to show a toast (duration: Toast.LENGTH_SHORT or LENGTH_LONG).
 */
public class ShowToastEvent {

	private final String message;
	private final int duration;

	public ShowToastEvent(String message, int duration) {
		this.message = message;
		this.duration = duration;
	}

	public String getMessage() {
		return message;
	}

	public int getDuration() {
		return duration;
	}
}
