// Stand-in for the Facebook SDK 3.x session states (sign-in service; 4.x has no sessions): the states a stand-in Session passes through.
package com.facebook;

public enum SessionState {
	CREATED(Category.CREATED),
	OPENED(Category.OPENED),
	OPENED_TOKEN_UPDATED(Category.OPENED),
	CLOSED_LOGIN_FAILED(Category.CLOSED),
	CLOSED(Category.CLOSED);

	private enum Category {
		CREATED, OPENED, CLOSED
	}

	private final Category category;

	SessionState(Category category) {
		this.category = category;
	}

	public boolean isOpened() {
		return category == Category.OPENED;
	}

	public boolean isClosed() {
		return category == Category.CLOSED;
	}
}
