package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.t.y;

import app.ResId;
import app.ResInteger;
import app.ResLayout;

public class AlertDialogFragment extends b.k.a.c_2 implements DialogInterface, View.OnClickListener {

	public TextView messageView;
	public Button neutralButton;
	public DialogInterface.OnClickListener positiveListener;
	public Button negativeButton;
	public DialogInterface.OnClickListener negativeListener;
	public DialogInterface.OnClickListener neutralListener;
	public Button positiveButton;

	public AlertDialogFragment() {
		messageView = null;
		positiveButton = null;
		negativeButton = null;
		neutralButton = null;

		positiveListener = null;
		neutralListener = null;
		negativeListener = null;
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflater = LayoutInflater.from(o());
		View view = inflater.inflate(ResLayout.fusion__alert_fragment, container, false);
		TextView titleView = (TextView) view.findViewById(ResId.title);
		LinearLayout contentFrame = (LinearLayout) view.findViewById(ResId.fusion__content);
		messageView = (TextView) view.findViewById(ResId.fusion__message);
		positiveButton = (Button) view.findViewById(ResId.fusion__button_positive);
		neutralButton = (Button) view.findViewById(ResId.fusion__button_neutral);
		negativeButton = (Button) view.findViewById(ResId.fusion__button_negative);

		Bundle bundle = g_2;
		int iconResourceId = bundle.getInt(Integer.toString(ResInteger.app_dialog_AlertDialog_android_icon));
		String title = bundle.getString(Integer.toString(ResInteger.app_dialog_AlertDialog_android_title));
		String message = bundle.getString(Integer.toString(ResInteger.app_dialog_AlertDialog_android_text));

		Dialog dialog = f0;
		if (dialog != null) {
			dialog.setTitle(title);
		}
		messageView.setText(message);

		positiveButton.setOnClickListener(this);
		neutralButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void cancel() {
	}

	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		if (id == ResId.fusion__button_positive) {
			if (positiveListener != null) {
				positiveListener.onClick(this, BUTTON_POSITIVE);
			}
		} else if (id == ResId.fusion__button_neutral) {
			if (neutralListener != null) {
				neutralListener.onClick(this, BUTTON_NEUTRAL);
			}
		} else if (id == ResId.fusion__button_negative) {
			if (negativeListener != null) {
				negativeListener.onClick(this, BUTTON_NEGATIVE);
			}
		} else {
			return;
		}
		a(false, false);
	}

	public void setButton(final int which, final int captionResourceId, final DialogInterface.OnClickListener listener) {
		final boolean isVisible = captionResourceId != 0;
		Button button = null;
		switch (which) {
			case BUTTON_POSITIVE:
				button = positiveButton;
				positiveListener = listener;
				break;
			case BUTTON_NEUTRAL:
				button = neutralButton;
				neutralListener = listener;
				break;
			case BUTTON_NEGATIVE:
				button = negativeButton;
				negativeListener = listener;
				break;
		}
		button.setText(captionResourceId);
		button.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setMessageResource(int messageResourceId) {
		String message = J().getString(messageResourceId);
		messageView.setText(message);
		messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void a(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.a(context, attrs, savedInstanceState);
		Bundle arguments = y.a(context, attrs, ResInteger.app_dialog_AlertDialog);
		k(arguments);
	}

	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
	}

}
