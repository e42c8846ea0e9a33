/*
 * Builds a dialog with a title, a caller-supplied content view, and a row of two equal-width
 * buttons. Clicks never dismiss the dialog. Each click calls the listener, so setClicklistener
 * must be called before the dialog is shown, and the listener must call dismiss itself.
 */
package net.nordetec.nail.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 自定义对话框: a title, the given content and two buttons whose clicks go to the listener,
 * which decides when to dismiss.
 */
public class DialogUtil extends Dialog {

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	/**
	 * This field is null until setClicklistener is called, and both buttons read it when clicked.
	 */
	private ClickListenerInterface clickListener;

	public DialogUtil(Context context, View content, String title, String confirm, String cancel) {
		super(context);
		setTitle(title);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The content view is added directly, so it must not already have a parent; addView throws
		// if it does.
		layout.addView(content);
		LinearLayout buttons = new LinearLayout(context);
		Button ok = new Button(context);
		ok.setText(confirm);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.doConfirm();
			}
		});
		Button no = new Button(context);
		no.setText(cancel);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.doCancel();
			}
		});
		// Width 0 with weight 1 on both buttons makes them split the row equally.
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(no, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		setContentView(layout);
	}

	public void setClicklistener(ClickListenerInterface clickListener) {
		this.clickListener = clickListener;
	}
}
