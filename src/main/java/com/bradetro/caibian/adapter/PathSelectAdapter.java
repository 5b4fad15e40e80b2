/*
 * Lists selectable sites, showing each site's name and address and marking the chosen one through
 * the selector image's selected state. Clicks go through one listener supplied from outside. Each
 * row stores its adapter position under the R.id.tag tag so that listener can tell which site was
 * tapped.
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
import com.bradetro.caibian.bean.PathResult;

import java.util.List;

public class PathSelectAdapter extends RecyclerView.Adapter<PathSelectAdapter.Holder> {
    Context mContext;
    private List<PathResult.InfoBean> datas;
    /**
     * One listener is shared by every row and tells rows apart only through the stored position
     * tag.
     */
    private View.OnClickListener onClickListener;

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public PathSelectAdapter(List<PathResult.InfoBean> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.path_select_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final PathResult.InfoBean site = datas.get(position);
        // Shows the name and the address on two lines, each after a fixed prefix.
        holder.name.setText("名称-"+site.getSiteName()+"\n地址-"+site.getSiteIp());
        // The mark comes only from the data. To move the selection, update isSelect on the items
        // and notify the adapter.
        holder.selector.setSelected(site.isSelect());
        // The listener must be set before rows are bound. Rows bound earlier get it only when they
        // are bound again.
        if (onClickListener != null) {
            // The tag is rewritten on every bind, so a recycled row reports its current position
            // rather than an old one.
            holder.itemView.setTag(R.id.tag,position);
            holder.itemView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        if (datas != null) return datas.size();
        return 0;
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView selector;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            selector = view.findViewById(R.id.selector);
        }
    }

}
