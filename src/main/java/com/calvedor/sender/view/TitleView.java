/*
 * Wraps an inflated title bar layout in a LinearLayout and sets it up from the XML attributes
 * barTitle and showBack. The two-argument constructor reads the attributes, adds the bar, then
 * defers afterInflate to the first global layout. afterInflate acts only when a title was given:
 * it sets the text, hides the right button and makes the left button finish the hosting Activity,
 * hiding that button if showBack is false. The one-argument constructor reads no attributes, adds
 * no bar and registers no listener.
 */
package com.calvedor.sender.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvedor.sender.R;

public class TitleView extends LinearLayout {

    private String title;

    private boolean showBack;

    public TitleView(Context context) {
        super(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);

        // Back is shown unless turned off.
        title = typedArray.getString(R.styleable.TitleBar_barTitle);
        showBack = typedArray.getBoolean(R.styleable.TitleBar_showBack, true);

        // The TypedArray is returned to the pool, so every attribute must be read before this
        // line.
        typedArray.recycle();

        // inflate view
        View titleBar = View.inflate(context, R.layout.include_title_bar, null);
        addView(titleBar);

        // Children are set up after the first layout. The listener then removes itself, since
        // setting the title requests another layout, which would run it again without end.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                afterInflate();
            }
        });
    }

    /**
     * Public and repeatable; with a null title it leaves the bar as the layout defines it.
     */
    public void afterInflate() {
        if (title != null) {
            Button btnLeft = (Button) findViewById(R.id.btn_left);
            Button btnRight = (Button) findViewById(R.id.btn_right);
            TextView textTitle = (TextView) findViewById(R.id.tv_title);

            btnLeft.setVisibility(View.VISIBLE);

            btnLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the context is not an Activity, for example a wrapped context, the
                    // click does nothing.
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            });

            textTitle.setText(title);
            btnRight.setVisibility(View.GONE);

            // The left button is made visible first and hidden here only when showBack is false,
            // so the last call decides.
            if (!showBack) {
                btnLeft.setVisibility(View.GONE);
            }
        }
    }

}
