/*
 * Lays out a row of 80 dp square tiles for a list of ImgData. An ImgAdapter, an inner class tied
 * to this view, rebuilds every tile in notifyDataChanged, which setAdapter calls once; createTile
 * makes a text tile for a "+" entry or a non-image type, or a Glide-loaded picture otherwise. Each
 * tile carries its list index as tag and passes clicks to the one listener set by setListener.
 */
package com.bradetro.caibian.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Horizontal strip of square tiles, one per ImgData. Each tile's tag is its Integer index in the
 * list; an entry with an empty path is the "+" tile.
 */
public class ImagePicView extends LinearLayout {
    /**
     * Read at click time, so setting it after the tiles exist still takes effect.
     */
    private OnClickListener listener;

    public ImagePicView(Context context) {
        this(context, null);
    }

    public ImagePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter is not kept; later list changes appear only when notifyDataChanged is called on
     * it again.
     */
    public void setAdapter(ImgAdapter adapter) {
        adapter.notifyDataChanged();
    }

    private View createTile(ImgData data) {
        String path = data.getPath();
        // path is null-checked before length, so an ImgData from the no-argument constructor
        // becomes the "+" tile.
        if (path == null || path.length() == 0 || data.getType() != 0) {
            // "+" tile, or a video/document shown by its file name
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(Color.parseColor("#eeeeee"));
            if (path == null || path.length() == 0) {
                text.setText("+");
                text.setTextSize(30);
            } else {
                text.setText(new File(path).getName());
                text.setTextSize(12);
            }
            return text;
        }
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Object model;
        // Checked in order, so a path starting with http loads as is even if it contains viscms.
        if (path.startsWith("http")) {
            model = path;
        } else if (path.contains("viscms")) {
            // picture already on the server, stored as a relative path
            model = UrlManager.ROOT_IMG + path;
        } else {
            model = new File(path);
        }
        Glide.with(getContext()).load(model).into(image);
        // Glide keeps its request in the ImageView's tag, so the index tag goes on a frame around it
        FrameLayout tile = new FrameLayout(getContext());
        tile.addView(image);
        return tile;
    }

    public class ImgAdapter {
        private List<ImgData> datas;

        /**
         * As an inner class it is created from a view, e.g. view.new ImgAdapter(list), and fills
         * that view.
         */
        public ImgAdapter(List<ImgData> datas) {
            this.datas = datas;
        }

        public void notifyDataChanged() {
            // Clears old tiles first so repeated calls never duplicate; every tile and Glide load
            // is built again.
            removeAllViews();
            int size = UIUtils.dp2px(80);
            for (int i = 0; i < datas.size(); i++) {
                View tile = createTile(datas.get(i));
                // The tag is the index in datas, not ImgData.position; a click handler reads it as
                // (Integer) v.getTag().
                tile.setTag(i);
                tile.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onClick(v);
                    }
                });
                LayoutParams lp = new LayoutParams(size, size);
                // E.g. at density 2 each tile is 160 px with a 10 px gap after it, so three tiles
                // take 510 px.
                lp.rightMargin = UIUtils.dp2px(5);
                addView(tile, lp);
            }
        }
    }

    public static class ImgData implements Serializable {
        private String path;
        private int position;
        // FileSelectActivity.Type ordinal: 0 image, 1 video, 2 document
        private int type;

        public ImgData() {
        }

        public ImgData(String path, int position) {
            this.path = path;
            this.position = position;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
