/*
 * Binds each labour-cost item to a list row showing its type, unit price, hours, platform label
 * and fee, with price and hours editable only while isEdit is true. Binding fills the views from
 * the item, then installs focus listeners that attach a text watcher to a field only while it has
 * focus. Each watcher restores the previous text and cursor when the new input is not a valid
 * amount, and recomputes price times hours. It then writes the field back into the matching item
 * in data and calls the registered OnValueChangeListener.
 */
package com.obravik.maintzzcf.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.UnityProjectBean
import java.math.BigDecimal

/**
 * 订单详情-工时费用适配器
 */
class OrderDetailProjectAdapter(private val mContext: Context, isEdit: Boolean? = true) :
    MyBaseQuickAdapter<UnityProjectBean, BaseViewHolder>(R.layout.adapter_item_detail0) {

    /**
     * Callback fired after a price or hour edit has been stored; it passes no values, so a
     * listener reads the updated items from the adapter's data itself.
     */
    interface OnValueChangeListener{
        fun onChange()
    }

    /**
     * Only one listener is held; it stays null until setOnValueChangeListener is called, and the
     * watchers skip the callback while it is null.
     */
    private var onValueChangeListener:OnValueChangeListener?=null

    /**
     * A null constructor argument is treated as true, so rows are editable unless false is passed
     * explicitly.
     */
    var isEdit: Boolean = isEdit ?: true


    /**
     * Runs for each bound row: sets the fixed captions and current values, shows the fee, then
     * wires the edit handling for both input fields.
     */
    override fun convert(holder: BaseViewHolder, item: UnityProjectBean) {
        // The delete control is shown only in edit mode.
        holder.setVisible(R.id.lin_delete,isEdit)
        val oneTextView = holder.getView<TextView>(R.id.oneTextView)
        oneTextView.text = "单价"
        oneTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_383838))
        val twoTextView = holder.getView<TextView>(R.id.twoTextView)
        twoTextView.text = "工时："
        twoTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_383838))
        val threeTextView = holder.getView<TextView>(R.id.threeTextView)
        threeTextView.text = "属性："
        threeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_383838))
        val fourTextView = holder.getView<TextView>(R.id.fourTextView)
        fourTextView.text = "工时费："
        fourTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_383838))

        val tv_data = holder.getView<TextView>(R.id.tv_data)
        tv_data.text = item.typeName
        val edCost = holder.getView<EditText>(R.id.et_cost)
        edCost.setText(item.price)
        // Disabling the field in read-only mode stops it gaining focus, so its watcher is never
        // attached.
        edCost.isEnabled = isEdit
        val edWorktime = holder.getView<EditText>(R.id.et_work_time)
        edWorktime.setText(item.workHour)
        edWorktime.isEnabled = isEdit
        val tvMoney = holder.getView<TextView>(R.id.tv_money)
        // Fee is price times hours rounded half-up to two places: price "12.5" and hours "3" give
        // 37.50, shown as "¥37.50"; if either field is empty the row shows "¥0.00".
        if (edCost.text.toString().isNotEmpty() && edWorktime.text.toString().isNotEmpty()) {
            val fee: BigDecimal = (BigDecimal(edCost.text.toString()).multiply(BigDecimal(edWorktime.text.toString()))).setScale(2, BigDecimal.ROUND_HALF_UP)
            tvMoney.text ="¥" +fee.toString()
        } else {
            tvMoney.text = "¥0.00"
        }

        //工单性质（0:平台单,1:自建单）
        val tv_platform_type = holder.getView<TextView>(R.id.tv_platform_type)
        when (item.platformType) {
            "0" -> {
                tv_platform_type.text = "平台"
            }
            "1" -> {
                tv_platform_type.text = "自建"
            }
            else -> {
                // Any value other than "0" or "1", including null, leaves the label blank.
                tv_platform_type.text = ""
            }
        }

        //单价失去焦点
        edCost.clearFocus()
        // These locals belong to this binding and are captured by the listeners below; they hold
        // the text and cursor position to restore when an edit is rejected.
        var beforeCost = edCost.text.toString()
        var cursorCost = edCost.text.toString().length
        // The watcher is kept in a variable so the same instance can be detached on focus loss and
        // around each corrective setText.
        var watcherCost: TextWatcher? = null
        edCost.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // A new watcher is created on every focus gain, so edits are only handled while
                // the price field has focus.
                if (hasFocus) {
                    watcherCost = object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                            beforeCost = s.toString()
                            // The caret position before the change is saved so a rejected edit can
                            // put the cursor back where it was.
                            cursorCost = edCost.selectionStart
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                        }

                        override fun afterTextChanged(s: Editable?) {
                            var e = s.toString()
                            // A leading dot is rejected: typing "." into an empty field restores
                            // the empty text.
                            if (e.startsWith(".")) {
                                // The watcher is detached before setText so the restore does not
                                // re-enter afterTextChanged, then reattached.
                                edCost.removeTextChangedListener(watcherCost)
                                edCost.setText(beforeCost)
                                edCost.setSelection(cursorCost)
                                edCost.addTextChangedListener(watcherCost)
                            } else if (e.startsWith("0") && e.length > 1 && !e.startsWith("0.")) {
                                edCost.removeTextChangedListener(watcherCost)
                                edCost.setText(beforeCost)
                                edCost.setSelection(cursorCost)
                                edCost.addTextChangedListener(watcherCost)
                            } else if (e.contains(".") && e.indexOf(".") != e.lastIndexOf(".")) {
                                edCost.removeTextChangedListener(watcherCost)
                                edCost.setText(beforeCost)
                                edCost.setSelection(cursorCost)
                                edCost.addTextChangedListener(watcherCost)
                            } else if (e.contains(".")) {
                                // Allows at most two decimals: for "1.234" the length is 5 and the
                                // dot index is 1, and 5 - 1 = 4 > 3 rolls it back, while "1.23"
                                // gives 3 and is kept.
                                if (e.length - e.indexOf(".") > 3) {
                                    edCost.removeTextChangedListener(watcherCost)
                                    edCost.setText(beforeCost)
                                    edCost.setSelection(cursorCost)
                                    edCost.addTextChangedListener(watcherCost)
                                }

                            }


                            // This runs after any rollback, so the fee and the stored price use
                            // the restored text.
                            if (edCost.text.toString().isNotEmpty() && edWorktime.text.toString().isNotEmpty()) {
                                var fee = (BigDecimal(edCost.text.toString()).multiply(BigDecimal(edWorktime.text.toString()))).setScale(2, BigDecimal.ROUND_HALF_UP)
                                tvMoney.text = "¥" + fee.toString()
                            } else {
                                tvMoney.text = "¥0.00"
                            }
                            when (edCost.id) {
                                edCost.id -> {
                                    // Stores the current price text into the item at this holder's
                                    // current adapter position.
                                    data[holder.adapterPosition].price = edCost.text.toString()
                                }
                            }

                            // Fires after every handled change, including ones whose input was
                            // rolled back.
                            onValueChangeListener?.onChange()
                        }

                    }
                    edCost.addTextChangedListener(watcherCost)
                } else {
                    // Detaching on focus loss leaves later programmatic changes to this field
                    // unhandled.
                    edCost.removeTextChangedListener(watcherCost)
                }
            }
        }

        //工时失去焦点
        edWorktime.clearFocus()
        var beforeHour = edWorktime.text.toString()
        var cursorHour = edWorktime.text.toString().length
        var watcherHour: TextWatcher? = null
        edWorktime.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    watcherHour = object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                            // Reads the field directly; before the change this is the same text as
                            // s.
                            beforeHour = edWorktime.text.toString()
                            cursorHour = edWorktime.selectionStart
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // Hours get the same rules as price (no leading dot, no leading zero
                            // without a dot, one dot, at most two decimals), but they are checked
                            // in onTextChanged.
                            var e = s.toString()

                            if (e.startsWith(".")) {
                                edWorktime.removeTextChangedListener(watcherHour)
                                edWorktime.setText(beforeHour)
                                edWorktime.setSelection(cursorHour)
                                edWorktime.addTextChangedListener(watcherHour)
                            } else if (e.startsWith("0") && e.length > 1 && !e.startsWith("0.")) {
                                edWorktime.removeTextChangedListener(watcherHour)
                                edWorktime.setText(beforeHour)
                                edWorktime.setSelection(cursorHour)
                                edWorktime.addTextChangedListener(watcherHour)
                            } else if (e.contains(".") && e.indexOf(".") != e.lastIndexOf(".")) {
                                edWorktime.removeTextChangedListener(watcherHour)
                                edWorktime.setText(beforeHour)
                                edWorktime.setSelection(cursorHour)
                                edWorktime.addTextChangedListener(watcherHour)
                            } else if (e.contains(".")) {
                                if (e.length - e.indexOf(".") > 3) {
                                    edWorktime.removeTextChangedListener(watcherHour)
                                    edWorktime.setText(beforeHour)
                                    edWorktime.setSelection(cursorHour)
                                    edWorktime.addTextChangedListener(watcherHour)
                                }

                            }


                            if (edCost.text.toString().isNotEmpty() && edWorktime.text.toString().isNotEmpty()) {
                                var fee = (BigDecimal(edCost.text.toString()).multiply(BigDecimal(edWorktime.text.toString()))).setScale(2, BigDecimal.ROUND_HALF_UP)
                                tvMoney.text = "¥" + fee.toString()
                            } else {
                                tvMoney.text = "¥0.00"
                            }

                            // The hours text is saved only after any rollback, so the item never
                            // keeps rejected input.
                            data[holder.adapterPosition].workHour = edWorktime.text.toString()
                            onValueChangeListener?.onChange()

                        }

                        override fun afterTextChanged(s: Editable?) {

                        }

                    }
                    edWorktime.addTextChangedListener(watcherHour)
                } else {
                    edWorktime.removeTextChangedListener(watcherHour)
                }
            }
        }



    }

    /**
     * Replaces any previously set listener.
     */
    fun setOnValueChangeListener(onValueChangeListener: OnValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener
    }

}
