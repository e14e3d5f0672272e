/*
 * Shows a titled row whose value is plain text, inflating its children from a layout and filling
 * the title and an optional widget slot from XML attributes. Callers read and write the value
 * through getValue and setValue, and setValue reports each change to the single registered
 * OnValueChangeListener. Errors appear on the value TextView together with an icon. Across save
 * and restore, the title and value children keep their own states, packed into EntryViewSavedState
 * alongside the LinearLayout state.
 */
package com.evratix.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratix.wol.R;

public class EntryView extends LinearLayout
{
    /**
     * Callback shared with the sibling entry views; here value is the object handed to setValue,
     * not its text.
     */
    public static interface OnValueChangeListener
    {
        public void onValueChanged(View view, Object value);
    }

    /**
     * Carries the saved states of the title and value TextViews next to the LinearLayout's super
     * state.
     */
    public static class EntryViewSavedState extends BaseSavedState
    {
        public static final Parcelable.Creator<EntryViewSavedState> CREATOR = new Parcelable.Creator<EntryViewSavedState>()
        {
            public EntryViewSavedState createFromParcel(Parcel source)
            {
                return new EntryViewSavedState(source);
            }

            public EntryViewSavedState[] newArray(int size)
            {
                return new EntryViewSavedState[ size ];
            }
        };

        public Parcelable titleState;
        public Parcelable valueState;

        public EntryViewSavedState(Parcelable superState)
        {
            super(superState);
        }

        /**
         * Fields are read in the same order writeToParcel writes them, after the super state;
         * changing one order without the other would misread the parcel.
         */
        public EntryViewSavedState(Parcel source)
        {
            super(source);
            this.titleState = source.readParcelable(EntryViewSavedState.class.getClassLoader());
            this.valueState = source.readParcelable(EntryViewSavedState.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeParcelable(this.titleState, flags);
            out.writeParcelable(this.valueState, flags);
        }
    }

    public TextView titleView = null;
    public TextView valueView = null;
    public OnValueChangeListener valueChangeListener = null;

    public EntryView(Context context)
    {
        this(context, null, 0);
    }

    public EntryView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EntryView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);

        this.setBaselineAligned(false);
        this.setOrientation(HORIZONTAL);

        // Inflates the row's children into this view; the lookups below and
        // setWidgetLayoutResource rely on the layout holding the fusion__title and fusion__value
        // ids and a group with android's widget_frame id.
        LayoutInflater.from(this.getContext()).inflate(R.layout.fusion__entry_view, this);

        this.titleView = (TextView)this.findViewById(R.id.fusion__title);
        this.valueView = (TextView)this.findViewById(R.id.fusion__value);

        // In the layout editor, attribute reading and widget inflation are skipped, so the title
        // keeps whatever the layout gives it.
        if (this.isInEditMode())
            return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.widget_EntryView, 0, 0);
        String title = a.getString(R.styleable.widget_EntryView_android_title);
        // This is 0 when the attribute is absent, and setWidgetLayoutResource then only empties
        // the widget frame.
        int widgetLayoutResource = a.getResourceId(R.styleable.widget_EntryView_android_widgetLayout, 0);
        a.recycle();

        this.titleView.setText(title);
        this.setWidgetLayoutResource(widgetLayoutResource);
    }

    /**
     * An id of 0 means no icon; any other id is loaded as a drawable and passed on to
     * showErrorDrawable.
     */
    public void showErrorResource(String message, int id)
    {
        Resources resources = this.getContext().getResources();

        Drawable drawable = (id == 0) ? null : resources.getDrawable(id);
        this.showErrorDrawable(message, drawable);
    }

    public void showErrorDrawable(String message, Drawable drawable)
    {
        // TextView.setError expects the drawable's bounds to be set already, so they are taken
        // from its intrinsic size.
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        this.valueView.setError(message, drawable);
    }

    public String getTitle()
    {
        return this.titleView.getText().toString();
    }

    /**
     * Always returns the value text as a String, whatever object was passed to setValue.
     */
    public Object getValue()
    {
        return this.valueView.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // These fields are null until the constructor has found the children, so the checks keep a
        // call made before that from failing.
        if (this.titleView != null)
            this.titleView.setEnabled(enabled);

        if (this.valueView != null)
            this.valueView.setEnabled(enabled);
    }

    public void setError(String value)
    {
        // A null message gives id 0, so no icon is loaded and TextView.setError clears any error
        // shown; a non-null message uses the error indicator drawable.
        int iconId = ((value != null) ? R.drawable.fusion__indicator_input_error : 0);
        this.showErrorResource(value, iconId);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener)
    {
        this.valueChangeListener = listener;
    }

    public void setTitle(int id)
    {
        this.titleView.setText(id);
    }

    public void setTitle(String value)
    {
        this.titleView.setText(value);
    }

    /**
     * The value must not be null, since toString is called on it; the listener receives the
     * original object, not its text.
     */
    public void setValue(Object value)
    {
        this.valueView.setText(value.toString());

        if (this.valueChangeListener != null)
            this.valueChangeListener.onValueChanged(this, value);
    }

    public void setWidgetLayoutResource(int resource)
    {
        // Emptying the frame first makes each call replace the previous widget instead of stacking
        // a new one; resource 0 leaves the frame empty.
        ViewGroup group = (ViewGroup)this.findViewById(android.R.id.widget_frame);
        group.removeAllViews();

        if (resource != 0)
            LayoutInflater.from(this.getContext()).inflate(resource, group);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // Any state that onSaveInstanceState here did not produce goes to the superclass
        // unchanged.
        if (!(state instanceof EntryViewSavedState))
        {
            super.onRestoreInstanceState(state);
            return;
        }

        EntryViewSavedState savedState = (EntryViewSavedState)state;

        // The superclass gets back only the state it produced; after that, each TextView gets its
        // own.
        super.onRestoreInstanceState(savedState.getSuperState());

        this.titleView.onRestoreInstanceState(savedState.titleState);
        this.valueView.onRestoreInstanceState(savedState.valueState);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        // The superclass state is wrapped so that onRestoreInstanceState can unwrap it again.
        Parcelable superState = super.onSaveInstanceState();
        EntryViewSavedState savedState = new EntryViewSavedState(superState);

        savedState.titleState = this.titleView.onSaveInstanceState();
        savedState.valueState = this.valueView.onSaveInstanceState();

        return savedState;
    }
}
