/*
 * Binds each material row of an order for viewing or editing: name, brand, a source label,
 * editable quantity and unit price, and a line total. In edit mode each of the two EditTexts gets
 * a TextWatcher only while it has focus. That watcher rolls back any keystroke that breaks the
 * number format, recomputes the total, writes the text back into the row's bean in data, and then
 * notifies the single OnValueChangeListener. The isEdit flag is read on every bind and decides
 * whether the fields are enabled and the delete area is visible.
 */
package com.obravik.maintzzcf.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.UnityMaterialBean
import java.math.BigDecimal

/**
 * A null isEdit argument is treated as true, so the adapter is editable unless false is passed
 * explicitly.
 */
class OrderDetailMaterialAdapter(private val mContext: Context, isEdit: Boolean? = true) :
    MyBaseQuickAdapter<UnityMaterialBean, BaseViewHolder>(R.layout.adapter_item_detail1) {

    /**
     * Mutable so the mode can change after construction; convert reads it on each bind, so a new
     * value shows only on rows bound after it changes.
     */
    var isEdit: Boolean = isEdit ?: true

    /**
     * Runs on every bind, including for recycled views, so both focus listeners are replaced here
     * and a new watcher is built each time a field gains focus.
     */
    override fun convert(holder: BaseViewHolder, item: UnityMaterialBean) {
        holder.setVisible(R.id.lin_delete, isEdit)
        holder.getView<TextView>(R.id.tv_name).text = item.materialName
        holder.getView<EditText>(R.id.et_count).setText(item.materialQuantity)
        holder.getView<EditText>(R.id.et_count).isEnabled = isEdit
        holder.getView<EditText>(R.id.et_cost).setText(item.singlePrice)
        holder.getView<EditText>(R.id.et_cost).isEnabled = isEdit
        holder.getView<TextView>(R.id.tv_brand).text = item.materialBrand

        val tvMoney = holder.getView<TextView>(R.id.tv_money)
        // The first total comes from the text just placed in the fields; for quantity 2.5 and unit
        // price 3.33 the product 8.325 rounds half-up to ¥8.33.
        if (holder.getView<EditText>(R.id.et_count).text.toString().isNotEmpty() && holder.getView<EditText>(R.id.et_cost).text.toString().isNotEmpty()) {
            tvMoney.text = "¥${
                BigDecimal(holder.getView<EditText>(R.id.et_count).text.toString()).multiply(
                    BigDecimal(holder.getView<EditText>(R.id.et_cost).text.toString())
                ).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            }"
        } else {
            // If either field is empty, for example a bean with no unit price, the row shows a
            // zero total instead of parsing an empty string.
            tvMoney.text = "¥0.00"
        }
        val tvPlatform = holder.getView<TextView>(R.id.tv_platform_type)
        // Only the codes "1" and "0" get a label; any other value, including null, leaves the
        // label blank.
        tvPlatform.text = when(item.platformType) {
            "1" -> "自建"
            "0" -> "平台"
            else -> ""
        }

        // If the field had focus, clearing it here sends the focus-loss callback to the listener
        // already on the view, before that listener is replaced below.
        holder.getView<EditText>(R.id.et_count).clearFocus()
        // Starting rollback state is the current text with the cursor at its end;
        // beforeTextChanged overwrites both before every edit, so a rollback restores the text and
        // cursor as they were just before the rejected keystroke.
        var beforeCount = holder.getView<EditText>(R.id.et_count).text.toString()
        var cursorCount = holder.getView<EditText>(R.id.et_count).text.toString().length
        //监听小数点两位
        var watcherCount: TextWatcher? = null
        holder.getView<EditText>(R.id.et_count).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        // A fresh watcher is built on each focus gain and attached below, and the
                        // focus-loss branch removes the one held in watcherCount, so checking
                        // happens only while the field has focus.
                        watcherCount = object : TextWatcher {
                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {
                                beforeCount = s.toString()
                                cursorCount =
                                    holder.getView<EditText>(R.id.et_count).selectionStart
                            }

                            override fun afterTextChanged(s: Editable?) {
                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {
                                // Each of these rejected forms is rolled back to the text before
                                // the keystroke: a leading dot (".5"); a leading zero not followed
                                // by a dot ("05" is rejected, "0" and "0.5" pass); a second dot
                                // ("1.2.3"); and more than two digits after the dot ("1.234" gives
                                // 5 − 1 = 4 > 3, while "1.23" gives 3).
                                if (s.toString().startsWith(".")) {
                                    // The watcher is detached around setText so the rollback does
                                    // not re-enter onTextChanged, then reattached so later
                                    // keystrokes are still checked.
                                    holder.getView<EditText>(R.id.et_count).removeTextChangedListener(watcherCount)
                                    holder.getView<EditText>(R.id.et_count).setText(beforeCount)
                                    holder.getView<EditText>(R.id.et_count).setSelection(cursorCount)
                                    holder.getView<EditText>(R.id.et_count).addTextChangedListener(watcherCount)
                                } else if (s.toString().startsWith("0") && s.toString().length > 1 && !s.toString().startsWith("0.")) {
                                    holder.getView<EditText>(R.id.et_count).removeTextChangedListener(watcherCount)
                                    holder.getView<EditText>(R.id.et_count).setText(beforeCount)
                                    holder.getView<EditText>(R.id.et_count).setSelection(cursorCount)
                                    holder.getView<EditText>(R.id.et_count).addTextChangedListener(watcherCount)
                                } else if (s.toString().contains(".")
                                    && s.toString().indexOf(".") != s.toString().lastIndexOf(".")
                                ) {
                                    holder.getView<EditText>(R.id.et_count).removeTextChangedListener(watcherCount)
                                    holder.getView<EditText>(R.id.et_count).setText(beforeCount)
                                    holder.getView<EditText>(R.id.et_count).setSelection(cursorCount)
                                    holder.getView<EditText>(R.id.et_count).addTextChangedListener(watcherCount)
                                } else if (s.toString().contains(".") && s.toString().length - s.toString().indexOf(
                                        "."
                                    ) > 3
                                ) {
                                    holder.getView<EditText>(R.id.et_count).removeTextChangedListener(watcherCount)
                                    holder.getView<EditText>(R.id.et_count).setText(beforeCount)
                                    holder.getView<EditText>(R.id.et_count).setSelection(cursorCount)
                                    holder.getView<EditText>(R.id.et_count).addTextChangedListener(watcherCount)
                                }
                                // This runs after any revert, so it reads the text now in the
                                // field, not s. The total is written as the bound row shows it, ¥0.00
                                // when either field is empty.
                                if (holder.getView<EditText>(R.id.et_count).text.toString()
                                        .isNotEmpty() && holder.getView<EditText>(R.id.et_cost).text.toString()
                                        .isNotEmpty()
                                ) {
                                    tvMoney.text = "¥" +
                                        BigDecimal(holder.getView<EditText>(R.id.et_count).text.toString()).multiply(
                                            BigDecimal(holder.getView<EditText>(R.id.et_cost).text.toString())
                                        ).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                                } else {
                                    tvMoney.text = "¥0.00"
                                }
                                // Writes the accepted or restored text back into the bean at this
                                // holder's current adapter position, so the edit lives in data
                                // rather than only in the view.
                                data[holder.adapterPosition].materialQuantity =
                                    holder.getView<EditText>(R.id.et_count).text.toString()
                                // onChange carries no values and fires after every keystroke,
                                // including rolled-back ones, so the owner must read the updated
                                // data itself.
                                if (onValueChangeListener != null) {
                                    onValueChangeListener!!.onChange()
                                }
                            }
                        }
                        holder.getView<EditText>(R.id.et_count)
                            .addTextChangedListener(watcherCount)
                    } else {
                        // Detaching on focus loss means programmatic setText calls, such as those
                        // in convert on rebinding, skip the format checks and do not write into
                        // data while the field is unfocused.
                        holder.getView<EditText>(R.id.et_count).removeTextChangedListener(watcherCount)
                    }
                }
            }
        // The unit-price field repeats the quantity field's setup with its own rollback state and
        // watcher; only the bean field it writes differs.
        holder.getView<EditText>(R.id.et_cost).clearFocus()
        var beforeCost = holder.getView<EditText>(R.id.et_cost).text.toString()
        var cursorCost = holder.getView<EditText>(R.id.et_cost).text.toString().length
        //监听小数点两位
        var watcherCost: TextWatcher? = null
        holder.getView<EditText>(R.id.et_cost).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        watcherCost = object : TextWatcher {
                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {
                                beforeCost = s.toString()
                                cursorCost =
                                    holder.getView<EditText>(R.id.et_cost).selectionStart
                            }

                            override fun afterTextChanged(s: Editable?) {
                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {
                                // Applies the same four rejection rules as the quantity field, so
                                // a price also keeps at most two decimals.
                                if (s.toString().startsWith(".")) {
                                    holder.getView<EditText>(R.id.et_cost).removeTextChangedListener(watcherCost)
                                    holder.getView<EditText>(R.id.et_cost).setText(beforeCost)
                                    holder.getView<EditText>(R.id.et_cost).setSelection(cursorCost)
                                    holder.getView<EditText>(R.id.et_cost).addTextChangedListener(watcherCost)
                                } else if (s.toString().startsWith("0") && s.toString().length > 1 && !s.toString().startsWith("0.")) {
                                    holder.getView<EditText>(R.id.et_cost).removeTextChangedListener(watcherCost)
                                    holder.getView<EditText>(R.id.et_cost).setText(beforeCost)
                                    holder.getView<EditText>(R.id.et_cost).setSelection(cursorCost)
                                    holder.getView<EditText>(R.id.et_cost).addTextChangedListener(watcherCost)
                                } else if (s.toString().contains(".")
                                    && s.toString().indexOf(".") != s.toString().lastIndexOf(".")
                                ) {
                                    holder.getView<EditText>(R.id.et_cost).removeTextChangedListener(watcherCost)
                                    holder.getView<EditText>(R.id.et_cost).setText(beforeCost)
                                    holder.getView<EditText>(R.id.et_cost).setSelection(cursorCost)
                                    holder.getView<EditText>(R.id.et_cost).addTextChangedListener(watcherCost)
                                } else if (s.toString().contains(".") && s.toString().length - s.toString().indexOf(
                                        "."
                                    ) > 3
                                ) {
                                    holder.getView<EditText>(R.id.et_cost).removeTextChangedListener(watcherCost)
                                    holder.getView<EditText>(R.id.et_cost).setText(beforeCost)
                                    holder.getView<EditText>(R.id.et_cost).setSelection(cursorCost)
                                    holder.getView<EditText>(R.id.et_cost).addTextChangedListener(watcherCost)
                                }
                                // The quantity is read from its own field, so a price edit is
                                // multiplied by whatever quantity is currently shown.
                                if (holder.getView<EditText>(R.id.et_count).text.toString()
                                        .isNotEmpty() && holder.getView<EditText>(R.id.et_cost).text.toString()
                                        .isNotEmpty()
                                ) {
                                    tvMoney.text = "¥" +
                                        BigDecimal(holder.getView<EditText>(R.id.et_count).text.toString()).multiply(
                                            BigDecimal(holder.getView<EditText>(R.id.et_cost).text.toString())
                                        ).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                                } else {
                                    tvMoney.text = "¥0.00"
                                }

                                // Writes into singlePrice, the same bean field the unit-price
                                // EditText was filled from at bind time.
                                data[holder.adapterPosition].singlePrice =
                                    holder.getView<EditText>(R.id.et_cost).text.toString()
                                if (onValueChangeListener != null) {
                                    onValueChangeListener!!.onChange()
                                }
                            }
                        }
                        holder.getView<EditText>(R.id.et_cost).addTextChangedListener(watcherCost)
                    } else {
                        holder.getView<EditText>(R.id.et_cost).removeTextChangedListener(watcherCost)
                    }
                }
            }
    }

    /**
     * Callback for any change to a row's quantity or unit price; the text watchers fire it after
     * the bean has been updated.
     */
    interface OnValueChangeListener {
        fun onChange()
    }

    /**
     * Only one listener is kept, and setting a new one replaces the previous one; with none set,
     * edits still update data silently.
     */
    private var onValueChangeListener: OnValueChangeListener? = null

    fun setOnValueChangeListener(onValueChangeListener: OnValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener
    }
}
