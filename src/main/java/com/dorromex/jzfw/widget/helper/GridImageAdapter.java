/*
 * Feeds a RecyclerView grid with one square cell per picked LocalMedia and, while room is left,
 * one trailing add cell. onCreateViewHolder builds the cells in code according to the view type.
 * onBindViewHolder either loads the picture with Glide or wires the add cell to the listener given
 * at construction. The adapter holds the caller's list itself, not a copy, and setList sends no
 * notification, so after replacing or filling the list the caller has to refresh the grid.
 */
package com.dorromex.jzfw.widget.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of picked pictures: one cell per picture with a delete mark, plus a "+" cell that
 * asks for more while fewer than selectMax are picked. Deleting removes the picture from the
 * list given to setList, so the caller's list stays what the grid shows.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final Context context;
    private final onAddPicClickListener mOnAddPicClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * This is the picture limit; once it is reached, the add cell disappears.
     */
    private int selectMax = 9;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public GridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.context = context;
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public int getSelectMax() {
        return selectMax;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the add cell while below the limit. For example, 3 pictures
        // with selectMax 9 give 4 items, while 9 pictures give 9.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The add cell is always the slot just past the last picture. At the limit no position
        // equals list.size(), so every slot is a picture.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        SquareLayout cell = new SquareLayout(context);
        cell.setPadding(padding, padding, padding, padding);

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView mark = new TextView(context);
        mark.setGravity(Gravity.CENTER);
        // The view type fixes a cell's content at creation: a full-cell grey plus sign, or a small
        // delete mark pinned to the top right corner over the image.
        if (viewType == TYPE_ADD) {
            mark.setText("+");
            mark.setTextSize(30);
            mark.setTextColor(Color.parseColor("#999999"));
            mark.setBackgroundColor(Color.parseColor("#F0F0F0"));
            cell.addView(mark, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mark.setText("\u00d7");
            mark.setTextSize(14);
            mark.setTextColor(Color.WHITE);
            mark.setBackgroundColor(Color.parseColor("#80000000"));
            mark.setPadding(padding * 2, 0, padding * 2, 0);
            cell.addView(mark, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }
        return new ViewHolder(cell, image, mark);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        // Shows the compressed file when the picker made one, else the original path.
        String path = media.isCompressed() ? media.getCompressPath() : media.getPath();
        Glide.with(context).load(path).into(holder.image);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, because
                // earlier deletions shift later cells. A holder already removed reports
                // NO_POSITION, and the bounds check skips it.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    list.remove(index);
                    // A full refresh also brings the add cell back once the count drops below
                    // selectMax.
                    notifyDataSetChanged();
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView delete;

        ViewHolder(View itemView, ImageView image, TextView delete) {
            super(itemView);
            this.image = image;
            this.delete = delete;
        }
    }

    /**
     * A cell as high as it is wide.
     */
    static class SquareLayout extends FrameLayout {
        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passes the width spec as the height spec, so the cell is measured as tall as its
            // column is wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
