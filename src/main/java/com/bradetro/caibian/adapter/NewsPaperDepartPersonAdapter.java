/*
 * Lists the people of a department by employee name, using the shared channel_item row. A tap
 * passes that person to the hosting Context if it implements OnItemClick; otherwise the tap has no
 * effect.
 */
package com.bradetro.caibian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.NewsPaperDepartPersonResult;

import java.util.List;

public class NewsPaperDepartPersonAdapter extends RecyclerView.Adapter<NewsPaperDepartPersonAdapter.Holder> {

    private List<NewsPaperDepartPersonResult.NewsPaperDepartPerson>datas;
    private Context mContext;

    /**
     * The list reference is stored as given. A null list means zero rows, and later edits need a
     * notify call to appear.
     */
    public NewsPaperDepartPersonAdapter(Context mContext,List<NewsPaperDepartPersonResult.NewsPaperDepartPerson> datas) {
        this.datas = datas;
        this.mContext = mContext;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;
        // A single layout serves all rows because no view types are defined.
        view= LayoutInflater.from(mContext).inflate(R.layout.channel_item,parent,false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final NewsPaperDepartPersonResult.NewsPaperDepartPerson person=datas.get(position);

        holder.title.setText(person.getEmployName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each tap, so a host that does not implement the interface gets no
                // callback and no error.
                if (mContext instanceof OnItemClick) {
                    ((OnItemClick) mContext).onClick(person);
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
     * Implemented by the host Context to receive the tapped person.
     */
    public interface OnItemClick{
        void onClick(NewsPaperDepartPersonResult.NewsPaperDepartPerson person);
    }
}
