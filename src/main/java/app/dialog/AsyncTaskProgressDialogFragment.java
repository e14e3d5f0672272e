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

import b.k.a.j;
import b.k.a.r;
import b.t.y;

import app.ResId;
import app.ResInteger;
import app.ResLayout;
import app.ResString;

public class AsyncTaskProgressDialogFragment extends b.k.a.c_2 implements View.OnClickListener {

	public static class ProgressValues {
		public Boolean indeterminate;
		public Integer max;
		public CharSequence message;
		public Integer progress;
		public Integer secondaryProgress;
	}

	public static abstract class ProgressTask<Result> extends AsyncTask<Void, ProgressValues, Result> {

		public static void attach(final ProgressTask task, final AsyncTaskProgressDialogFragment dialog) {
			task.setDialog(dialog);
		}

		public AsyncTaskProgressDialogFragment dialog;
		public ProgressValues progressValues = new ProgressValues();

		public final void publishCurrentProgress() {
			super.publishProgress(progressValues);
		}

		@Override
		@SuppressWarnings("unchecked")
		public final synchronized void onProgressUpdate(final ProgressValues... values) {
			final ProgressValues progressValues = values[0];
			AsyncTaskProgressDialogFragment dialog = this.dialog;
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
			final AsyncTaskProgressDialogFragment dialog = this.dialog;
			if (dialog != null) {
				onProgressUpdate(progressValues);
				dialog.finished = true;
				if (dialog.o() == null) {
					return;
				}
				dialog.progressBar.setProgress(dialog.progressBar.getMax());
				dialog.progressBar.setIndeterminate(false);
				dialog.closeButton.setText(ResString.fusion__close);
				dialog.closeButton.setEnabled(true);
			}
		}

		public final synchronized void setDialog(final AsyncTaskProgressDialogFragment dialog) {
			this.dialog = dialog;
		}

	}

	public static class TaskFragment extends Fragment {

		public AsyncTaskProgressDialogFragment dialog = null;
		public ProgressTask<?> task = null;

		public TaskFragment() {
		}

		@Override
		@SuppressWarnings("unchecked")
		public void a(final Context context) {
			super.a(context);
			dialog = (AsyncTaskProgressDialogFragment) P();
			ProgressTask<?> task = this.task;
			if (task != null) {
				ProgressTask.attach(task, dialog);
				switch (task.getStatus()) {
					case PENDING:
						task.execute((Void) null);
						break;
				}
			}
		}

		@Override
		public void b(Bundle savedInstanceState) {
			super.b(savedInstanceState);
			// Keep this fragment (and its task) across configuration changes.
			B = true;
			j fragmentManager = s_2;
			if (fragmentManager != null) {
				fragmentManager.a(this);
			} else {
				C = true;
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public void j0() {
			F = true;
			ProgressTask<?> mTask = this.task;
			if (mTask != null) {
				ProgressTask.attach(mTask, null);
			}
		}

		@Override
		public void g0() {
			final AsyncTask task = this.task;
			if (task != null) {
				task.cancel(true);
			}
			super.g0();
		}

	}

	public Button closeButton;
	public TextView messageView;
	public ProgressBar progressBar;
	public TaskFragment taskFragment;
	public boolean finished;

	public AsyncTaskProgressDialogFragment() {
		messageView = null;
		progressBar = null;
		closeButton = null;
		taskFragment = null;
		finished = false;
	}

	@Override
	public void a(Context context) {
		super.a(context);
		taskFragment = (TaskFragment) s_2.a(TaskFragment.class.getName());
	}

	@Override
	public void j0() {
		super.j0();
		taskFragment = (TaskFragment) s_2.a(TaskFragment.class.getName());
		if (taskFragment != null) {
			taskFragment.a((Fragment) null, 0);
		}
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflater = LayoutInflater.from(o());
		View view = inflater.inflate(ResLayout.fusion__async_task_progress_fragment, container, false);
		messageView = (TextView) view.findViewById(ResId.fusion__message);
		progressBar = (ProgressBar) view.findViewById(ResId.fusion__progress_bar);
		closeButton = (Button) view.findViewById(ResId.fusion__close);

		Bundle bundle = g_2;
		String message = bundle.getString(Integer.toString(ResInteger.app_dialog_AsyncTaskProgressDialog_message));
		String title = bundle.getString(Integer.toString(ResInteger.app_dialog_AsyncTaskProgressDialog_android_title));

		Dialog dialog = f0;
		if (dialog != null) {
			dialog.setTitle(title);
		}
		messageView.setText(message);

		final boolean isCancelable = c0;
		closeButton.setText(ResString.fusion__cancel);
		closeButton.setEnabled(isCancelable);
		closeButton.setOnClickListener(this);

		if (savedInstanceState != null) {
			finished = savedInstanceState.getBoolean("finished", false);
			if (finished) {
				closeButton.setText(ResString.fusion__close);
				closeButton.setEnabled(true);
			}
			progressBar.setIndeterminate(savedInstanceState.getBoolean("indeterminate", false));
			progressBar.setMax(savedInstanceState.getInt("max", 10000));
			messageView.setText(savedInstanceState.getCharSequence("message"));
			progressBar.setProgress(savedInstanceState.getInt("progress", 0));
			progressBar.setSecondaryProgress(savedInstanceState.getInt("secondaryProgress", 0));
		}

		return view;
	}

	@Override
	public void d(Bundle outState) {
		super.d(outState);
		outState.putBoolean("finished", finished);
		outState.putBoolean("indeterminate", progressBar.isIndeterminate());
		outState.putInt("max", progressBar.getMax());
		outState.putCharSequence("message", messageView.getText());
		outState.putInt("progress", progressBar.getProgress());
		outState.putInt("secondaryProgress", progressBar.getSecondaryProgress());
	}

	@Override
	@SuppressWarnings("deprecation")
	public void a(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.a(context, attrs, savedInstanceState);
		Bundle arguments = y.a(context, attrs, ResInteger.app_dialog_AsyncTaskProgressDialog);
		k(arguments);
	}

	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		boolean shouldDismiss = false;
		if (id == ResId.fusion__close) {
			shouldDismiss = true;
			if (!finished) {
				taskFragment = (TaskFragment) s_2.a(TaskFragment.class.getName());
				if (taskFragment != null) {
					final AsyncTask task = taskFragment.task;
					if (task != null) {
						task.cancel(true);
					}
				}
			}
		}
		if (shouldDismiss) {
			a(false, false);
		}
	}

	public void startTask(ProgressTask<?> newTask) {
		j fragmentManager = s_2;

		taskFragment = (TaskFragment) fragmentManager.a(TaskFragment.class.getName());
		TaskFragment previousFragment = taskFragment;

		r fragmentTransaction;
		if (previousFragment == null) {
			taskFragment = new TaskFragment();
			taskFragment.task = newTask;
			taskFragment.a(this, 0);
			fragmentTransaction = new b.k.a.a_2(fragmentManager);
		} else {
			taskFragment = new TaskFragment();
			taskFragment.task = newTask;
			taskFragment.a(this, 0);
			fragmentTransaction = new b.k.a.a_2(fragmentManager);
			fragmentTransaction.c(previousFragment);
		}
		fragmentTransaction.a(taskFragment, TaskFragment.class.getName());
		fragmentTransaction.a();
	}

}
