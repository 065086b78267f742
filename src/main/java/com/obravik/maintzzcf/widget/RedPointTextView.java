/*
 * A badge container holding a count text, inflated from common_view_red_point. The String overload
 * hides the badge for null, empty or "0" and replaces text longer than three characters with
 * "...". The int overload always shows the badge, even for 0, and replaces values above 999.
 */
package com.obravik.maintzzcf.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obravik.maintzzcf.R;

/**
 * Description 带红点的文字
 */
public class RedPointTextView extends FrameLayout {
    private FrameLayout contentFrameLayout;
    private TextView textView;

    public RedPointTextView(Context context) {
        this(context, null);
    }

    public RedPointTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.common_view_red_point,this);
        contentFrameLayout = findViewById(R.id.contentFrameLayout);
        textView = findViewById(R.id.textView);
    }

    public void setText(String redText){
        // For example, "12" shows "12", "1000" shows "...", and "0" hides the whole container.
        if (TextUtils.isEmpty(redText) || TextUtils.equals(redText,"0")) {
            contentFrameLayout.setVisibility(View.GONE);
        } else {
            contentFrameLayout.setVisibility(View.VISIBLE);
            if (redText.length() > 3){
                redText = "...";
            }
            textView.setText(redText);
        }
    }

    public void setText(int redText){
        String textString = String.valueOf(redText);
        contentFrameLayout.setVisibility(VISIBLE);
        // 1000 shows "...", 999 shows "999", and 0 shows "0" because this overload never hides the
        // badge.
        if (redText>999){
            textString = "...";
        }
        textView.setText(textString);
    }
}
