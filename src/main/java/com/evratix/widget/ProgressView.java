/*
 * Covers its area with a centred label and consumes every touch, blocking the views beneath it
 * while work runs. The label comes from android:text and otherwise falls back to a loading string.
 * hideWithAnimation fades the view out, and onAnimationEnd then sets the final visibility, because
 * a view animation by itself only changes drawing. Whenever window focus changes, any animatable
 * compound drawables on the label are started.
 */
package com.evratix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratix.wol.R;

public class ProgressView extends LinearLayout implements Animation.AnimationListener
{
    public final TextView textView;

    public final Animation fadeInAnimation;
    public final Animation fadeOutAnimation;

    public ProgressView(Context context)
    {
        this(context, null, 0);
    }

    public ProgressView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);

        this.setBackgroundColor(0x80808080);
        // Being clickable, together with onTouchEvent returning true, keeps touches from reaching
        // the views behind.
        this.setClickable(true);
        this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        this.setOrientation(HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fusion__progress_view, this);

        this.textView = (TextView)view.findViewById(R.id.fusion__text);

        this.fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        this.fadeInAnimation.setAnimationListener(this);

        this.fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        this.fadeOutAnimation.setAnimationListener(this);

        // The editor preview keeps the layout's own text.
        if (this.isInEditMode())
            return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.widget_ProgressView, 0, 0);
        CharSequence text = a.getString(R.styleable.widget_ProgressView_android_text);
        a.recycle();

        // The text is null when android:text is not set.
        if (text == null)
            text = context.getText(R.string.fusion__loading_legend);

        this.textView.setText(text);
    }

    public void hideWithAnimation()
    {
        // When the fade ends, onAnimationEnd makes the view INVISIBLE.
        super.startAnimation(this.fadeOutAnimation);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Once an animation ends the view would draw as before, so the visibility is set to match
        // the state the fade reached.
        if (animation == this.fadeInAnimation)
            super.setVisibility(View.VISIBLE);

        else if (animation == this.fadeOutAnimation)
            super.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Consumes every touch, whatever its position or action.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);

        // Runs both on gaining and on losing focus, starting each Animatable drawable in the
        // label's left, top, right and bottom slots; empty slots are null and fail the instanceof
        // test.
        Drawable[] drawables = this.textView.getCompoundDrawables();

        for (Drawable drawable : drawables)
        {
            if (drawable instanceof Animatable)
                ((Animatable)drawable).start();
        }
	}
}
