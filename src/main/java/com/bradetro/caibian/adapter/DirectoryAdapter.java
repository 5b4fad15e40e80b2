/*
 * Shows folders as rows with a title and last-update day, and opens FileActivity for a tapped
 * folder, passing its id under the key "id". Rows use the file_directory layout that FileAdapter
 * also inflates.
 */
package com.bradetro.caibian.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.FileActivity;
import com.bradetro.caibian.bean.DirectoryWraper;

import java.text.SimpleDateFormat;
import java.util.List;

public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.Holder> {

    private Context mContext;
    private List<DirectoryWraper> datas;


    public DirectoryAdapter(Context context, List<DirectoryWraper> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.file_directory, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final DirectoryWraper f = datas.get(position);
        holder.name.setText(f.getTitle());
        // A new formatter is made on each bind. The pattern keeps only the day, as zero-padded
        // year, month and day joined by hyphens, so two updates on the same day show identical
        // text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(f.getUpdateTime());
        holder.time.setText(date);
        // The listener captures this row's item. Setting it on each bind replaces the one left by
        // the holder's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FileActivity.class);
                intent.putExtra("id",f.getId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        if (datas != null) {
            return datas.size();
        } else {
            return 0;
        }
    }

    class Holder extends RecyclerView.ViewHolder {

        public ImageView type;
        public TextView name;
        public TextView time;

        public Holder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.file_type);
            name = itemView.findViewById(R.id.file_name);
            time = itemView.findViewById(R.id.file_time);
        }
    }
}
