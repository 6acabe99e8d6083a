/*
 * Builds a themed Dialog through a Builder that holds a title, a message and up to three button
 * texts with their listeners. create() inflates R.layout.dialog with the yihu_dialog_style theme,
 * fills the title and message views, wires each button through bindButton and sets the layout as
 * the dialog's content.
 */
package com.torlelio.hospital.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlelio.hospital.R;

/**
 * The app's styled alert dialog, built like AlertDialog through its Builder: a title, a message
 * and up to three buttons. A button without text is hidden; every button closes the dialog and
 * then calls its listener, if any.
 */
public class YiHuDialog extends Dialog {

	public YiHuDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The setters return void, so calls cannot be chained; calling one again overwrites the text
	 * and listener stored before.
	 */
	public static class Builder {
		private Context context;
		private String title, message, positiveText, secondText, negativeText;
		private DialogInterface.OnClickListener positiveListener, secondListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setPositiveButton(String text, DialogInterface.OnClickListener l) {
			positiveText = text;
			positiveListener = l;
		}

		public void setSecondButton(String text, DialogInterface.OnClickListener l) {
			secondText = text;
			secondListener = l;
		}

		public void setNegativeButton(String text, DialogInterface.OnClickListener l) {
			negativeText = text;
			negativeListener = l;
		}

		/**
		 * Each call inflates a fresh layout into a new dialog, so one Builder can create several
		 * dialogs with the same texts and listeners.
		 */
		public YiHuDialog create() {
			YiHuDialog dialog = new YiHuDialog(context, R.style.yihu_dialog_style);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			// The middle button reports BUTTON_NEUTRAL, so one listener shared by several buttons
			// can tell them apart by which.
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.secondButton), secondText, secondListener,
					DialogInterface.BUTTON_NEUTRAL);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void bindButton(final YiHuDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener l, final int which) {
			// Only null hides the button; an empty string still shows a button with no text.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is already dismissed when the listener receives it along with
					// which.
					dialog.dismiss();
					if (l != null) {
						l.onClick(dialog, which);
					}
				}
			});
		}
	}
}
