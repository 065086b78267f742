/*
 * Declares the settlement contract: a presenter that fetches pending, settled and
 * settlement-detail lists, each tagged with a caller-chosen code, and a view that adds no members
 * to IBaseView.
 */
package com.obravik.maintzzcf.ui.settlement.presenter

import com.obravik.maintzzcf.base.mvp.presenter.IPresenter
import com.obravik.maintzzcf.base.mvp.view.IBaseView

import java.util.HashMap

interface ISettlementContract {
    interface Presenter : IPresenter<View> {
        //待结算列表
        fun getMaintainSettlementList(maps: HashMap<String, String>,code:String)
        fun getMaintainSettlementLists(maps: HashMap<String, String>,code:String)
        //已结算列表
        fun settlementLogList(map: HashMap<String, Any>,code:String)
        fun settlementLogLists(map: HashMap<String, Any>,code:String)
        //结算明细列表
        fun settlementLogDetailList(maps: HashMap<String, String>,code:String)
    }
    interface View : IBaseView{}

}
