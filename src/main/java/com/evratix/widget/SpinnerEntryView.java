/*
 * Shows a title next to a Spinner whose items come from a SpinnerAdapter set by the caller, with
 * an optional widget slot filled from XML. The value is the spinner's selected item: setValue
 * selects the first adapter item equal to the given object. Each selection is passed to the
 * OnValueChangeListener through onTextChanged. Focus changes of the spinner are relayed to a
 * listener kept by the overridden setOnFocusChangeListener, with this view reported as the source.
 * Title and spinner states are saved and restored together in SpinnerEntryViewSavedState.
 */
package com.evratix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.evratix.wol.R;

public class SpinnerEntryView extends LinearLayout implements TextWatcher, View.OnFocusChangeListener
{
    /**
     * Bundles the title and spinner states with the super state; writeToParcel and the Parcel
     * constructor use the same order.
     */
    public static class SpinnerEntryViewSavedState extends BaseSavedState
    {
        public static final Parcelable.Creator<SpinnerEntryViewSavedState> CREATOR = new Parcelable.Creator<SpinnerEntryViewSavedState>()
        {
            public SpinnerEntryViewSavedState createFromParcel(Parcel source)
            {
                return new SpinnerEntryViewSavedState(source);
            }

            public SpinnerEntryViewSavedState[] newArray(int size)
            {
                return new SpinnerEntryViewSavedState[ size ];
            }
        };

        public Parcelable titleState;
        public Parcelable spinnerState;

        public SpinnerEntryViewSavedState(Parcelable superState)
        {
            super(superState);
        }

        public SpinnerEntryViewSavedState(Parcel source)
        {
            super(source);
            this.titleState = source.readParcelable(SpinnerEntryViewSavedState.class.getClassLoader());
            this.spinnerState = source.readParcelable(SpinnerEntryViewSavedState.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeParcelable(this.titleState, flags);
            out.writeParcelable(this.spinnerState, flags);
        }
    }

    public TextView titleView = null;
    public Spinner spinner = null;
    public SpinnerAdapter spinnerAdapter = null;
    public OnFocusChangeListener focusChangeListener = null;
    public EntryView.OnValueChangeListener valueChangeListener = null;

    public SpinnerEntryView(Context context)
    {
        this(context, null, 0);
    }

    public SpinnerEntryView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SpinnerEntryView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);

        this.setBaselineAligned(false);
        this.setOrientation(HORIZONTAL);

        LayoutInflater.from(this.getContext()).inflate(R.layout.fusion__spinner_entry_view, this);

        this.titleView = (TextView)this.findViewById(R.id.fusion__title);
        this.spinner = (Spinner)this.findViewById(R.id.fusion__value);

        if (this.isInEditMode())
            return;

        // Attributes are read through the widget_EditEntryView styleable; a missing widgetLayout
        // gives 0 and leaves the widget frame empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.widget_EditEntryView, 0, 0);
        String title = a.getString(R.styleable.widget_EditEntryView_android_title);
        int widgetLayoutResource = a.getResourceId(R.styleable.widget_EditEntryView_android_widgetLayout, 0);
        a.recycle();

        // Both listeners are registered after the edit-mode return, so the layout editor preview
        // gets neither.
        this.spinner.setOnFocusChangeListener(this);
        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Selection changes reuse onTextChanged, which ignores its arguments, to notify
                // the value listener.
                onTextChanged(null, 0, 0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        this.titleView.setText(title);
        this.setWidgetLayoutResource(widgetLayoutResource);
    }

    // region Busines

    public SpinnerAdapter getSpinnerAdapter()
    {
        return this.spinnerAdapter;
    }

    public String getTitle()
    {
        return this.titleView.getText().toString();
    }

    public Object getValue()
    {
        // Null when the spinner has no adapter or no item is selected.
        return this.spinner.getSelectedItem();
    }

    // endregion

    // region Actions

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // Only focus changes of this view or its spinner are relayed, and the listener always
        // receives this view, never the spinner.
        if ((view == this) || (view == this.spinner))
        {
            if (this.focusChangeListener != null)
                this.focusChangeListener.onFocusChange(this, hasFocus);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count)
    {
        // Fires on every call and reports the current selection; the text arguments are not used.
        if (this.valueChangeListener != null)
            this.valueChangeListener.onValueChanged(this, this.getValue());
    }

    // endregion

    // region Setters

    @Override
    public void setEnabled(boolean enabled)
    {
        // Title and spinner follow the flag, while this view's own enabled flag is left as it was.
        this.titleView.setEnabled(enabled);
        this.spinner.setEnabled(enabled);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener)
    {
        // Stores the listener instead of registering it on this view; onFocusChange calls it for
        // the spinner's focus changes.
        this.focusChangeListener = listener;
    }

    public void setOnValueChangeListener(EntryView.OnValueChangeListener listener)
    {
        this.valueChangeListener = listener;
    }

    public void setSpinnerAdapter(SpinnerAdapter adapter)
    {
        // Kept in a field because setValue searches it, so this must be called before setValue.
        this.spinnerAdapter = adapter;
        this.spinner.setAdapter(adapter);
    }

    public void setTitle(int id)
    {
        this.titleView.setText(id);
    }

    public void setTitle(String title)
    {
        this.titleView.setText(title);
    }

    public void setValue(Object value)
    {
        // The index stays -1 if no item equals value. Items are compared with equals in adapter
        // order and the first match wins: for items A, B, B and value B the index is 1.
        int selectionIndex = -1;

        for (int i = 0, count = this.spinnerAdapter.getCount(); i < count; ++i)
        {
            if (this.spinnerAdapter.getItem(i).equals(value))
            {
                selectionIndex = i;
                break;
            }
        }

        this.spinner.setSelection(selectionIndex);
    }

    // endregion

    // region View management

    public void setWidgetLayoutResource(int resource)
    {
        // Removing all children first makes each call replace the previous widget; resource 0
        // leaves the frame empty.
        ViewGroup group = (ViewGroup)this.findViewById(android.R.id.widget_frame);
        group.removeAllViews();

        if (resource != 0)
            LayoutInflater.from(this.getContext()).inflate(resource, group);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // State types not produced here go straight to the superclass.
        if (!(state instanceof SpinnerEntryViewSavedState))
        {
            super.onRestoreInstanceState(state);
            return;
        }

        SpinnerEntryViewSavedState savedState = (SpinnerEntryViewSavedState)state;

        // The superclass gets back only the state it saved; then the title and spinner get their
        // own.
        super.onRestoreInstanceState(savedState.getSuperState());

        this.titleView.onRestoreInstanceState(savedState.titleState);
        this.spinner.onRestoreInstanceState(savedState.spinnerState);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        // Wraps the superclass state so that onRestoreInstanceState can unwrap it.
        Parcelable superState = super.onSaveInstanceState();
        SpinnerEntryViewSavedState savedState = new SpinnerEntryViewSavedState(superState);

        savedState.titleState = this.titleView.onSaveInstanceState();
        savedState.spinnerState = this.spinner.onSaveInstanceState();

        return savedState;
    }

    // endregion
}
