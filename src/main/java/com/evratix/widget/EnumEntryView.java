/*
 * Lets the user pick one constant of an enum type from radio buttons built at run time, shown next
 * to a title. populate must run first: it adds one button per constant, with id ordinal + 1 and
 * the constant as its tag. getEnumValue, setEnumValue and state restore all rely on that id
 * mapping. Each change of the checked button is reported through the shared OnValueChangeListener.
 * The view takes focus and opens an input connection as a text editor does, and it saves only its
 * own state (title state and checked id) instead of letting its children save theirs.
 */
package com.evratix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.evratix.wol.R;
import app.input.SearchInputConnection;

public class EnumEntryView <E extends Enum<E>> extends LinearLayout implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Holds the title TextView's state and the group's checked id, which is -1 when nothing was
     * checked.
     */
    public static class EnumEntryViewSavedState extends BaseSavedState
    {
        public static final Parcelable.Creator<EnumEntryViewSavedState> CREATOR = new Parcelable.Creator<EnumEntryViewSavedState>()
        {
            public EnumEntryViewSavedState createFromParcel(Parcel source)
            {
                return new EnumEntryViewSavedState(source);
            }

            public EnumEntryViewSavedState[] newArray(int size)
            {
                return new EnumEntryViewSavedState[ size ];
            }
        };

        public Parcelable titleState;
        public int checkedId;

        public EnumEntryViewSavedState(Parcelable superState)
        {
            super(superState);
        }

        /**
         * Read order mirrors writeToParcel: the super state, then the title state, then the
         * checked id.
         */
        public EnumEntryViewSavedState(Parcel source)
        {
            super(source);
            this.titleState = source.readParcelable(EnumEntryViewSavedState.class.getClassLoader());
            this.checkedId = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeParcelable(this.titleState, flags);
            out.writeInt(this.checkedId);
        }
    }

    public TextView titleView = null;
    public RadioGroup radioGroup = null;
    public EntryView.OnValueChangeListener valueChangeListener = null;

    public EnumEntryView(Context context)
    {
        this(context, null, 0);
    }

    public EnumEntryView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EnumEntryView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);

        this.setBaselineAligned(false);
        this.setOrientation(HORIZONTAL);

        LayoutInflater.from(this.getContext()).inflate(R.layout.fusion__enum_entry_view, this);

        this.titleView = (TextView)this.findViewById(R.id.fusion__title);

        this.radioGroup = (RadioGroup)this.findViewById(R.id.fusion__value);
        // This view listens to its own group, so every check change reaches onCheckedChanged.
        this.radioGroup.setOnCheckedChangeListener(this);

        if (this.isInEditMode())
            return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.widget_EnumEntryView, 0, 0);
        String title = a.getString(R.styleable.widget_EnumEntryView_android_title);
        int widgetLayoutResource = a.getResourceId(R.styleable.widget_EnumEntryView_android_widgetLayout, 0);
        a.recycle();

        this.titleView.setText(title);

        // Unlike in EntryView, 0 skips the call here and leaves whatever the layout placed in the
        // widget frame.
        if (widgetLayoutResource != 0)
            this.setWidgetLayoutResource(widgetLayoutResource);

        // Focusable in touch mode as well, so the view can gain focus and get an input connection
        // from onCreateInputConnection.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    /**
     * Each call appends buttons for all constants and does not remove earlier ones. When values is
     * given it is indexed by ordinal and needs an entry for every constant; for an enum A, B with
     * values null, the buttons read A and B and get ids 1 and 2.
     */
    public void populate(Class<E> cls, CharSequence[] values)
    {
        for (E value : cls.getEnumConstants())
        {
            RadioButton radioButton = new AppCompatRadioButton(this.getContext(), null);
            radioButton.setId(value.ordinal() + 1);
            radioButton.setText((values != null) ? values[ value.ordinal() ] : value.name());
            radioButton.setTag(value);

            this.radioGroup.addView(radioButton);
        }
    }

    @SuppressWarnings("unchecked")
    public E getEnumValue()
    {
        // With nothing checked the group reports -1, no view is found and null is returned;
        // otherwise the found button's tag is the constant that populate stored.
        RadioButton radioButton = (RadioButton)this.findViewById(this.radioGroup.getCheckedRadioButtonId());
        return (radioButton != null) ? (E)radioButton.getTag() : null;
    }

    @Override
    public boolean onCheckIsTextEditor()
    {
        return true;
    }

    public String getTitle()
    {
        return this.titleView.getText().toString();
    }

    public Object getValue()
    {
        return this.getEnumValue();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // Offers Next as the editor action.
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NEXT;
        return new SearchInputConnection(this, false);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Ignores any group other than the one the constructor found under fusion__value.
        if (group.getId() != R.id.fusion__value)
            return ;

        if (this.valueChangeListener != null)
            this.valueChangeListener.onValueChanged(this, this.getValue());
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        this.titleView.setEnabled(enabled);

        this.radioGroup.setEnabled(enabled);

        // RadioGroup.setEnabled does not pass on to its children, so each button is enabled or
        // disabled here.
        for (int i = 0, count = this.radioGroup.getChildCount(); i < count; ++i)
        {
            View child = this.radioGroup.getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    public void setEnumValue(E value)
    {
        // ordinal + 1 matches the ids given in populate: the second constant, ordinal 1, checks
        // button 2. A null value unchecks every button.
        if (value != null)
            this.radioGroup.check(value.ordinal() + 1);
        else
            this.radioGroup.clearCheck();
    }

    public void setOnValueChangeListener(EntryView.OnValueChangeListener listener)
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

    @SuppressWarnings("unchecked")
    public void setValue(Object value)
    {
        // Because of erasure the cast is not checked at run time, so only the value's ordinal
        // decides which button gets checked.
        this.setEnumValue((E)value);
    }

    public void setWidgetLayoutResource(int resource)
    {
        ViewGroup group = (ViewGroup)this.findViewById(android.R.id.widget_frame);
        group.removeAllViews();

        if (resource != 0)
            LayoutInflater.from(this.getContext()).inflate(resource, group);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (!(state instanceof EnumEntryViewSavedState))
        {
            super.onRestoreInstanceState(state);
            return;
        }

        EnumEntryViewSavedState savedState = (EnumEntryViewSavedState)state;

        super.onRestoreInstanceState(savedState.getSuperState());

        this.titleView.onRestoreInstanceState(savedState.titleState);
        // A saved -1 clears the check; any change made here reaches the value listener through
        // onCheckedChanged.
        this.radioGroup.check(savedState.checkedId);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        EnumEntryViewSavedState savedState = new EnumEntryViewSavedState(superState);

        savedState.titleState = this.titleView.onSaveInstanceState();
        // This is -1 when no button is checked.
        savedState.checkedId = this.radioGroup.getCheckedRadioButtonId();

        return savedState;
    }

    // The radio buttons' ids repeat in every entry, so the checked one is saved in this view's own state only.
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
    {
        this.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
    {
        // Mirrors dispatchSaveInstanceState, so only this view's own saved entry is read back.
        this.dispatchThawSelfOnly(container);
    }
}
