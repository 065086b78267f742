package com.obravik.maintzzcf.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yongchun.library.model.LocalMedia;
import com.obravik.maintzzcf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片列表：每张照片可带一段描述，数量少于 maxSelect 时末尾有一个添加格，可删除，点击照片预览。
 * Written in Java so that Kotlin callers can use both forms, e.g. maxSelect = 5 and
 * setMaxSelect(5).
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_ADD = 1;

    private final Context context;
    private List<LocalMedia> list = new ArrayList<>();
    private int maxSelect = 9;
    private boolean enableDelete = true;
    /**
     * Whether descriptions may be typed at all. A photo's own description is editable only when
     * this and the photo's textEnable are both true.
     */
    private boolean textEnable = true;
    /**
     * Text the add cell starts with, e.g. a fixed label such as "车辆整体照".
     */
    private String textDefault = "";
    private String hintDefault = "";
    /**
     * What is typed in the add cell, for the photo about to be added. It goes back to textDefault
     * each time the add cell is bound, i.e. after the list has changed.
     */
    private String textCallback = "";

    private OnAddListener onAddListener;
    private OnPreviewListener onPreviewListener;

    /**
     * Some listeners take the add cell's position and some do not; the adapter calls
     * onAdd(position), which by default hands over to onAdd().
     */
    public interface OnAddListener {
        default void onAdd() {
        }

        default void onAdd(int position) {
            onAdd();
        }
    }

    public interface OnPreviewListener {
        void onPreview(int position);
    }

    public PhotoAdapter(Context context) {
        this.context = context;
    }

    /**
     * The adapter keeps and shows this very list, so callers may add to it and then notify.
     */
    public List<LocalMedia> getList() {
        return list;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    /**
     * Number of photos, the add cell not counted.
     */
    public int getCount() {
        return list.size();
    }

    public int getMaxSelect() {
        return maxSelect;
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public void setEnableDelete(boolean enableDelete) {
        this.enableDelete = enableDelete;
    }

    public void setTextEnable(boolean textEnable) {
        this.textEnable = textEnable;
    }

    public String getTextDefault() {
        return textDefault;
    }

    public void setTextDefault(String textDefault) {
        this.textDefault = textDefault;
        this.textCallback = textDefault;
    }

    public void setHintDefault(String hintDefault) {
        this.hintDefault = hintDefault;
    }

    public String getTextCallback() {
        return textCallback;
    }

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    public void setOnPreviewListener(OnPreviewListener onPreviewListener) {
        this.onPreviewListener = onPreviewListener;
    }

    /**
     * The add cell follows the photos while there are fewer than maxSelect of them.
     */
    @Override
    public int getItemCount() {
        return list.size() < maxSelect ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < list.size() ? TYPE_PHOTO : TYPE_ADD;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The previous row's watcher goes first, so setting the text below writes nowhere.
        if (holder.watcher != null) {
            holder.etText.removeTextChangedListener(holder.watcher);
            holder.watcher = null;
        }
        holder.etText.setHint(hintDefault);
        if (getItemViewType(position) == TYPE_ADD) {
            bindAdd(holder);
        } else {
            bindPhoto(holder, list.get(position));
        }
    }

    private void bindAdd(ViewHolder holder) {
        Glide.with(context).clear(holder.ivPhoto);
        holder.ivPhoto.setImageDrawable(null);
        holder.tvAdd.setVisibility(View.VISIBLE);
        holder.tvDelete.setVisibility(View.GONE);
        textCallback = textDefault;
        holder.etText.setText(textDefault);
        holder.etText.setEnabled(textEnable);
        if (textEnable) {
            holder.watcher = new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    textCallback = s.toString();
                }
            };
            holder.etText.addTextChangedListener(holder.watcher);
        }
        holder.ivPhoto.setOnClickListener(v -> {
            if (onAddListener != null) {
                onAddListener.onAdd(holder.getAdapterPosition());
            }
        });
    }

    private void bindPhoto(ViewHolder holder, LocalMedia media) {
        holder.tvAdd.setVisibility(View.GONE);
        // Same order of sources as the preview: server URL, local path, compressed path, then a
        // drawable id. With none, the cell is cleared.
        Object model = null;
        if (!TextUtils.isEmpty(media.getPathUrl())) {
            model = media.getPathUrl();
        } else if (!TextUtils.isEmpty(media.getPath())) {
            model = media.getPath();
        } else if (!TextUtils.isEmpty(media.getCompressPath())) {
            model = media.getCompressPath();
        } else if (media.getImageId() != 0) {
            model = media.getImageId();
        }
        Glide.with(context).load(model).placeholder(R.color.color_EFF1F2).into(holder.ivPhoto);

        holder.etText.setText(media.getText());
        boolean editable = textEnable && media.isTextEnable();
        holder.etText.setEnabled(editable);
        if (editable) {
            holder.watcher = new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    media.setText(s.toString());
                }
            };
            holder.etText.addTextChangedListener(holder.watcher);
        }

        holder.tvDelete.setVisibility(enableDelete ? View.VISIBLE : View.GONE);
        holder.tvDelete.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            list.remove(position);
            // The whole list is rebound, since removing may also bring back the add cell.
            notifyDataSetChanged();
        });
        holder.ivPhoto.setOnClickListener(v -> {
            if (onPreviewListener != null) {
                onPreviewListener.onPreview(holder.getAdapterPosition());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivPhoto;
        final TextView tvAdd;
        final TextView tvDelete;
        final EditText etText;
        TextWatcher watcher;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            tvAdd = itemView.findViewById(R.id.tv_add);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            etText = itemView.findViewById(R.id.et_text);
        }
    }

    private abstract static class SimpleWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
