/*
 * Lists MapUser entries in layout_user_item rows. Each row shows the user's name, the name of the
 * user's first role, and a circle-cropped avatar loaded with Glide. Row clicks are forwarded to an
 * optional ItemClickListener with the bound position.
 */
package com.bradetro.caibian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.MapUser;
import com.bradetro.caibian.bean.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.Holder> {
    private List<MapUser> users;
    /**
     * Optional; when it is null, clicks on a row do nothing.
     */
    private ItemClickListener itemClickListener;

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private Context context;

    public UserAdapter(List<MapUser> users, Context context) {
        this.users = users;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_user_item, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // A null entry still takes a row but gets no text, avatar or click listener.
        MapUser user =users.get(position);
        if(user!=null){
            holder.title.setText(user.getUserName());
            List<User.RoleEntity> role=user.getRole();
            // Only the first role is shown; a null or empty role list leaves the description view
            // as it was.
            if(role!=null&&role.size()>0){
                holder.des.setText(role.get(0).getRoleName());
            }
            // circleCrop() crops the loaded avatar into a circle; no placeholder or error image is
            // set.
            Glide.with(context).load(user.getAvatar()).apply(new RequestOptions().circleCrop()).into(holder.icon);
            // The listener captures the position at bind time and is replaced on each bind, so a
            // recycled row reports its latest position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        itemClickListener.itemClick(v,position);
                    }
                }
            });
        }


    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView simply shows no rows.
        if (users != null)
            return users.size();
        return 0;
    }

    class Holder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView des;

        /**
         * Looks up the three views once per inflated row so that binding only sets their content.
         */
        public Holder(View itemView) {
            super(itemView);
            icon=itemView.findViewById(R.id.icon);
            title=itemView.findViewById(R.id.title);
            des=itemView.findViewById(R.id.des);

        }
    }
}
