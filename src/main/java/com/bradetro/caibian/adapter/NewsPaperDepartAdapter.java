/*
 * Lists departments by name, using the shared channel_item row. A tap passes the department to the
 * hosting Context if it implements OnItemClick, and nothing happens otherwise.
 */
package com.bradetro.caibian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.NewsPaperDepartResult;

import java.util.List;

public class NewsPaperDepartAdapter extends RecyclerView.Adapter<NewsPaperDepartAdapter.Holder> {

    private List<NewsPaperDepartResult.NewsPaperDepart>datas;
    private Context mContext;

    /**
     * The caller's list is used directly. Changes to it appear only after a notify call, and a
     * null list shows no rows.
     */
    public NewsPaperDepartAdapter(Context mContext,List<NewsPaperDepartResult.NewsPaperDepart> datas) {
        this.datas = datas;
        this.mContext = mContext;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;
        // Every row inflates the same layout because getItemViewType is not overridden.
        view= LayoutInflater.from(mContext).inflate(R.layout.channel_item,parent,false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final NewsPaperDepartResult.NewsPaperDepart depart=datas.get(position);

        holder.title.setText(depart.getDeptName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs at tap time, so a Context without the interface simply receives
                // no callbacks.
                if (mContext instanceof OnItemClick) {
                    ((OnItemClick) mContext).onClick(depart);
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
     * Implemented by the host Context to learn which department was chosen.
     */
    public interface OnItemClick{
        void onClick(NewsPaperDepartResult.NewsPaperDepart depart);
    }
}
