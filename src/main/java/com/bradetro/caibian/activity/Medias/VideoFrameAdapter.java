/*
 * Shows a list of image paths as tiles, each loaded with Glide and center-cropped, with a time
 * label under it. Item i is labelled as i seconds, so the list is treated as one frame per second.
 * Clicks go through one shared listener. The adapter tags each item view with its position and, in
 * onClick, forwards that position to the ItemClickListener given through setClickListener, if one
 * is set.
 */
package com.bradetro.caibian.activity.Medias;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.ItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class VideoFrameAdapter extends RecyclerView.Adapter<VideoFrameAdapter.Holder> implements View.OnClickListener {
    private List<String> list;
    private Context context;
    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public VideoFrameAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.frame_item, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int i) {

        String path = list.get(i);
        Glide.with(context).load(path).apply(new RequestOptions().centerCrop()).into(holder.img);
        // The position is stored as a tag so the single shared onClick can tell which item was
        // hit. It is set on every bind because item views are recycled for other positions.
        holder.itemView.setTag(R.id.tag, i);
        holder.itemView.setOnClickListener(this);
        // Position is converted to milliseconds, for example i = 75 gives 75000 ms, which is shown
        // as "01:15".
        holder.time.setText(generateTimeString(i * 1000));
    }

    /**
     * Takes milliseconds and truncates them to whole seconds. Hours appear only when nonzero and
     * are not zero-padded, while minutes and seconds always have two digits. For example, 3725000
     * becomes 3725 s, which gives sec 5, min 62, hours 1, then min 2, so the result is "1:02:05".
     */
    private String generateTimeString(long time) {
        time = time / 1000;
        long sec = time % 60;
        long min = time / 60;
        long hours = min / 60;
        StringBuilder builder=new StringBuilder();
        if(hours>0){
            builder.append(hours+":");
        }
        min=min%60;
        if(min>=10){
            builder.append(min+":");
        }else{
            builder.append("0"+min+":");
        }
        if(sec>=10){
            builder.append(sec);
        }else{
            builder.append("0"+sec);
        }
        return  builder.toString();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag(R.id.tag);
        // Without a listener, clicks are silently ignored.
        if (clickListener != null) {
            clickListener.itemClick(view, position);
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView time;

        public Holder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            time=itemView.findViewById(R.id.time);
        }
    }
}
