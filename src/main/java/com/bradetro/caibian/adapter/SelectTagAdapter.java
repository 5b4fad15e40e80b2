/*
 * Lists tags in three row styles picked by each tag's type: normal tags, "more" entries, and title
 * rows. A tap on a row or on its text hands the tag and its type to the hosting Context when it
 * implements OnItemClick, so the host can tell a heading from a tag from a "more" entry.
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

public class SelectTagAdapter extends RecyclerView.Adapter<SelectTagAdapter.Holder> {

    private List<UploadTag>datas;
    private Context mContext;

    public SelectTagAdapter(List<UploadTag> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;

        // Type 2 gives a normal tag, type 3 a "more" item, and any other value, such as 0 or 1, a
        // title row. All three layouts must contain a view with id name, because Holder looks it
        // up.
        if(viewType==2) view= LayoutInflater.from(mContext).inflate(R.layout.tag_item,parent,false);
        else if(viewType==3) view=LayoutInflater.from(mContext).inflate(R.layout.tag_item_more,parent,false);
        else view=LayoutInflater.from(mContext).inflate(R.layout.tag_title,parent,false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final UploadTag uploadTag=datas.get(position);

        holder.title.setText(uploadTag.getTagName());
      // One listener is attached to both the row and its text, so a tap on either reports the same
      // item.
      View.OnClickListener oncliker=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof OnItemClick) {
                    ((OnItemClick) mContext).onClick(uploadTag,getItemViewType(position));
                }
            }
        };
        holder.itemView.setOnClickListener(oncliker);
        holder.title.setOnClickListener(oncliker);

    }

    @Override
    public int getItemViewType(int position) {
        // The tag's type is used directly as the view type, so rows of the same type reuse each
        // other's holders.
        return datas.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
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
     * Implemented by the host Context. It receives the tag together with its type: 2, 3, or
     * another value for a title row.
     */
    public interface OnItemClick{
        void onClick(UploadTag uploadTag, int type);
    }
}
