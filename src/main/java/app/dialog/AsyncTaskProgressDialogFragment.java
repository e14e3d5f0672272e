/*
 * Runs a background ProgressTask while a dialog shows its progress, and keeps the task alive
 * across configuration changes. startTask puts the task in a retained, headless TaskFragment whose
 * target is this dialog. When that fragment attaches, it hands the dialog to the task and starts
 * the task if it is still pending. The task publishes ProgressValues, and their non-null fields
 * are applied to the dialog's bar and message on the main thread. onPostExecute marks the dialog
 * finished and turns Cancel into Close. The dialog saves its bar and message state, and a task
 * that ended while the dialog was detached is replayed when the view is rebuilt.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.Utils;

import com.evratix.wol.R;

public class AsyncTaskProgressDialogFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

	/**
	 * Holds one progress update; a field left null leaves that property of the dialog unchanged.
	 */
	public static class ProgressValues {
		public Boolean indeterminate;
		public Integer max;
		public CharSequence message;
		public Integer progress;
		public Integer secondaryProgress;
	}

	/**
	 * Subclasses fill progressValues in doInBackground and call publishCurrentProgress.
	 * TaskFragment sets or clears dialog as it attaches and detaches, and setDialog and
	 * onProgressUpdate synchronize on the task.
	 */
	public static abstract class ProgressTask<Result> extends AsyncTask<Void, ProgressValues, Result> {

		/**
		 * Static helper used by TaskFragment; passing null detaches the task from any dialog.
		 */
		public static void attach(final ProgressTask task, final AsyncTaskProgressDialogFragment dialog) {
			task.setDialog(dialog);
		}

		public AsyncTaskProgressDialogFragment dialog;
		/**
		 * Filled between publishes. Whatever is still set when the task ends is applied by
		 * onPostExecute.
		 */
		public ProgressValues progressValues = new ProgressValues();

		public final void publishCurrentProgress() {
			super.publishProgress(progressValues);
			// The published values go to the main thread: later ones are set on a new object.
			progressValues = new ProgressValues();
		}

		@Override
		@SuppressWarnings("unchecked")
		public final synchronized void onProgressUpdate(final ProgressValues... values) {
			// Only the first element is read; publishCurrentProgress passes a single object.
			final ProgressValues progressValues = values[0];
			AsyncTaskProgressDialogFragment dialog = this.dialog;
			// With no dialog attached, the update is dropped and its fields stay set.
			if (dialog != null) {
				final Boolean indeterminate = progressValues.indeterminate;
				if (indeterminate != null) {
					dialog.progressBar.setIndeterminate(indeterminate);
				}
				final Integer max = progressValues.max;
				if (max != null) {
					dialog.progressBar.setMax(max);
				}
				final CharSequence message = progressValues.message;
				if (message != null) {
					dialog.messageView.setText(message);
				}
				final Integer progress = progressValues.progress;
				if (progress != null) {
					dialog.progressBar.setProgress(progress);
				}

				final Integer secondaryProgress = progressValues.secondaryProgress;
				if (secondaryProgress != null) {
					dialog.progressBar.setSecondaryProgress(secondaryProgress);
				}

				// Applied fields are reset to null, so applying the same object again changes
				// nothing.
				progressValues.indeterminate = null;
				progressValues.max = null;
				progressValues.message = null;
				progressValues.progress = null;
				progressValues.secondaryProgress = null;
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onPostExecute(Result result) {
			// First flushes values set since the last publish. Then it marks the dialog finished
			// even when it has no activity, so the flag is saved and restored. The result is not
			// used, which lets the dialog replay this method with null.
			final AsyncTaskProgressDialogFragment dialog = this.dialog;
			if (dialog != null) {
				onProgressUpdate(progressValues);
				dialog.finished = true;
				if (dialog.getActivity() == null) {
					return;
				}
				// Fills the bar to its max (for example, max 10000 gives progress 10000) and swaps
				// Cancel for an enabled Close.
				dialog.progressBar.setProgress(dialog.progressBar.getMax());
				dialog.progressBar.setIndeterminate(false);
				dialog.closeButton.setText(R.string.fusion__close);
				dialog.closeButton.setEnabled(true);
			}
		}

		public final synchronized void setDialog(final AsyncTaskProgressDialogFragment dialog) {
			this.dialog = dialog;
		}

	}

	/**
	 * Headless, retained fragment that owns the task; its target fragment is the dialog that
	 * should receive progress.
	 */
	public static class TaskFragment extends Fragment {

		public AsyncTaskProgressDialogFragment dialog = null;
		public ProgressTask<?> task = null;

		public TaskFragment() {
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onAttach(final Context context) {
			super.onAttach(context);
			// The target is read again on every attach, so the task is pointed at the currently
			// targeted dialog, or at null when the target was cleared.
			dialog = (AsyncTaskProgressDialogFragment) getTargetFragment();
			ProgressTask<?> task = this.task;
			if (task != null) {
				ProgressTask.attach(task, dialog);
				// Only a PENDING task is started, because an AsyncTask may execute only once;
				// reattaching a running or finished task leaves it alone.
				switch (task.getStatus()) {
					case PENDING:
						task.execute((Void) null);
						break;
				}
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keep this fragment (and its task) across configuration changes.
			setRetainInstance(true);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onDetach() {
			// Clearing the task's dialog stops updates from reaching views that are being torn
			// down.
			super.onDetach();
			ProgressTask<?> mTask = this.task;
			if (mTask != null) {
				ProgressTask.attach(mTask, null);
			}
		}

		@Override
		public void onDestroy() {
			// Because the fragment is retained, this runs on real destruction, such as removal by
			// startTask or the activity finishing, and it interrupts the task.
			final AsyncTask task = this.task;
			if (task != null) {
				task.cancel(true);
			}
			super.onDestroy();
		}

	}

	public Button closeButton;
	public TextView messageView;
	public ProgressBar progressBar;
	public TaskFragment taskFragment;
	/**
	 * Set by ProgressTask.onPostExecute and saved across recreation; it decides whether the button
	 * cancels the task or only closes.
	 */
	public boolean finished;

	public AsyncTaskProgressDialogFragment() {
		messageView = null;
		progressBar = null;
		closeButton = null;
		taskFragment = null;
		finished = false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Looks up the retained task fragment by its class-name tag, the same tag startTask uses.
		taskFragment = (TaskFragment) getFragmentManager().findFragmentByTag(TaskFragment.class.getName());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		taskFragment = (TaskFragment) getFragmentManager().findFragmentByTag(TaskFragment.class.getName());
		if (taskFragment != null) {
			// Clearing the target keeps a later TaskFragment attach from handing this detached
			// dialog to the task.
			taskFragment.setTargetFragment(null, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.fusion__async_task_progress_fragment, container, false);
		messageView = (TextView) view.findViewById(R.id.fusion__message);
		progressBar = (ProgressBar) view.findViewById(R.id.fusion__progress_bar);
		closeButton = (Button) view.findViewById(R.id.fusion__close);

		Bundle bundle = getArguments();
		String message = bundle.getString(Integer.toString(R.styleable.app_dialog_AsyncTaskProgressDialog_message));
		String title = bundle.getString(Integer.toString(R.styleable.app_dialog_AsyncTaskProgressDialog_android_title));

		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setTitle(title);
		}
		messageView.setText(message);

		// The button starts as Cancel, enabled only when the dialog is cancelable.
		final boolean isCancelable = isCancelable();
		closeButton.setText(R.string.fusion__cancel);
		closeButton.setEnabled(isCancelable);
		closeButton.setOnClickListener(this);

		// Restores what onSaveInstanceState wrote, using the given defaults for any missing key.
		if (savedInstanceState != null) {
			finished = savedInstanceState.getBoolean("finished", false);
			if (finished) {
				closeButton.setText(R.string.fusion__close);
				closeButton.setEnabled(true);
			}
			progressBar.setIndeterminate(savedInstanceState.getBoolean("indeterminate", false));
			progressBar.setMax(savedInstanceState.getInt("max", 10000));
			messageView.setText(savedInstanceState.getCharSequence("message"));
			progressBar.setProgress(savedInstanceState.getInt("progress", 0));
			progressBar.setSecondaryProgress(savedInstanceState.getInt("secondaryProgress", 0));
		}

		// A task that ended while no dialog was attached shows its end now.
		if (!finished && taskFragment != null && taskFragment.task != null && taskFragment.task.dialog == this
				&& taskFragment.task.getStatus() == AsyncTask.Status.FINISHED) {
			// null is enough, since onPostExecute ignores its result.
			taskFragment.task.onPostExecute(null);
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("finished", finished);
		// State is read from the views, so this relies on onCreateView having bound them.
		outState.putBoolean("indeterminate", progressBar.isIndeterminate());
		outState.putInt("max", progressBar.getMax());
		outState.putCharSequence("message", messageView.getText());
		outState.putInt("progress", progressBar.getProgress());
		outState.putInt("secondaryProgress", progressBar.getSecondaryProgress());
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(context, attrs, savedInstanceState);
		Bundle arguments = Utils.getAttributes(context, attrs, R.styleable.app_dialog_AsyncTaskProgressDialog);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		boolean shouldDismiss = false;
		// Before the task finishes, the button also cancels the task; in both cases the dialog is
		// dismissed.
		if (id == R.id.fusion__close) {
			shouldDismiss = true;
			if (!finished) {
				taskFragment = (TaskFragment) getFragmentManager().findFragmentByTag(TaskFragment.class.getName());
				if (taskFragment != null) {
					final AsyncTask task = taskFragment.task;
					if (task != null) {
						task.cancel(true);
					}
				}
			}
		}
		if (shouldDismiss) {
			dismiss();
		}
	}

	/**
	 * Needs this fragment to be attached to a FragmentManager. Any earlier TaskFragment is removed
	 * in the same transaction, which destroys it and cancels its task. The new one is added under
	 * the class-name tag, and its onAttach then connects and executes newTask.
	 */
	public void startTask(ProgressTask<?> newTask) {
		FragmentManager fragmentManager = getFragmentManager();

		taskFragment = (TaskFragment) fragmentManager.findFragmentByTag(TaskFragment.class.getName());
		TaskFragment previousFragment = taskFragment;

		FragmentTransaction fragmentTransaction;
		if (previousFragment == null) {
			taskFragment = new TaskFragment();
			taskFragment.task = newTask;
			taskFragment.setTargetFragment(this, 0);
			fragmentTransaction = fragmentManager.beginTransaction();
		} else {
			taskFragment = new TaskFragment();
			taskFragment.task = newTask;
			taskFragment.setTargetFragment(this, 0);
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(previousFragment);
		}
		fragmentTransaction.add(taskFragment, TaskFragment.class.getName());
		fragmentTransaction.commit();
	}

}
