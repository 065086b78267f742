/*
 * Binds each TopNavBarBean into one tab cell of a top navigation bar: the title text, a selected
 * and bold state when the tab is checked, a numeric badge and a separate red dot. Text size is
 * optional and in pixels; zero keeps whatever size the layout defines. Changing it through
 * setTextSize rebinds every row, so all tabs pick up the new size together.
 */
package com.obravik.maintzzcf.widget.adapters;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obravik.maintzzcf.R;
import com.obravik.maintzzcf.adapter.MyBaseQuickAdapter;
import com.obravik.maintzzcf.utils.StrUtil;
import com.obravik.maintzzcf.widget.RedPointTextView;
import com.obravik.maintzzcf.widget.bean.TopNavBarBean;

/**
 * Describe:公共顶部Tl头部
 */
public class CommonTopNavBarAdapter extends MyBaseQuickAdapter<TopNavBarBean, BaseViewHolder> {

    /**
     * Pixel size applied to each title; the default 0 means no override, so the layout's own text
     * size stays.
     */
    private   float textSize;

    public CommonTopNavBarAdapter() {
        super(R.layout.common_item_top_nav_bar);
    }

    public CommonTopNavBarAdapter(float textSize) {
        super(R.layout.common_item_top_nav_bar);
        this.textSize=textSize;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, TopNavBarBean data) {

        // Marking the root as selected lets selector drawables or colors in the layout restyle the
        // checked tab.
        ConstraintLayout rootView = baseViewHolder.getView(R.id.contentConstraintLayout);

        TextView textView = baseViewHolder.getView(R.id.textView);
        RedPointTextView redPointTextView = baseViewHolder.getView(R.id.redPointTextView);

        textView.setText(StrUtil.getDefaultValue(data.getTitle()));
        // Skipped at 0, so the no-argument constructor keeps the layout size; for example 36f sets
        // 36 px, not 36 sp.
        if(textSize!=0){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (data.isCheck()) {
            rootView.setSelected(true);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            rootView.setSelected(false);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // The badge shows only a non-empty count other than the exact string "0": "5" shows 5,
        // while null, "" or "0" hide it; INVISIBLE keeps its space so the layout does not shift.
        if (!TextUtils.isEmpty(data.getRedCount()) && !TextUtils.equals(data.getRedCount(), "0")) {
            redPointTextView.setVisibility(View.VISIBLE);
            redPointTextView.setText(data.getRedCount());
        } else {
            redPointTextView.setVisibility(View.INVISIBLE);
        }

        ImageView redImageView=baseViewHolder.getView(R.id.redImageView);
        // The dot is driven by its own flag, independent of the count badge, so both can show at
        // once.
        if(data.isShowRedPoint()){
            redImageView.setVisibility(View.VISIBLE);
        }else {
            redImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebinding all items is needed because textSize is read only in convert.
     */
    public void setTextSize(float size) {
       this.textSize=size;
       notifyDataSetChanged();
    }
}
