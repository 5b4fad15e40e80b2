/*
 * Lists newspaper entries by media name, using the shared channel_item row. A tap hands the entry
 * to the hosting Context when it implements OnItemClick; otherwise taps are ignored.
 */
package com.bradetro.caibian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.NewsPaperResult;

import java.util.List;

public class NewsPaperAdapter extends RecyclerView.Adapter<NewsPaperAdapter.Holder> {

    private List<NewsPaperResult.NewsPaperInfo>datas;
    private Context mContext;

    /**
     * The list is kept by reference. A null list shows no rows.
     */
    public NewsPaperAdapter(Context mContext,List<NewsPaperResult.NewsPaperInfo> datas) {
        this.datas = datas;
        this.mContext = mContext;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;
        // No view types are defined, so every row uses this one layout.
        view= LayoutInflater.from(mContext).inflate(R.layout.channel_item,parent,false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final NewsPaperResult.NewsPaperInfo newsPaperInfo=datas.get(position);

        holder.title.setText(newsPaperInfo.getMediaName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interface check runs on each tap, so a host without the interface simply
                // receives no callback.
                if (mContext instanceof OnItemClick) {
                    ((OnItemClick) mContext).onClick(newsPaperInfo);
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
     * Implemented by the host Context to receive the entry whose row was tapped.
     */
    public interface OnItemClick{
        void onClick(NewsPaperResult.NewsPaperInfo newsPaperInfo);
    }
}
