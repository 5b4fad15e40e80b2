/*
 * Shows a list of News items, choosing one of five item layouts from each item's own type value
 * and binding a title, a date and a rounded thumbnail. getItemViewType returns News.getType(), so
 * that one number picks the layout in onCreateViewHolder, the view ids looked up in Holder, and
 * the branch taken in onBindViewHolder. A tap goes to the hosting Context if it implements
 * OnItemClick. Otherwise the mode set through setType, together with whether the item is a video
 * (type 5), decides which preview or edit screen starts with the item attached.
 */
package com.bradetro.caibian.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.NewsPreviewActivity;
import com.bradetro.caibian.activity.PreviewActivity;
import com.bradetro.caibian.activity.PreviewUpdateActivity;
import com.bradetro.caibian.activity.SendVideoRetryActivity;
import com.bradetro.caibian.activity.VideoPreviewActivity;
import com.bradetro.caibian.bean.News;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.myview.ImagePicView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class MysendAdapter extends RecyclerView.Adapter<MysendAdapter.Holder> {

    private Context mContext;
    private List<News>datas;
    /**
     * Mode chosen by the host. Values 1, 2 and 3 each send taps to a different pair of screens.
     * Any other value, including the default 0, makes a tap do nothing unless the context
     * implements OnItemClick.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The list is kept by reference, so later changes by the caller appear after a notify call. A
     * null list gives zero items.
     */
    public MysendAdapter(List<News> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
    }

    @Override
    public MysendAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;
        // viewType is the item's News type. Values 1, 2 and 3 pick the single, double and triple
        // layouts, 5 picks the video layout, and 0, 4 or any other value falls back to the plain
        // layout.
        switch (viewType){
            case 0:
                view= LayoutInflater.from(mContext).inflate(R.layout.mysend_item,parent,false);
                break;
            case 1:
                view= LayoutInflater.from(mContext).inflate(R.layout.mysend_item_single,parent,false);
                break;
            case 2:
                view= LayoutInflater.from(mContext).inflate(R.layout.mysend_item_double,parent,false);
                break;
            case 3:
                view= LayoutInflater.from(mContext).inflate(R.layout.mysend_item_triple,parent,false);
                break;
            case 5:
                view= LayoutInflater.from(mContext).inflate(R.layout.mysend_item_video,parent,false);
                break;

                default:
                    view= LayoutInflater.from(mContext).inflate(R.layout.mysend_item,parent,false);
                    break;
        }

        // viewType is passed on because the video layout uses different view ids from the others.
        return new Holder(view,viewType);
    }

    @Override
    public void onBindViewHolder(final MysendAdapter.Holder holder, int position) {
        // The item is captured here, so a tap opens the item that was bound, not whatever later
        // sits at this position.
        final News news = datas.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A host implementing OnItemClick takes over every tap, and none of the mode-based
                // routing below runs.
                if(mContext instanceof OnItemClick){
                    ((OnItemClick) mContext).onclick(news);
                }else {
                    if (type == 1) {
                        // For a video, only the item's content string is sent, under the key
                        // "path", rather than the whole item.
                        if(getItemViewType(position)==5){
                            Intent intent=new Intent(mContext,VideoPreviewActivity.class);
                            intent.putExtra("path", news.getContent());
                            mContext.startActivity(intent);
                        }else {
                            Intent intent=new Intent(mContext, PreviewActivity.class);
                            intent.putExtra("type",1);
                            intent.putExtra("data",news);
                            mContext.startActivity(intent);
                        }
                    }else if(type==2){
                        if(getItemViewType(position)==5){
                            Intent intent=new Intent(mContext, VideoPreviewActivity.class);
                            intent.putExtra("path", news.getContent());
                            mContext.startActivity(intent);
                        }else {
                            Intent intent=new Intent(mContext, NewsPreviewActivity.class);
                            intent.putExtra("data",news);
                            mContext.startActivity(intent);
                        }
                    }else if(type==3){
                        if(getItemViewType(position)==5){
                            // In mode 3 a video opens the retry-send screen, and any other item
                            // opens the update screen with the item under the key "draft".
                            Intent intent=new Intent(mContext, SendVideoRetryActivity.class);
                            intent.putExtra("data",news);
                            mContext.startActivity(intent);
                        }else {
                            Intent intent=new Intent(mContext, PreviewUpdateActivity.class);
                            intent.putExtra("draft",news);
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        });
        // This test uses the same type as the view type, so it matches the video layout. For
        // videos the cover URL is loaded as given and the date view is left untouched.
        if (news.getType() == 5) {
            Glide.with(mContext).load(news.getCoverChart()).apply(new RequestOptions().transform(new RoundedCorners(UIUtils.dp2px(5)))).into(holder.icon);
            holder.title.setText(news.getTitle());
        }else {
            // Concatenating with "" turns a null title into the text "null".
            holder.title.setText("" + news.getTitle());
            String date = news.getDate();
            // A null or empty date shows the fixed text "刚刚" instead.
            if (TextUtils.isEmpty(date))holder.date.setText("刚刚");
            else holder.date.setText(date);
            // A server picture name is prefixed with UrlManager.ROOT_IMG. Failing that, the first
            // local image is used only when there are at least two. With exactly one image, or
            // none, the icon is hidden.
            if (!TextUtils.isEmpty(news.getPic())) {
                // Visibility is set on every bind because a recycled holder may still be GONE from
                // an earlier item.
                holder.icon.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(UrlManager.ROOT_IMG+news.getPic()).apply(new RequestOptions().transform(new RoundedCorners(UIUtils.dp2px(5)))).into(holder.icon);
            }else {
                List<ImagePicView.ImgData> imgDatas = news.getImgDatas();
                if (imgDatas != null&& imgDatas.size()>1) {
                    ImagePicView.ImgData data = imgDatas.get(0);
                    holder.icon.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(data.getPath()).apply(new RequestOptions().centerCrop()).into(holder.icon);
                }else {
                    holder.icon.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Items with the same type share recycled holders of the same layout.
        return datas.get(position).getType();
    }

    @Override
    public int getItemCount() {
        if(datas!=null) return datas.size();
        return 0;
    }

    class Holder extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView date;
        public TextView option;
        ImageView icon;
        public Holder(View view,int viewType) {
            super(view);
            // Both variants look up news_time and option, but the title and image ids differ:
            // title and pic for videos, news_title and icon otherwise.
            if (viewType == 5) {
                title = view.findViewById(R.id.title);
                icon = view.findViewById(R.id.pic);
                date = view.findViewById(R.id.news_time);
                option =view.findViewById(R.id.option);
            } else {
                icon = view.findViewById(R.id.icon);
                title = view.findViewById(R.id.news_title);
                date = view.findViewById(R.id.news_time);
                option = view.findViewById(R.id.option);
            }

        }
    }

    /**
     * Implemented by the host Context to receive the tapped item instead of the built-in
     * navigation.
     */
    public interface OnItemClick{
        void onclick(News news);
    }
}
