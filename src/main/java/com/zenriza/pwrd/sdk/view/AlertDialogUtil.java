/*
 * Builds a two-button alert that cannot be cancelled and shows short toasts. The dialog's title
 * and button labels come from named string resources, and each button forwards to the caller's
 * AlertListener.
 */
package com.zenriza.pwrd.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zenriza.pwrd.sdk.util.ZenriZaPwrdResourceUtil;

public class AlertDialogUtil {
	public static void showAlert(final Context mContext, final String message, final AlertListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Back presses and outside taps cannot dismiss the dialog, so one of the two listener
		// methods always ends it, and listener must be non-null.
		builder.setCancelable(false);
		builder.setTitle(
				mContext.getResources().getString(ZenriZaPwrdResourceUtil.getStringId(mContext, "alert_title")));
		builder.setPositiveButton(mContext.getResources().getString(ZenriZaPwrdResourceUtil.getStringId(mContext, "alert_ok")),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						listener.onClickOKButton();
					}

				});
		builder.setNegativeButton(
				mContext.getResources().getString(ZenriZaPwrdResourceUtil.getStringId(mContext, "alert_cancel")),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						listener.onClickCancleButton();
					}

				});
		builder.setMessage(message);
		builder.show();
	}

	public interface AlertListener {
		void onClickOKButton();
		void onClickCancleButton();
	}

	public static void showToast(final Context context,String resString) {
		// resString is a resource name, not text: it is resolved to an id, and the int overload of
		// makeText loads the message from that id.
		Toast.makeText(context, ZenriZaPwrdResourceUtil.getStringId(context, resString), Toast.LENGTH_SHORT).show();
	}
	
}
