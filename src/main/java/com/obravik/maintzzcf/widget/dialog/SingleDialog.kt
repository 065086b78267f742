package com.obravik.maintzzcf.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yatoooon.screenadaptation.ScreenAdapterTools
import com.obravik.maintzzcf.R

/**
 * Bottom sheet that picks one item from a list, with an optional search box. Each row shows the
 * item's toString(). Search text goes to OnSearchListener as it is typed; the caller answers by
 * setting list again.
 */
class SingleDialog<T> : Dialog {

    private var title: CharSequence? = null
    private var searchHint: String = ""
    private var searchShow = false
    private var adapter: SingleAdapter<T>? = null
    // Views exist once onCreate has run; the setters before that only store their value.
    private var tvTitle: TextView? = null
    private var linSearch: LinearLayout? = null
    private var etSearch: EditText? = null
    private var onItemClickListener: OnItemClickListener<T>? = null
    private var onSearchListener: OnSearchListener? = null

    interface OnItemClickListener<T> {
        fun onItemClick(bean: T?, position: Int)
    }

    interface OnSearchListener {
        fun onText(text: String)
    }

    /**
     * The rows shown. Setting it replaces the rows at once, also while the dialog is open; the
     * picked item is kept.
     */
    var list: ArrayList<T>? = null
        set(value) {
            field = value
            adapter?.setList(value)
        }

    /**
     * The picked item. It stays when the list is replaced by a search, so it is only the item at
     * selectedItem until then.
     */
    var bean: T? = null
        private set

    /**
     * Position of the picked row in the list it was picked from, -1 while nothing is picked.
     * Setting it also picks that row, as the caller does to preselect an order's vehicle.
     */
    var selectedItem = -1
        set(value) {
            field = value
            bean = list?.getOrNull(value)
            adapter?.selected = bean
            adapter?.notifyDataSetChanged()
        }

    constructor(context: Context) : super(context, R.style.dialogstyle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_single)

        ScreenAdapterTools.getInstance().loadView(window?.decorView)

        window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            decorView?.setPadding(0, 0, 0, 0)
            setGravity(Gravity.BOTTOM)
        }

        tvTitle = findViewById<TextView>(R.id.tv_title).apply { text = title }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }

        linSearch = findViewById<LinearLayout>(R.id.lin_search).apply {
            visibility = if (searchShow) View.VISIBLE else View.GONE
        }
        etSearch = findViewById<EditText>(R.id.et_search).apply { hint = searchHint }
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                onSearchListener?.onText(s.toString())
            }
        })

        val rvList = findViewById<RecyclerView>(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(context)
        adapter = SingleAdapter<T>().also {
            it.selected = bean
            it.setList(list)
        }
        rvList.adapter = adapter
        adapter?.setOnItemClickListener { _, _, position ->
            selectedItem = position
            dismiss()
            onItemClickListener?.onItemClick(bean, position)
        }
    }

    override fun setTitle(title: CharSequence?) {
        this.title = title
        tvTitle?.text = title
    }

    fun setSearchHint(hint: String) {
        this.searchHint = hint
        etSearch?.hint = hint
    }

    fun setSearchShow(show: Boolean) {
        this.searchShow = show
        linSearch?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<T>) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnSearchListener(onSearchListener: OnSearchListener) {
        this.onSearchListener = onSearchListener
    }

    private class SingleAdapter<T> : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_single_dialog) {
        // The picked item, drawn in the main colour.
        var selected: T? = null

        override fun convert(holder: BaseViewHolder, item: T) {
            holder.setText(R.id.tv_name, item.toString())
            holder.setTextColor(
                R.id.tv_name, ContextCompat.getColor(
                    context,
                    if (item === selected) R.color.color_main else R.color.color_383838
                )
            )
        }
    }
}
