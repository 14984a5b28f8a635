// Stand-in for the feedback service's choice of how a new reply is announced.
package com.feedback;

public enum NotificationType {
	AlertDialog,
	Notification
}
