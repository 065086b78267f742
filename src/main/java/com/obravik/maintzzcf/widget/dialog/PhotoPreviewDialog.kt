/*
 * Displays a full-width, bottom-anchored pager of zoomable photos built from a list of LocalMedia,
 * opening at a chosen index. An inline PagerAdapter creates each page as a PhotoView on demand. It
 * loads the image through Glide from the first usable source in the media and removes the view
 * from the container when the pager discards that page. Tapping any photo dismisses the whole
 * dialog.
 */
package com.obravik.maintzzcf.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.StringUtils
import com.bm.library.PhotoView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.yatoooon.screenadaptation.ScreenAdapterTools
import com.yongchun.library.model.LocalMedia
import com.obravik.maintzzcf.R

class PhotoPreviewDialog : Dialog {

    /**
     * These are the pages to show; a null list passed to the three-argument constructor becomes an
     * empty list, which gives zero pages.
     */
    private var list: List<LocalMedia>
    /**
     * Starting page index, 0 unless the three-argument constructor supplies one; it is applied
     * only after the adapter is attached.
     */
    private var position: Int = 0

    constructor(context: Context, list: List<LocalMedia>) : super(
        context,
        R.style.dialogstyle
    ) {
        this.list = list
    }

    constructor(
        context: Context, list: List<LocalMedia>?,
        position: Int
    ) : super(context, R.style.dialogstyle) {
        this.list = list ?: ArrayList()
        this.position = position
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_photo_preview)

        ScreenAdapterTools.getInstance().loadView(window?.decorView)

        // Stretches the window to full width, removes the decor view's padding so content reaches
        // the edges, and pins the window to the bottom of the screen.
        window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            decorView?.setPadding(0, 0, 0, 0)
            setGravity(Gravity.BOTTOM)
        }

        findViewById<ViewPager>(R.id.view_pager).apply {
            adapter = object : PagerAdapter() {//遍历的viewpager数量
                override fun getCount(): Int {
                    return list.size
                }

                override fun isViewFromObject(view: View, obj: Any): Boolean {
                    // The key object for each page is the view itself, which is what
                    // instantiateItem returns and destroyItem removes.
                    return view == obj
                }

                //初始化一个viewpager的条目
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val photoView = PhotoView(this@PhotoPreviewDialog.context).apply { enable() } // 图片缩放控件
                    container.addView(photoView)
                    val media = list[position]
                    // Every request rounds the corners with radius 10 and shows the color_999999
                    // resource while loading and on error.
                    val glide =
                        Glide.with(this@PhotoPreviewDialog.context).applyDefaultRequestOptions(
                            RequestOptions.bitmapTransform(RoundedCorners(10))
                                .error(R.color.color_999999)
                                .placeholder(R.color.color_999999)
                        )
                    // Sources are tried in order and the first non-empty one wins. For example, a
                    // media with both pathUrl and path set loads pathUrl. If all three strings are
                    // empty and imageId is 0, no load is made and the page stays an empty
                    // PhotoView.
                    if (!StringUtils.isEmpty(media?.pathUrl)) {
                        glide
                            .load(media.pathUrl)
                            .into(photoView)
                    } else if (!StringUtils.isEmpty(media?.path)) {
                        glide
                            .load(media.path)
                            .into(photoView)
                    } else if (!StringUtils.isEmpty(media?.compressPath)) {
                        glide
                            .load(media.compressPath)
                            .into(photoView)
                    } else if (media?.imageId != 0) {
                        glide
                            .load(media?.imageId)
                            .into(photoView)
                    }

                    // The listener sits on every page, so a tap on any photo closes the dialog
                    // rather than moving between pages.
                    photoView.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            dismiss()
                        }

                    })

                    return photoView
                }

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    container.removeView(obj as View)
                }
            }
        }

        // This runs after the adapter is attached, so the pager already knows the page count when
        // it moves to position.
        findViewById<ViewPager>(R.id.view_pager).apply {
            currentItem = position
        }
    }

}
