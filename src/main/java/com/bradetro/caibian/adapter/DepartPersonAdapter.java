/*
 * Lists department members by nickname in channel_item, the same row layout the department list
 * uses, and hands the tapped member to the Context passed in. Clicks are delivered only when that
 * context implements this class's OnItemClick.
 */
package com.bradetro.caibian.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.DepartPersonResult;

import java.util.List;

public class DepartPersonAdapter extends RecyclerView.Adapter<DepartPersonAdapter.Holder> {

    private List<DepartPersonResult.DepartPerson> datas;
    private Context mContext;

    public DepartPersonAdapter(Context context, List<DepartPersonResult.DepartPerson> datas) {
        this.datas = datas;
        this.mContext = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.channel_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        final DepartPersonResult.DepartPerson person = datas.get(i);
        holder.title.setText(person.getNickname());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the context lacks the interface, the tap is silently ignored.
                if (mContext instanceof OnItemClick) {
                    ((OnItemClick) mContext).onClick(person);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so a null list passed to the constructor shows an empty
        // list.
        if (datas != null) {
            return datas.size();
        } else {
            return 0;
        }
    }

    class Holder extends RecyclerView.ViewHolder {

        TextView title;

        public Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.name);
        }
    }

    /**
     * This interface is separate from DepartAdapter.OnItemClick. Because the two onClick methods
     * take different parameter types, one Activity can implement both and receive department and
     * member taps as overloads.
     */
    public interface OnItemClick {
        void onClick(DepartPersonResult.DepartPerson depprson);
    }


}
