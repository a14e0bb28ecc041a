/*
 * Shows a confirmation dialog with no title, whose message and two button labels are fixed in the
 * constructor and applied when the dialog is first created. Each button only forwards the tap to
 * the listener given through setClicklistener, which must be set before any tap. The dialog does
 * not dismiss itself; that is left to the listener.
 */
package com.cyberia.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyberia.saascustomer.R;

/**
 * 确认对话框：内容、确定、取消
 */
public class CustomDialog extends Dialog {

	private String content;
	private String confirmText;
	private String cancelText;
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	public CustomDialog(Context context, String content, String confirmText, String cancelText) {
		super(context);
		this.content = content;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window rejects feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		((TextView) findViewById(R.id.custom_dialog_content)).setText(content);
		Button confirmBtn = (Button) findViewById(R.id.custom_dialog_confirm);
		confirmBtn.setText(confirmText);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListenerInterface.doConfirm();
			}
		});
		Button cancelBtn = (Button) findViewById(R.id.custom_dialog_cancel);
		cancelBtn.setText(cancelText);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListenerInterface.doCancel();
			}
		});
	}

	/**
	 * Replaces any earlier listener; both buttons read this field at click time, so a later call
	 * still takes effect.
	 */
	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
}
