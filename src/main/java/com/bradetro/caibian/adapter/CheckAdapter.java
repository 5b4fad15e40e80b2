/*
 * Shows News items as rows with a title and a time, and opens NewsPreviewActivity for a tapped
 * item. The click handler first stamps the item's target from the type field, so callers set it
 * with setType before the user taps; the item then goes to the new screen under the extra key
 * "data".
 */
package com.bradetro.caibian.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.NewsPreviewActivity;
import com.bradetro.caibian.bean.News;

import java.util.List;

public class CheckAdapter extends RecyclerView.Adapter<CheckAdapter.Holder> {

    private List<News> datas;
    private Context mContext;

    public CheckAdapter(List<News> datas, Context context) {
        this.datas = datas;
        this.mContext = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.check_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        final News n = datas.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                News nn = datas.get(position);
                // Any type other than 1, including the default 0 when setType was never called,
                // gives target 0. The change is made on the list element itself, so it stays in
                // datas.
                if (type == 1) {
                    nn.setTarget(1);
                } else {
                    nn.setTarget(0);
                }
                Intent intent = new Intent(mContext, NewsPreviewActivity.class);
                // Passing News through the intent requires it to be Serializable or Parcelable.
                intent.putExtra("data", nn);
                mContext.startActivity(intent);
            }
        });
        // Concatenating with an empty string yields a String, so a null title shows as the text
        // null instead of failing.
        holder.title.setText("" + n.getTitle());
        String date = n.getDate();
        // An empty or null date shows the fixed text "刚刚" instead of a blank time.
        if (TextUtils.isEmpty(date)) {
            holder.date.setText("刚刚");
        } else {
            holder.date.setText(date);
        }
    }

    @Override
    public int getItemCount() {
        if (datas != null) {
            return datas.size();
        } else {
            return 0;
        }
    }

    class Holder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView date;

        public Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            date = itemView.findViewById(R.id.news_time);
        }

    }

    public int type;

    public void setType(int type) {
        this.type = type;
    }
}
