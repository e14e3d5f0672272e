/*
 * Entry view that offers a yes/no choice. It maps Boolean values onto the two enum constants
 * handled by EnumEntryView, with null meaning nothing is selected. getValue and setValue are
 * overridden so callers of the general entry API see Boolean rather than the enum.
 */
package com.evratix.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.evratix.wol.R;

public class BooleanEntryView extends EnumEntryView<BooleanEntryView.BooleanOption> {

  public enum BooleanOption {
    yes,
    no
  }

  public Boolean getBooleanValue() {
    BooleanOption booleanOption = (BooleanOption) super.getValue();
    // The mapping is yes → TRUE, no → FALSE, and no selection → null.
    return (booleanOption != null) ? booleanOption.equals(BooleanOption.yes) : null;
  }

  @Override
  public Object getValue() {
    return getBooleanValue();
  }

  public void setBooleanValue(Boolean booleanValue) {
    // Null passes through as null; otherwise TRUE selects yes and FALSE selects no.
    BooleanOption booleanOption = (booleanValue != null) ?
        booleanValue ? BooleanOption.yes : BooleanOption.no : null;
    super.setValue(booleanOption);
  }

  @Override
  public void setValue(Object object) {
    // A non-Boolean argument fails this cast with ClassCastException.
    setBooleanValue((Boolean) object);
  }

  public BooleanEntryView(Context context) {
    this(context, null, 0);
  }

  public BooleanEntryView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BooleanEntryView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);

    // Titles are listed in the same order as the constants yes, no.
    int[] values = {
        R.string.fusion__value_yes,
        R.string.fusion__value_no
    };

    CharSequence[] titles = new CharSequence[values.length];

    Resources resources = getResources();
    int i = 0;
    for (int value : values) {
      titles[i++] = resources.getString(value);
    }
    populate(BooleanOption.class, titles);
  }
}
