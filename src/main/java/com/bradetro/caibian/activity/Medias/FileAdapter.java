/*
 * Shows a list of FileBean items in a RecyclerView with one layout per file type, taking each view
 * type from the ordinal of the bean's type. Holders look up only the views their layout has and
 * size the thumbnails of most types to a third of the screen width. Binding loads thumbnails
 * through Glide, shows a formatted duration for videos and a name and size for documents, and
 * shows the selection marker only in multi-select mode. The adapter is itself the click listener
 * for rows and markers, and it forwards each click with its stored position to an
 * ItemClickListener.
 */
package com.bradetro.caibian.activity.Medias;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.ItemClickListener;
import com.bradetro.caibian.manager.FileUtils;
import com.bradetro.caibian.manager.UIUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.Holder>
        implements View.OnClickListener{
    public Context mContext;
    public ArrayList<FileBean> datas;
    /**
     * Multi-select mode; setMutiAble only changes the flag, so rows already on screen keep their
     * marker state until they are bound again.
     */
    public boolean mutiAble = false;

    public FileAdapter(Context context, ArrayList<FileBean> fileBeans) {
        mContext = context;
        datas = fileBeans;
    }

    public boolean isMutiAble() {
        return mutiAble;
    }

    public void setMutiAble(boolean mutiAble) {
        this.mutiAble = mutiAble;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the view type, so the cases 0 to 3 below follow the declaration
        // order of that enum.
        return datas.get(position).getType().ordinal();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layId;
        switch (viewType) {
            case 0:
                layId = R.layout.file_layout_image;
                break;
            case 1:
                layId = R.layout.file_layout_video;
                break;
            case 2:
                layId = R.layout.file_layout_doc;
                break;
            case 3:
                layId = R.layout.file_layout_none;
                break;
            // Any other ordinal falls back to the image layout, and the holder then takes its
            // default branch.
            default:
                layId = R.layout.file_layout_image;
        }
        View v = LayoutInflater.from(mContext).inflate(layId, parent, false);

        return new Holder(v, viewType);
    }

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Reads the position saved at bind time, for the whole row and for its selection marker
        // alike; the listener also receives the clicked view, so it can tell the two apart.
        int pos= (int)v.getTag(R.id.tag);
        if(itemClickListener!=null){
            itemClickListener.itemClick(v,pos);
        }
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FileBean fileBean = datas.get(position);
        // Set again on every bind because holders are recycled and the tag must match the current
        // position.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(R.id.tag,position);
        int type = getItemViewType(position);
        switch (type) {
            case 0:
            case 1:
                // Types 0 and 1 share this branch, but only video holders have a duration view, so
                // the duration is set only for type 1.
                if (type == 1) {
                    holder.duration.setText(FileUtils.getFormatDuration(fileBean.getDuration()));
                }
                Glide.with(mContext).load(fileBean.getPath()).apply(new RequestOptions().centerCrop()).into(holder.icon);

                if (mutiAble) {
                    holder.select.setVisibility(View.VISIBLE);
                    holder.select.setSelected(fileBean.isSelected());
                    holder.select.setTag(R.id.tag,position);
                    holder.select.setOnClickListener(this);
                } else {
                    holder.select.setVisibility(View.GONE);
                }
                break;
            case 2:
                holder.mTitle.setText(fileBean.getName());
                holder.mDes.setText(FileUtils.getFormatSize(fileBean.getSize()));
                if (mutiAble) {
                    holder.select.setVisibility(View.VISIBLE);
                    holder.select.setSelected(fileBean.isSelected());
                    holder.select.setTag(R.id.tag,position);
                    holder.select.setOnClickListener(this);
                } else {
                    holder.select.setVisibility(View.GONE);
                }
                break;
            // Type 3 shows a fixed camera image and no selection marker, whatever the mode.
            case 3:
                Glide.with(mContext).load(R.drawable.camera).into(holder.icon);
                break;
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas != null ? datas.size() : 0;
    }

    /**
     * View fields are looked up per view type, and the ones a layout lacks stay null;
     * onBindViewHolder touches only the fields of the matching type.
     */
    class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView duration;
        TextView mTitle, mDes;
        ImageView select;

        public Holder(View itemView, int viewType) {
            super(itemView);
            // The context must be an Activity for this cast; the width gives square thumbnails a
            // third of its size, so 1080 px gives 360 px.
            int width = UIUtils.getWidth((Activity) mContext);
            icon = itemView.findViewById(R.id.file_icon);
            switch (viewType) {
                case 0:
                    select = itemView.findViewById(R.id.file_select);

                    icon.getLayoutParams().width = width / 3;
                    icon.getLayoutParams().height = width / 3;
                    break;
                case 1:
                    duration = itemView.findViewById(R.id.duration);
                    select = itemView.findViewById(R.id.file_select);
                    icon.getLayoutParams().width = width / 3;
                    icon.getLayoutParams().height = width / 3;
                    break;
                // Document rows keep the icon at the size set in their layout.
                case 2:
                    select = itemView.findViewById(R.id.file_select);
                    mTitle = itemView.findViewById(R.id.file_title);
                    mDes = itemView.findViewById(R.id.file_des);
                    break;
                default:

                    icon.getLayoutParams().width = width / 3;
                    icon.getLayoutParams().height = width / 3;
                    break;
            }
        }
    }
}
