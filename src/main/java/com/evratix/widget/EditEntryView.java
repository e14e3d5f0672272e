/*
 * Labelled text entry row: a title and an auto-complete value field inflated from one layout, with
 * an optional widget frame. Constructor attributes set the hint, input type, max length, title and
 * widget layout. Text edits and focus changes on the value field are forwarded to listeners as
 * coming from this view. Instance state is packed into a SavedState holding each child's state,
 * instead of being keyed by child ids.
 */
package com.evratix.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratix.wol.R;

import java.util.List;

public class EditEntryView extends LinearLayout implements TextWatcher, View.OnFocusChangeListener {

  /**
   * Both children are found in the constructor right after inflation, and every other method
   * assumes they are non-null.
   */
  public TextView titleView = null;
  public AutoCompleteTextView valueView = null;

  /**
   * Receives focus changes of the value field, reported with this view as the source.
   */
  public View.OnFocusChangeListener focusListener = null;
  /**
   * Called with the current string on each text change of the value field.
   */
  public EntryView.OnValueChangeListener valueChangeListener = null;

  /**
   * Resource id 0 means no icon.
   */
  public void showErrorResource(String errorMessage, int errorIconResId) {
    Drawable errorIcon;

    Resources resources = getContext().getResources();

    errorIcon = (errorIconResId != 0) ? resources.getDrawable(errorIconResId) : null;

    showErrorDrawable(errorMessage, errorIcon);
  }

  public void showErrorDrawable(String errorMessage, Drawable errorIcon) {
    if (errorIcon != null) {
      // TextView.setError with a Drawable needs bounds already set, so the intrinsic size is used.
      errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
    }

    // A null message clears the error.
    valueView.setError(errorMessage, errorIcon);
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // State not produced by this class goes straight to the superclass.
    if(!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }

    SavedState savedState = (SavedState) state;
    // The superclass must get back the state it saved, not the wrapper.
    super.onRestoreInstanceState(savedState.getSuperState());

    titleView.onRestoreInstanceState(savedState.titleState);
    valueView.onRestoreInstanceState(savedState.valueState);
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    SavedState savedState = new SavedState(superState);

    // Children are saved into the wrapper here, because the dispatch overrides below skip the
    // usual per-id saving.
    savedState.titleState = titleView.onSaveInstanceState();
    savedState.valueState = valueView.onSaveInstanceState();

    return savedState;
  }

  // The children's ids repeat in every entry, so their state is saved in this view's own state only.
  @Override
  protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    dispatchFreezeSelfOnly(container);
  }

  @Override
  protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    // Restore mirrors save: only this view's own entry is read, and onRestoreInstanceState hands
    // the stored child states back.
    dispatchThawSelfOnly(container);
  }

  public static class SavedState extends BaseSavedState {
    public Parcelable titleState;
    public Parcelable valueState;

    public SavedState(Parcelable superState) {
      super(superState);
    }

    /**
     * Fields are read back in the same order writeToParcel writes them: title, then value.
     */
    private SavedState(Parcel in) {
      super(in);
      titleState = in.readParcelable(SavedState.class.getClassLoader());
      valueState = in.readParcelable(SavedState.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      // The write order must match the read order in the Parcel constructor.
      out.writeParcelable(titleState, flags);
      out.writeParcelable(valueState, flags);
    }

    /**
     * The Parcelable machinery rebuilds SavedState from a Parcel through this creator.
     */
    public static final Parcelable.Creator<SavedState> CREATOR =
        new Parcelable.Creator<SavedState>() {
          public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
          }

          public SavedState[] newArray(int size) {
            return new SavedState[size];
          }
        };
  }

  public String getTitle() {
    return titleView.getText().toString();
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }

  public void setTitle(int resId) {
    titleView.setText(resId);
  }

  /**
   * Returns the field's current text, or "" when it is empty.
   */
  public String getStringValue() {
    return valueView.getText().toString();
  }

  public void setStringValue(String stringValue) {
    valueView.setText(stringValue);
  }

  /**
   * The value of this entry is simply the text.
   */
  public Object getValue() {
    return getStringValue();
  }

  public void setValue(Object object) {
    // A non-String argument fails this cast with ClassCastException.
    setStringValue((String) object);
  }

  public void setHint(String hint) {
    valueView.setHint(hint);
  }

  public void setInputType(int inputType) {
    valueView.setInputType(inputType);
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
    // Runs for programmatic setText calls as well as typing, so setStringValue also notifies the
    // listener.
    if (valueChangeListener != null) {
      valueChangeListener.onValueChanged(this, getValue());
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public void afterTextChanged(Editable s) {}

  @Override
  public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
    // The listener is stored, not registered on this view itself; it is reached through
    // onFocusChange, which the value field reports to.
    focusListener = listener;
  }

  public void setOnValueChangeListener(EntryView.OnValueChangeListener listener) {
    valueChangeListener = listener;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    // Only focus events from this view or its value field are passed on, and always with this view
    // as the source.
    if ((view == this) || (view == valueView)) {
      if (focusListener != null) {
        focusListener.onFocusChange(this, hasFocus);
      }
    }
  }

  public void setSelectAllOnFocus(boolean selectAllOnFocus) {
    valueView.setSelectAllOnFocus(selectAllOnFocus);
  }

  public void setError(String errorMessage) {
    int errorIconResId = 0;
    // A non-null message shows the error icon; null clears both the message and the icon.
    if (errorMessage != null) {
      errorIconResId = R.drawable.fusion__indicator_input_error;
    }
    showErrorResource(errorMessage, errorIconResId);
  }

  @Override
  public void setEnabled(boolean enabled) {
    titleView.setEnabled(enabled);
    valueView.setEnabled(enabled);
  }

  public void setWidgetLayoutResource(int layoutResId) {
    // The frame comes from the inflated layout, and it is emptied first so repeated calls replace
    // rather than stack widgets.
    ViewGroup widgetFrame = (ViewGroup)findViewById(android.R.id.widget_frame);
    widgetFrame.removeAllViews();

    if (layoutResId != 0) {
      LayoutInflater layoutInflater = LayoutInflater.from(getContext());
      // Inflation failures are printed and leave the frame empty rather than breaking
      // construction.
      try {
        layoutInflater.inflate(layoutResId, widgetFrame);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void setAutoCompleteValues(List<String> autoCompleteValues) {
    // Each call installs a new adapter, replacing any earlier suggestions.
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
        android.R.layout.simple_dropdown_item_1line, autoCompleteValues);
    valueView.setAdapter(adapter);
  }

  public EditEntryView(Context context) {
    this(context, null, 0);
  }

  public EditEntryView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EditEntryView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);
    // Disabling baseline alignment lets the children be measured without aligning their text
    // baselines.
    setBaselineAligned(false);
    setOrientation(HORIZONTAL);

    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.fusion__edit_entry_view, this);

    titleView = (TextView) findViewById(R.id.fusion__title);
    valueView = (AutoCompleteTextView) findViewById(R.id.fusion__value);

    // In the layout editor, attributes and listeners are skipped; only the inflated layout is
    // shown.
    if (isInEditMode()) {
      return;
    }

    // get custom attrs
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.widget_EditEntryView, 0, 0);
    String hint = a.getString(R.styleable.widget_EditEntryView_android_hint);
    int inputType = a.getInt(R.styleable.widget_EditEntryView_android_inputType, InputType.TYPE_CLASS_TEXT);
    // -1 marks an absent max length, and in that case no length filter is installed.
    int maxLength = a.getInt(R.styleable.widget_EditEntryView_android_maxLength, -1);
    String title = a.getString(R.styleable.widget_EditEntryView_android_title);
    int widgetLayoutResource = a.getResourceId(R.styleable.widget_EditEntryView_android_widgetLayout, 0);
    a.recycle();

    valueView.setHint(hint);
    valueView.setInputType(inputType);

    if (maxLength != -1) {
      valueView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions appear after the
    // first character.
    valueView.setThreshold(0);
    // These registrations are what feed onTextChanged and onFocusChange.
    valueView.addTextChangedListener(this);
    valueView.setOnFocusChangeListener(this);
    titleView.setText(title);
    // A widget layout id of 0 leaves the widget frame empty.
    setWidgetLayoutResource(widgetLayoutResource);
  }
}
