/*
 * Shows a timeline of TaskProcessBean entries in which each bean's type chooses both the row
 * layout and how the row is bound. Types 0 and 1 use left and right layouts with the user's name,
 * avatar and HTML content. Type 2 is a handle row with finish and edit buttons, type 5 uses the
 * wait layout, and every other type uses the info layout. The adapter is itself the click listener
 * for the buttons: binding stores the position in each button's tag, and onClick reads it back and
 * passes it to the optional ItemClickListener.
 */
package com.bradetro.caibian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.TaskProcessBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class TaskProcessAdapter extends RecyclerView.Adapter<TaskProcessAdapter.Holder> implements View.OnClickListener {
    /**
     * A null list counts as empty in getItemCount, but getItemViewType and onBindViewHolder index
     * into it directly.
     */
    private List<TaskProcessBean> datas;
    private Context context;
    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public TaskProcessAdapter(List<TaskProcessBean> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = null;
        // The view type i is the bean's type from getItemViewType. Example: a bean of type 3 has
        // no branch of its own and gets the info layout.
        if (i == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.process_item_left, viewGroup, false);
        } else if (i == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.process_item_right, viewGroup, false);
        } else if (i == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.process_item_handle, viewGroup, false);
        }else if (i == 5) {
            view = LayoutInflater.from(context).inflate(R.layout.process_item_wait, viewGroup, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.process_item_info, viewGroup, false);
        }
        // The type is passed on so the holder only looks up the views that exist in the layout it
        // was given.
        return new Holder(view,i);
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).getType();
    }

    @Override
    public void onBindViewHolder(TaskProcessAdapter.Holder holder, int position) {
        TaskProcessBean bean = datas.get(position);
        // Recomputed from the bean so the bind branches match the layout chosen in
        // onCreateViewHolder.
        int type=getItemViewType(position);
        // Types 0 and 1 need a non-null user. Their content is parsed as HTML, while info rows
        // show the raw text.
        if(type>=0&&type<2){
            holder.name.setText(bean.getUser().getUserName());
            holder.content.setText(Html.fromHtml(bean.getContent()));
            // RoundedCorners(5) rounds the avatar's corners with a 5-pixel radius.
            Glide.with(context).load(bean.getUser().getAvatar()).apply(new RequestOptions().transform(new RoundedCorners(5))).into(holder.icon);
        }else if(type==2){
            holder.handle.setText(Html.fromHtml(bean.getContent()));
            // Both buttons share this adapter as listener and carry the position as their tag; the
            // listener tells them apart by the view it receives.
            holder.finish.setTag(position);
            holder.finish.setOnClickListener(this);
            holder.edit.setTag(position);
            holder.edit.setOnClickListener(this);
        }else if (type==5){
            // The wait layout is bound through the same info view as the fallback rows, because
            // the holder's else branch looks up R.id.info for type 5 too.
            holder.info.setText(bean.getContent());
        }

        else{
            holder.info.setText(bean.getContent());
        }

    }

    @Override
    public int getItemCount() {
        if (datas != null) {
            return datas.size();
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The tag was set as an int at bind time and is unboxed here; only the finish and edit
        // buttons are given this listener.
        int position=(int)v.getTag();
        if(clickListener!=null){
            clickListener.itemClick(v,position);
        }
    }

    class Holder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        TextView content;

        TextView handle;
        ImageView finish;
        ImageView edit;

        TextView info;

        /**
         * The else branch covers type 5 and every unknown type, matching the info-style layouts
         * chosen for them.
         */
        public Holder(View itemView, int type) {
            super(itemView);
            if(type>=0&&type<2){
                icon = itemView.findViewById(R.id.icon);
                name = itemView.findViewById(R.id.name);
                content =itemView.findViewById(R.id.content);
            }else if(type==2){
                handle = itemView.findViewById(R.id.handle);
                finish = itemView.findViewById(R.id.finish);
                edit = itemView.findViewById(R.id.edit);
            }else{
                info=itemView.findViewById(R.id.info);
            }
        }
    }
}
