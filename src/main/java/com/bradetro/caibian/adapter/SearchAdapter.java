/*
 * Lists tags by name, using the shared channel_item row. A tap reports the tag to a listener given
 * through setClicker, not to the Context, so any object can receive the callback.
 */
package com.bradetro.caibian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.UploadTag;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.Holder> {

    private Context mContext;
    private List<UploadTag>datas;
    /**
     * Null until setClicker is called. While it is null, taps do nothing.
     */
    private OnItemClick clicker;

    public void setClicker(OnItemClick clicker) {
        this.clicker = clicker;
    }

    /**
     * The caller's list is kept by reference. A null list shows no rows.
     */
    public SearchAdapter(List<UploadTag> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;
        view= LayoutInflater.from(mContext).inflate(R.layout.channel_item,parent,false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final UploadTag uploadTag=datas.get(position);

        holder.name.setText(uploadTag.getTagName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a clicker set after the rows were bound still receives
                // taps.
                if (clicker != null) {
                     clicker.onClick(uploadTag);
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
        public TextView name;
        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }
    }

    /**
     * Receives the tag whose row was tapped.
     */
    public interface OnItemClick{
        void onClick(UploadTag uploadTag);
    }
}
