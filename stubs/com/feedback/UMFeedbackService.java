// Stand-in for the feedback service: no network. Reply notifications are a no-op, and opening
// feedback shows a Toast saying it is not available here.
package com.feedback;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.d("feedback", "enableNewReplyNotification(" + type + ")");
	}

	public static void openUmengFeedbackSDK(Context context) {
		Toast.makeText(context, "Feedback is not available here", Toast.LENGTH_SHORT).show();
	}
}
