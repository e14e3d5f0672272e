/*
 * Frame layout implementing Checkable, showing its checked state through its background.
 */
package com.evratix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.evratix.wol.R;

public class CheckableView extends FrameLayout implements Checkable {
  public CheckableView(Context context) {
    this(context, null, 0);
  }

  public CheckableView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CheckableView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, 0);
  }

  /**
   * Plain flag; it is changed only through setChecked or toggle.
   */
  public boolean checked;

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void setChecked(boolean checked) {
    this.checked = checked;
    // Resource id 0 removes the background, so an unchecked view has none.
    setBackgroundResource(this.checked ? R.drawable.fusion__tertiary_bg : 0);
  }

  @Override
  public void toggle() {
    setChecked(!checked);
  }
}
