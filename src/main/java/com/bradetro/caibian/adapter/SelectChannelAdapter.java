/*
 * Lists channels by name, using the shared channel_item row. A tap passes the channel to the
 * hosting Context if it implements OnItemClick; otherwise taps are ignored.
 */
package com.bradetro.caibian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.ChannelResult;

import java.util.List;

public class SelectChannelAdapter extends RecyclerView.Adapter<SelectChannelAdapter.Holder> {

    private List<ChannelResult.Channel>datas;
    private Context mContext;

    /**
     * The list is stored by reference. A null list yields zero rows, and later changes need a
     * notify call.
     */
    public SelectChannelAdapter(List<ChannelResult.Channel> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;
        // All rows share this layout because no view types are defined.
        view= LayoutInflater.from(mContext).inflate(R.layout.channel_item,parent,false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ChannelResult.Channel channel=datas.get(position);

        holder.title.setText(channel.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interface is checked per tap, so a host without it gets no callback.
                if (mContext instanceof OnItemClick) {
                    ((OnItemClick) mContext).onClick(channel);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        if(datas!=null) return datas.size();
        return 0;
    }

    class Holder extends RecyclerView.ViewHolder{
        TextView title;
        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.name);
        }
    }


    /**
     * Implemented by the host Context to receive the chosen channel.
     */
    public interface OnItemClick{
        void onClick(ChannelResult.Channel channel);
    }
}
