package com.obravik.maintzzcf.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obravik.maintzzcf.R;

/**
 * Description 通用标题栏
 * <p>
 * Left a back button (lin_back), in the middle the title (tv_title_content, from titleText or
 * setTitle). Back finishes the host activity until a caller sets its own listener on lin_back.
 * A layout that puts its own views inside the bar (a close button, its own title view) keeps
 * them, and the bar then adds none of its own.
 */
public class TitleBar extends RelativeLayout {
    private CharSequence title;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        title = typedArray.getString(R.styleable.TitleBar_titleText);
        typedArray.recycle();
        // The main colour unless the layout gives its own background.
        if (getBackground() == null) {
            setBackgroundResource(R.color.color_main);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            return;
        }
        inflate(getContext(), R.layout.widget_title_bar, this);
        findViewById(R.id.lin_back).setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        });
        setTitle(title);
    }

    /**
     * 设置标题
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        TextView tvTitle = findViewById(R.id.tv_title_content);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * The activity the bar sits in; the context may be wrapped (a themed context, for one).
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
