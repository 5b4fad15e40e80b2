/*
 * Binds a list of TaskBean items to task_item rows in a RecyclerView and forwards row clicks to an
 * optional ItemClickListener along with the bound position. The status passed to the constructor
 * picks how each row's state icon is chosen. -1 derives the icon per item from its read and reply
 * status. 1 depends on the current user's is_lead value and the item's isTwo flag. 2 always shows
 * the progress icon, and any other value shows R.mipmap.wancheng. Each row also shows the release
 * content and three time labels colored by read status, and loads the two users' avatars with
 * Glide.
 */
package com.bradetro.caibian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.MapUser;
import com.bradetro.caibian.bean.TaskBean;
import com.bradetro.caibian.manager.UserManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.Holder> {
    /**
     * Stored as passed; getItemCount calls size() on it directly, so it must be non-null before
     * the RecyclerView asks for a count.
     */
    private List<TaskBean> tasks;
    private View view;
    private Context mContext;
    /**
     * Icon mode read by onBindViewHolder: -1, 1, 2, or any other value as the fallback.
     */
    private int status;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * May stay null; row clicks are then ignored.
     */
    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The status is fixed for the adapter's lifetime, so a list shown in another mode needs a new
     * adapter.
     */
    public TaskAdapter( int status, List<TaskBean> tasks, Context mContext) {
        this.tasks = tasks;
        this.status = status;

        this.mContext = mContext;
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        view = LayoutInflater.from(mContext).inflate(R.layout.task_item, viewGroup, false);
        return new Holder(view);

    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        TaskBean bean = tasks.get(position);

        // A new listener is attached on every bind, so a recycled row reports the position it was
        // last bound to, not its original one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.itemClick(v,position);
                }
            }
        });
        // In this mode both is_lead branches apply the same rule: read status 0 gives jie,
        // otherwise the progress icon, and reply status 1 then overrides either with wancheng.
        // Example: read 1, reply 1 sets progress, then wancheng.
        if (status == -1) {
            // UserManager.getcUser() must return a user here, since its is_lead value is read
            // without a check.
            if (UserManager.getcUser().getIs_lead() == 0) {

                if (bean.getReadStatus() == 0) {
                    holder.state.setImageResource(R.mipmap.jie);
                } else {
                    holder.state.setImageResource(R.drawable.icon_task_status_progress);
                }
                //状态 0：未完成 ,1：完成
                if (bean.getReplyStatus() == 1) {
                    holder.state.setImageResource(R.mipmap.wancheng);
                }
            } else {
                //回复状态 0：未回复  ,1：有回复
                if (bean.getReadStatus() == 0) {
                    holder.state.setImageResource(R.mipmap.jie);
                } else {
                    holder.state.setImageResource(R.drawable.icon_task_status_progress);
                }
                if (bean.getReplyStatus() == 1) {
                    holder.state.setImageResource(R.mipmap.wancheng);
                }

            }
        } else if (status == 1) {
            // Any non-zero is_lead shows jie. With is_lead 0, anpai is shown only when isTwo is 1,
            // so isTwo 0 gives jie.
            if(UserManager.getcUser().getIs_lead()!=0){
                holder.state.setImageResource(R.mipmap.jie);
            }else {
                if(UserManager.getcUser().getIs_lead()==0&&bean.getIsTwo()!=1)
                {
                    holder.state.setImageResource(R.mipmap.jie);
                }else{
                    holder.state.setImageResource(R.mipmap.anpai);
                }
            }

        } else if (status == 2) {
            holder.state.setImageResource(R.drawable.icon_task_status_progress);
        } else {
            holder.state.setImageResource(R.mipmap.wancheng);
        }

        if (bean != null) {
            holder.title.setText(bean.getReleaseContent());
            holder.reTime.setText("发布时间:" + bean.getReleaseTime());

            // The read-status flag chooses between the read time and a fixed placeholder text.
            if (bean.getReadStatus() == 0) {
                holder.replyTime.setText("未回复");
            } else {
                holder.replyTime.setText("回复时间:" + bean.getReadTime());
            }
            // Reply status 1 shows the reply time under the completion label; any other value
            // shows the not-finished text.
            if (bean.getReplyStatus() == 1) {
                holder.receiveTime.setText("完成时间:" + bean.getReplyTime());
            } else {
                holder.receiveTime.setText("未完成");
            }
            // The icon is marked selected only when read status is exactly 1.
            holder.state.setSelected(bean.getReadStatus()==1);
            // One parsed color for read status 1 and the other for every other value, applied to
            // all three time labels alike.
            int textColor = Color.parseColor(bean.getReadStatus()==1?"#499C00":"#FBAD33");
            holder.reTime.setTextColor(textColor);
            holder.replyTime.setTextColor(textColor);
            holder.receiveTime.setTextColor(textColor);

            MapUser user = bean.getReleaseUser();
            if (user != null) {
                holder.reName.setText(user.getUserName());
                // The circle crop is applied to the loaded avatar, and R.drawable.image is shown
                // both while loading and when the load fails.
                Glide.with(mContext).load(user.getAvatar()).apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.drawable.image).placeholder(R.drawable.image)).into(holder.reIcon);
                Log.d("wzk", String.valueOf(user.getAvatar()));
            }
            MapUser receiveUser = bean.getReceiceUser();
            if (receiveUser != null) {
                holder.receiveName.setText(receiveUser.getUserName());
                Glide.with(mContext).load(receiveUser.getAvatar()).apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.drawable.image).placeholder(R.drawable.image)).into(holder.receiveIcon);
            }

        }


    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same task_item layout, so one view type is enough.
        return 0;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }


    /**
     * Looks up the row's views once per inflated row so that binding only sets their content.
     */
    class Holder extends RecyclerView.ViewHolder {

        ImageView state;
        ImageView reIcon, receiveIcon;
        TextView reName, receiveName;
        TextView title;

        public Holder(View itemView) {
            super(itemView);
            reIcon = itemView.findViewById(R.id.release_icon);
            receiveIcon = itemView.findViewById(R.id.receive_icon);
            reName = itemView.findViewById(R.id.release_name);
            receiveName = itemView.findViewById(R.id.receive_name);
            state = itemView.findViewById(R.id.state);
            title = itemView.findViewById(R.id.title);
            reTime = itemView.findViewById(R.id.start);
            replyTime = itemView.findViewById(R.id.reply);


            receiveTime = itemView.findViewById(R.id.end);

        }

        TextView reTime;
        TextView replyTime;

        TextView receiveTime;

    }


}
