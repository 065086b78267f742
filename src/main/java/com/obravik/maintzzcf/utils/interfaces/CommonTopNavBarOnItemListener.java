package com.obravik.maintzzcf.utils.interfaces;

import com.obravik.maintzzcf.widget.bean.TopNavBarBean;

/**
 * 选项点击接口
 */
public interface CommonTopNavBarOnItemListener {

    /**
     * 条目被点了
     * @param topNavBarBean
     */
    default void setOnItemClick(TopNavBarBean topNavBarBean){

    }
    /**
     * 获取点击的index
     */
    default void setOnItemClickPosition(int position){

    }
}
