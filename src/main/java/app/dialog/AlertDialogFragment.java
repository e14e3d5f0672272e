/*
 * Provides a dialog with a message and up to three buttons, and acts itself as the DialogInterface
 * passed to button listeners. onInflate stores the XML attributes as arguments. onCreateView binds
 * the views, applies the title and message from those arguments and routes the three button clicks
 * to onClick. setButton and setMessageResource write to the bound views, so they need onCreateView
 * to have run first. A click on a known button calls its listener, if one is set, and then
 * dismisses the dialog.
 */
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

import app.Utils;

import com.evratix.wol.R;

public class AlertDialogFragment extends androidx.fragment.app.DialogFragment implements DialogInterface, View.OnClickListener {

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with the activity's context, not the inflater passed in.
		inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.fusion__alert_fragment, container, false);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		LinearLayout contentFrame = (LinearLayout) view.findViewById(R.id.fusion__content);
		messageView = (TextView) view.findViewById(R.id.fusion__message);
		positiveButton = (Button) view.findViewById(R.id.fusion__button_positive);
		neutralButton = (Button) view.findViewById(R.id.fusion__button_neutral);
		negativeButton = (Button) view.findViewById(R.id.fusion__button_negative);

		Bundle bundle = getArguments();
		// Each value is looked up under the string form of its styleable index. A missing icon
		// reads as 0 and missing strings read as null.
		int iconResourceId = bundle.getInt(Integer.toString(R.styleable.app_dialog_AlertDialog_android_icon));
		String title = bundle.getString(Integer.toString(R.styleable.app_dialog_AlertDialog_android_title));
		String message = bundle.getString(Integer.toString(R.styleable.app_dialog_AlertDialog_android_text));

		// Only a fragment shown as a dialog has a Dialog to title; an embedded fragment gets null
		// here.
		Dialog dialog = getDialog();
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

	/**
	 * The listener receives this fragment and the matching DialogInterface button constant. Clicks
	 * from any other view return early without dismissing.
	 */
	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		if (id == R.id.fusion__button_positive) {
			if (positiveListener != null) {
				positiveListener.onClick(this, BUTTON_POSITIVE);
			}
		} else if (id == R.id.fusion__button_neutral) {
			if (neutralListener != null) {
				neutralListener.onClick(this, BUTTON_NEUTRAL);
			}
		} else if (id == R.id.fusion__button_negative) {
			if (negativeListener != null) {
				negativeListener.onClick(this, BUTTON_NEGATIVE);
			}
		} else {
			return;
		}
		// The dialog is dismissed after the listener returns, whether or not a listener was set.
		dismiss();
	}

	/**
	 * which picks both the button and its listener slot by DialogInterface constant, and the new
	 * listener replaces the stored one.
	 */
	public void setButton(final int which, final int captionResourceId, final DialogInterface.OnClickListener listener) {
		// A non-zero caption id shows the button; zero gives GONE.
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
		String message = getResources().getString(messageResourceId);
		messageView.setText(message);
		// An empty message hides the view, so it takes no space in the layout.
		messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(context, attrs, savedInstanceState);
		// Turns the AlertDialog styleable attributes into the arguments Bundle that onCreateView
		// reads.
		Bundle arguments = Utils.getAttributes(context, attrs, R.styleable.app_dialog_AlertDialog);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
