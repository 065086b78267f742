/*
 * Holds the state of one top navigation tab: its title, a badge count, whether it is checked, a
 * service type and whether a plain red dot shows. Fields are set through constructors or setters
 * and read by the tab adapter during binding. Any field a constructor omits stays null or false.
 */
package com.obravik.maintzzcf.widget.bean;

import java.io.Serializable;

/**
 * Describe:公用 顶部 TopNavBar 数据实体类
 */
public class TopNavBarBean implements Serializable {


    private String title;
    /**
     * Kept as text; the adapter hides the badge when it is null, empty or "0".
     */
    private String redCount;
    private boolean isCheck;
    /**
     * Stored and returned only; the adapter never reads it.
     */
    private String serviceType;
    private boolean showRedPoint;

    public TopNavBarBean(){
    }


    /**
     * Leaves the tab unchecked, with no count and no dot.
     */
    public TopNavBarBean(String title, String serviceType) {
        this.title = title;
        this.serviceType = serviceType;
    }

    public TopNavBarBean(String title, String serviceType, boolean isCheck) {
        this.title = title;
        this.isCheck = isCheck;
        this.serviceType=serviceType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRedCount() {
        return redCount;
    }

    public void setRedCount(String redCount) {
        this.redCount = redCount;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
    }
}
