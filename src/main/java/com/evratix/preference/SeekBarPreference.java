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

import app.common.ResId;
import app.common.ResInteger;
import app.common.ResLayout;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

  public SeekBar seekBar;
  public TextView valueText;

  public String valueFormat;
  public int currentValue = 0;
  public int defaultValue;
  public int minValue;
  public int maxValue;

  public void updateSeekBar() {
    seekBar.setMax(maxValue - minValue);
    seekBar.setProgress(currentValue - minValue);
  }

  public View createDialogView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View dialogView = inflater.inflate(ResLayout.fusion__seek_bar_preference,
        null, false);

    valueText = (TextView) dialogView.findViewById(ResId.fusion__value);
    seekBar = (SeekBar) dialogView.findViewById(ResId.fusion__seek_bar);

    if (G()) {
      currentValue = a(defaultValue);
    }

    String valueTextString = (valueFormat != null) ?
        String.format(valueFormat, currentValue) : String.valueOf(currentValue);

    valueText.setText(valueTextString);

    // The seek bar progress is the value shifted by the minimum
    seekBar.setMax(maxValue - minValue);
    seekBar.setProgress(currentValue - minValue);

    seekBar.setOnSeekBarChangeListener(this);

    return dialogView;
  }

  @Override
  public void a(boolean restoreValue, Object defaultValue) {
    b(restoreValue ? a(currentValue) : (Integer) defaultValue);
  }

  public void commitProgress(boolean positiveResult) {
    if (positiveResult) {
      if (a(Integer.valueOf(seekBar.getProgress() + minValue))) {
        currentValue = seekBar.getProgress() + minValue;
        if (G()) {
          b(currentValue);
        }
      }
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
        ResInteger.preference_SeekBarPreference);
    valueFormat = a.getString(ResInteger.preference_SeekBarPreference_android_text);
    defaultValue = a.getInt(ResInteger.preference_SeekBarPreference_android_defaultValue, 0);
    minValue  = a.getInt(ResInteger.preference_SeekBarPreference_min, 0);
    maxValue  = a.getInt(ResInteger.preference_SeekBarPreference_android_max, 100);

    a.recycle();
    c(Integer.valueOf(defaultValue));
  }

  public static class SeekBarDialogFragment extends b.q.e {

    public SeekBarPreference preference = null;

    @Override
    public View b(Context context) {
      return preference.createDialogView(context);
    }

    @Override
    public void b(Bundle savedInstanceState) {
      super.b(savedInstanceState);
      //noinspection ConstantConditions
      preference = (SeekBarPreference) M0();
    }

    @Override
    public void b(View view) {
      preference.updateSeekBar();
    }

    @Override
    public void g(boolean positiveResult) {
      preference.commitProgress(positiveResult);
    }
  }
}
