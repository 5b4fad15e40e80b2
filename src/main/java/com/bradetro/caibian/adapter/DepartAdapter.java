/*
 * Lists departments by name in the channel_item layout and reports a tapped department to the
 * Context given at construction. That context does two jobs: it inflates the rows and, when it
 * implements OnItemClick, it receives the click. Otherwise taps do nothing.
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
import com.bradetro.caibian.bean.DepartResult;

import java.util.List;

public class DepartAdapter extends RecyclerView.Adapter<DepartAdapter.Holder> {

    private List<DepartResult.Depart> datas;
    private Context mContext;

    public DepartAdapter(Context context, List<DepartResult.Depart> datas) {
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
        final DepartResult.Depart depart = datas.get(i);
        holder.title.setText(depart.getDeptName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs at click time, so a host that does not implement the interface
                // gets no callback and no error.
                if (mContext instanceof OnItemClick) {
                    ((OnItemClick) mContext).onClick(depart);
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
     * Implemented by the hosting Activity, since clicks are routed through the constructor's
     * Context rather than through a registered listener.
     */
    public interface OnItemClick {
        void onClick(DepartResult.Depart depart);
    }


}
