/*
 * A horizontally scrolling row of tabs backed by CommonTopNavBarAdapter, with left and right arrow
 * images shown only while the list can scroll further that way. initView inflates the layout, then
 * wires the adapter, the scroll listeners and the click handler, and finally reads the XML
 * attributes for bottom line, text size and auto-centering. Selection lives both in
 * currentPosition and in each TopNavBarBean's check flag, and setSelectPosition keeps them in
 * step. When autoCenter is on, setSelectPosition also smooth-scrolls the chosen tab to the middle.
 * Callers supply data through setList and badge state through the setRedCount and setRedPoint
 * overloads.
 */
package com.obravik.maintzzcf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.CollectionUtils;
import com.obravik.maintzzcf.R;
import com.obravik.maintzzcf.utils.CenterLinearLayoutManager;
import com.obravik.maintzzcf.utils.interfaces.CommonTopNavBarOnItemListener;
import com.obravik.maintzzcf.widget.adapters.CommonTopNavBarAdapter;
import com.obravik.maintzzcf.widget.bean.TopNavBarBean;

import java.util.List;

/**
 * Description 通用顶部导航
 */
public class CommonTopNavBar extends LinearLayout {
    private ImageView leftImageView;
    private ImageView rightImageView;
    private RecyclerView commonRecyclerView;
    private CommonTopNavBarAdapter commonTopNavBarAdapter;
    private CommonTopNavBarOnItemListener commonTopNavBarOnItemListener;
    private View bottomLineView;
    private CenterLinearLayoutManager centerLinearLayoutManager;
    //是否自动滚动居中
    private boolean autoCenter = false;
    /**
     * Starts at 0, so the click handler treats the first item as already selected until
     * setSelectPosition or another click changes it.
     */
    private int currentPosition;

    public CommonTopNavBar(Context context) {
        this(context, null);
    }

    public CommonTopNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.common_layout_common_top_nav_bar,
                this);
        leftImageView = findViewById(R.id.leftImageView);
        rightImageView = findViewById(R.id.rightImageView);
        //recyclerView
        commonRecyclerView = findViewById(R.id.commonRecyclerView);
        // Zero change duration lets the check-flag redraws from notifyItemChanged swap at once
        // instead of cross-fading.
        clearRecyclerViewAnimator(commonRecyclerView);
        bottomLineView = findViewById(R.id.bottomLineView);
        // The three-argument constructor takes raw pixels, so tabs are 40 px apart (20 px on each
        // side) with no extra gap at either end.
        commonRecyclerView.addItemDecoration(new HorizontalItemDecoration(40, getContext(), false));
        commonTopNavBarAdapter = new CommonTopNavBarAdapter();
        commonRecyclerView.setAdapter(commonTopNavBarAdapter);
        commonRecyclerView.setAnimation(null);

        // Runs after the first layout, when scroll extents are known, to set the arrows' initial
        // visibility. It removes itself so later layouts don't repeat the work; after that the
        // scroll listener keeps the arrows current.
        commonRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //是否能滚动
                boolean canScrollHorizontallyRight = commonRecyclerView.canScrollHorizontally(1);
                boolean canScrollHorizontallyLeft = commonRecyclerView.canScrollHorizontally(-1);
                rightImageView.setVisibility(canScrollHorizontallyRight ? VISIBLE : GONE);
                leftImageView.setVisibility(canScrollHorizontallyLeft ? VISIBLE : GONE);
                commonRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Arrows update on scroll state changes (dragging, settling, idle) rather than on every
        // onScrolled pixel step.
        commonRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //是否能滚动
                boolean canScrollHorizontallyRight = recyclerView.canScrollHorizontally(1);
                boolean canScrollHorizontallyLeft = recyclerView.canScrollHorizontally(-1);
                rightImageView.setVisibility(canScrollHorizontallyRight ? VISIBLE : GONE);
                leftImageView.setVisibility(canScrollHorizontallyLeft ? VISIBLE : GONE);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // A tap on the tab that is already current returns early, so the listener fires only on a
        // real change. The listener receives the position first, then the bean at that position.
        commonTopNavBarAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (currentPosition == position) {
                return;
            }
            currentPosition = position;
            setSelectPosition(position);
            //导航点击事件
            if (commonTopNavBarOnItemListener != null) {
                commonTopNavBarOnItemListener.setOnItemClickPosition(position);
                commonTopNavBarOnItemListener.setOnItemClick(commonTopNavBarAdapter
                        .getItem(position));
            }
        });

        //获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTopNavBar);
        // When autoCenter is false, no layout manager is set here and setSelectPosition never
        // scrolls.
        if (typedArray != null) {

            // Each read uses the generated R.styleable.CommonTopNavBar_* index, so it does not
            // depend on the attribute order.
            boolean showBottomLine = typedArray.getBoolean(R.styleable.CommonTopNavBar_showBottomLine, false);
            bottomLineView.setVisibility(showBottomLine ? VISIBLE : GONE);

            float textSize = typedArray.getDimension(R.styleable.CommonTopNavBar_topNavTextSize, 0);
            // getDimension yields pixels; the default 0 means the attribute is absent, and the
            // adapter keeps its own size.
            if (textSize > 0) {
                commonTopNavBarAdapter.setTextSize(textSize);
            }

            autoCenter = typedArray.getBoolean(R.styleable.CommonTopNavBar_autoCenter, false);
            if (autoCenter) {
                centerLinearLayoutManager = new CenterLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                commonRecyclerView.setLayoutManager(centerLinearLayoutManager);
            }

            // The TypedArray must be recycled once all reads are done.
            typedArray.recycle();

        }

    }

    /**
     * 设置选中位置
     *
     * @param currentPosition
     */
    public void setSelectPosition(int currentPosition) {
        // Checks the target row and unchecks only rows that were checked before, so only changed
        // rows are redrawn. For example, moving from 2 to 4 notifies rows 4 and 2. A position
        // outside the list checks nothing and clears every checked row.
        this.currentPosition = currentPosition;
        if (commonTopNavBarAdapter != null) {
            List<TopNavBarBean> list = commonTopNavBarAdapter.getData();
            if (CollectionUtils.isNotEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    TopNavBarBean topNavBarBean = list.get(i);
                    if (i == currentPosition) {
                        topNavBarBean.setCheck(true);
                        commonTopNavBarAdapter.notifyItemChanged(i);
                    } else {
                        if (topNavBarBean.isCheck()) {
                            topNavBarBean.setCheck(false);
                            commonTopNavBarAdapter.notifyItemChanged(i);

                        }
                    }
                }
            }
        }

        // centerLinearLayoutManager exists only when the autoCenter attribute was true at
        // inflation.
        if (autoCenter && centerLinearLayoutManager != null) {
            centerLinearLayoutManager.smoothScrollToPosition(commonRecyclerView, new RecyclerView.State(), currentPosition);
        }
    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void setList(List<TopNavBarBean> list) {
        if (commonTopNavBarAdapter != null) {
            // Replaces the rows with the caller's beans. Their check flags are used as given, and
            // currentPosition is not reset.
            commonTopNavBarAdapter.setNewData(list);
        }
    }

    /**
     * 设置红点个数
     *
     * @param topNavBarBean
     * @param redCount
     */
    public void setRedCount(TopNavBarBean topNavBarBean, String redCount) {
        // Mutates the given bean and redraws every row, since the bean's position is not looked
        // up.
        if (commonTopNavBarAdapter != null && topNavBarBean != null) {
            topNavBarBean.setRedCount(redCount);
            commonTopNavBarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置红点个数
     * @param position
     * @param redCount
     */
    public void setRedCount(int position,String redCount) {
        // Refreshes only the one row, and only if position is below the item count.
        if (commonTopNavBarAdapter != null && CollectionUtils.isNotEmpty(commonTopNavBarAdapter.getData())
                && commonTopNavBarAdapter.getItemCount() > position && commonTopNavBarAdapter.getItemCount() > position) {
            TopNavBarBean topNavBarBean = commonTopNavBarAdapter.getItem(position);
            topNavBarBean.setRedCount(redCount);
            commonTopNavBarAdapter.notifyItemChanged(position);
        }
    }

    /**
     * 设置小红点
     * @param topNavBarBean
     * @param showRedPoint
     */
    public void setRedPoint(TopNavBarBean topNavBarBean,boolean showRedPoint){
        if (commonTopNavBarAdapter != null && topNavBarBean != null) {
            topNavBarBean.setShowRedPoint(showRedPoint);
            commonTopNavBarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置小红点
     * @param position
     * @param showRedPoint
     */
    public void setRedPoint(int position,boolean showRedPoint){
        // Same bounds rule as setRedCount(int, String), but toggles the dot flag instead of the
        // count.
        if (commonTopNavBarAdapter != null && CollectionUtils.isNotEmpty(commonTopNavBarAdapter.getData())
                && commonTopNavBarAdapter.getItemCount() > position ) {
            TopNavBarBean topNavBarBean = commonTopNavBarAdapter.getItem(position);
            topNavBarBean.setShowRedPoint(showRedPoint);
            commonTopNavBarAdapter.notifyItemChanged(position);
        }
    }

    /**
     * May be null; the click handler checks for null before calling it.
     */
    public void setCommonTopNavBarOnItemListener(CommonTopNavBarOnItemListener commonTopNavBarOnItemListener) {
        this.commonTopNavBarOnItemListener = commonTopNavBarOnItemListener;
    }

    /**
     * 清理动画闪烁问题
     */
    protected void clearRecyclerViewAnimator(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator != null) {
            // The default animator cross-fades changed rows, which flickers when the check state
            // toggles; a zero duration removes that fade.
            animator.setChangeDuration(0);
        }
    }

    /**
     * Full redraw for callers that changed beans directly; skipped when there is no data.
     */
    public void notifyAdapter(){
        if (commonTopNavBarAdapter != null && CollectionUtils.isNotEmpty(commonTopNavBarAdapter.getData())) {
            commonTopNavBarAdapter.notifyDataSetChanged();
        }
    }
}
