/*
 * Dialog preference that picks an integer between minValue and maxValue with a seek bar. The
 * constructor reads the format, default, min and max from XML attributes. The nested dialog
 * fragment asks the preference to inflate its view, sync the bar and commit on close. Because the
 * bar's progress always starts at 0, it is stored as value minus minValue and converted back on
 * every read.
 */
package com.evratix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.DialogPreference;

import com.evratix.wol.R;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

  /**
   * Both views are assigned only in createDialogView, so updateSeekBar and the change callbacks
   * rely on the dialog view having been built first.
   */
  public SeekBar seekBar;
  public TextView valueText;

  /**
   * Format string applied to the value for display; when null, the plain number is shown.
   */
  public String valueFormat;
  /**
   * Last committed value. It changes only when the dialog closes positively and the change
   * listener accepts it.
   */
  public int currentValue = 0;
  public int defaultValue;
  public int minValue;
  public int maxValue;

  public void updateSeekBar() {
    // With min 10 and max 50, the bar spans 0..40, and a value of 25 sits at progress 15.
    seekBar.setMax(maxValue - minValue);
    seekBar.setProgress(currentValue - minValue);
  }

  public View createDialogView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View dialogView = inflater.inflate(R.layout.fusion__seek_bar_preference,
        null, false);

    valueText = (TextView) dialogView.findViewById(R.id.fusion__value);
    seekBar = (SeekBar) dialogView.findViewById(R.id.fusion__seek_bar);

    // When persistence is off, the bar starts from the in-memory currentValue instead.
    if (shouldPersist()) {
      currentValue = getPersistedInt(defaultValue);
    }

    // For example, a format of "%d ms" with value 250 shows "250 ms".
    String valueTextString = (valueFormat != null) ?
        String.format(valueFormat, currentValue) : String.valueOf(currentValue);

    valueText.setText(valueTextString);

    // The seek bar progress is the value shifted by the minimum
    seekBar.setMax(maxValue - minValue);
    seekBar.setProgress(currentValue - minValue);

    // Registers this preference so the label follows the bar while it is dragged.
    seekBar.setOnSeekBarChangeListener(this);

    return dialogView;
  }

  @Override
  public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    // On restore, reads the stored int, falling back to currentValue. Otherwise it stores the XML
    // default, which the constructor set as an Integer.
    persistInt(restoreValue ? getPersistedInt(currentValue) : (Integer) defaultValue);
  }

  public void commitProgress(boolean positiveResult) {
    if (positiveResult) {
      // The change listener can veto the new value; a rejected value leaves currentValue and
      // storage untouched. With min 10 and progress 5, the proposed value is 15.
      if (callChangeListener(Integer.valueOf(seekBar.getProgress() + minValue))) {
        currentValue = seekBar.getProgress() + minValue;
        if (shouldPersist()) {
          persistInt(currentValue);
        }
      }
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only the label changes while dragging; nothing is stored until the dialog is confirmed.
    String valueTextString = (valueFormat != null) ?
        String.format(valueFormat, progress + minValue) : String.valueOf(progress + minValue);
    valueText.setText(valueTextString);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {}

  public SeekBarPreference(Context context) {
    this(context, null, 0);
  }

  public SeekBarPreference(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);
    final TypedArray a = context.obtainStyledAttributes(attrs,
        R.styleable.preference_SeekBarPreference);
    valueFormat = a.getString(R.styleable.preference_SeekBarPreference_android_text);
    // Missing attributes fall back to a default of 0, a min of 0 and a max of 100.
    defaultValue = a.getInt(R.styleable.preference_SeekBarPreference_android_defaultValue, 0);
    minValue  = a.getInt(R.styleable.preference_SeekBarPreference_min, 0);
    maxValue  = a.getInt(R.styleable.preference_SeekBarPreference_android_max, 100);

    a.recycle();
    // Registers the XML default so onSetInitialValue receives it when nothing is stored yet.
    setDefaultValue(Integer.valueOf(defaultValue));
  }

  /**
   * Dialog fragment that hands view creation, binding and closing to the SeekBarPreference it was
   * opened for.
   */
  public static class SeekBarDialogFragment extends androidx.preference.PreferenceDialogFragmentCompat {

    public SeekBarPreference preference = null;

    @Override
    public View onCreateDialogView(Context context) {
      // `preference` is assigned in onCreate, which runs before the dialog view is requested.
      return preference.createDialogView(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      //noinspection ConstantConditions
      preference = (SeekBarPreference) getPreference();
    }

    @Override
    public void onBindDialogView(View view) {
      // Runs after onCreateDialogView, so the bar already exists when it is re-synced.
      preference.updateSeekBar();
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
      // A positive close commits the bar position; cancelling discards it.
      preference.commitProgress(positiveResult);
    }
  }
}
