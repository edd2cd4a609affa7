/*
 * Reports the EventStatus of a translation download, fixed at construction.
 */
package com.ec.rpc.event;

public class TranslationDownloadEvent {

	EventStatus status;
	
	public TranslationDownloadEvent(EventStatus status) {
		this.status = status;
	}
	
	public EventStatus getStatus() {
		return status;
	}
}
