// Stand-in for the Facebook SDK 3.x session states (only those the stand-in uses).
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
