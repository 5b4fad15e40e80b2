/*
 * Lists the people given a task, each with a circular avatar, a name and a three-step progress
 * strip for received, in progress and finished. The adapter owns its list: setData replaces the
 * contents and clear empties it, and each is followed by a full refresh. Binding resets the strip
 * and then redraws it from the item's status.
 */
package com.bradetro.caibian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.TaskBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class LeadTaskDetailAdapter extends RecyclerView.Adapter<LeadTaskDetailAdapter.Holder> {

    private Context context;

    public LeadTaskDetailAdapter(Context mContext) {
        this.context = mContext;
    }

    /**
     * Starts empty and is never replaced, only refilled, so getItemCount needs no null check.
     */
    ArrayList <TaskBean.InfotwoBean> data = new ArrayList<>();
    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter until setData is called again.
     */
    public void setData(ArrayList<TaskBean.InfotwoBean> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LeadTaskDetailAdapter.Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.lead_item_layout, viewGroup, false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LeadTaskDetailAdapter.Holder holder, int i) {
        TaskBean.InfotwoBean taskBean = data.get(i);
        int status = taskBean.getTwoTaskStatus();
        // Status 1 marks received and in progress. Status 2 also marks finished. Status 0 and any
        // other value keep the layout's not-received state, set first since holders are reused.
        holder.jieshou_tv.setText("未接收");
        holder.wancheng_tv.setText("未完成");
        // jinxing_tv's colours are never changed here, so they serve as the default colour that
        // undoes the blue applied for a previous item.
        holder.jieshou_tv.setTextColor(holder.jinxing_tv.getTextColors());
        holder.wancheng_tv.setTextColor(holder.jinxing_tv.getTextColors());
        holder.jieshou.setBackgroundResource(R.drawable.bg_step_todo);
        holder.jinxing.setBackgroundResource(R.drawable.bg_step_todo);
        holder.wancheng.setBackgroundResource(R.drawable.bg_step_todo);
        switch (status) {
            case 0:

                break;
            case 1:
                holder.jieshou_tv.setText("已接收");
                // The same blue marks a reached step in both status 1 and status 2.
                holder.jieshou_tv.setTextColor(Color.parseColor("#1E53E3"));
                holder.jieshou.setBackgroundResource(R.mipmap.jieshou2);
                holder.jinxing.setBackgroundResource(R.mipmap.ing2);
                break;
            // Status 2 lights all three steps, so a finished task shows received, in progress and
            // finished together.
            case 2:
                holder.jieshou_tv.setText("已接收");
                holder.wancheng_tv.setText("已完成");
                holder.jieshou_tv.setTextColor(Color.parseColor("#1E53E3"));
                holder.wancheng_tv.setTextColor(Color.parseColor("#1E53E3"));
                holder.jieshou.setBackgroundResource(R.mipmap.jieshou2);
                holder.jinxing.setBackgroundResource(R.mipmap.ing2);
                holder.wancheng.setBackgroundResource(R.mipmap.finish2);
                break;
            default:
                break;
        }

        String twouserName = taskBean.getTworeleaseUser().getTwouserName();
        // Glide's CircleCrop transform crops the avatar to a circle before it is shown.
        Glide.with(context)
                .load(taskBean.getTworeleaseUser().getTwoavatar())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder.avatar);
        holder.username.setText(twouserName);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Empties the list and refreshes, leaving zero rows until setData is called again.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds the avatar, the name, and an icon and a label for each of the three steps.
     * jinxing_tv's colours are only read.
     */
    public class Holder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView username;
        ImageView wancheng;
        ImageView jieshou;
        ImageView jinxing;
        TextView jieshou_tv;
        TextView jinxing_tv;
        TextView wancheng_tv;
        public Holder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            username = itemView.findViewById(R.id.username);
            jieshou_tv = itemView.findViewById(R.id.jieshou_tv);
            jinxing_tv = itemView.findViewById(R.id.jinxing_tv);
            wancheng_tv = itemView.findViewById(R.id.wancheng_tv);
            wancheng = itemView.findViewById(R.id.wancheng);
            jieshou = itemView.findViewById(R.id.jieshou);
            jinxing = itemView.findViewById(R.id.jinxing);

        }
    }
}
