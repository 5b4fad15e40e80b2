/*
 * Shows a read-only preview of a News item passed as the "data" extra: rich-text body, images,
 * title, author and date. When the item's target is 1, agree and refuse buttons are shown; each
 * carries the News as its view tag. onClick opens CheckDetailActivity with that News and a flag of
 * 0 for agree or 1 for refuse.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.News;
import com.bradetro.caibian.manager.UrlManager;
import com.bumptech.glide.Glide;
import com.sendtion.xrichtext.RichTextView;

public class NewsPreviewActivity extends BaseActivity implements View.OnClickListener {
    public RichTextView tvCon;
    public TextView title;
    public TextView content;
    public TextView author;
    public News data;

    public View checkParent;
    ImageView first;
    public LinearLayout con;
    public NestedScrollView scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_preview);
        setTitle("预览");

        data = (News) getIntent().getSerializableExtra("data");
        if (data != null) {
            // The review controls appear only for target 1; otherwise check_view keeps its layout
            // visibility and checkParent stays null.
            if (data.getTarget() == 1) {
                checkParent = findViewById(R.id.check_view);
                checkParent.setVisibility(View.VISIBLE);
                View refuse = findViewById(R.id.check_refuse);
                // The News rides on each button's tag so onClick can read it back from the clicked
                // view.
                refuse.setTag(data);
                refuse.setOnClickListener(this);
                View ok = findViewById(R.id.check_agree);
                ok.setTag(data);
                ok.setOnClickListener(this);
            }
        }

        scroll = findViewById(R.id.scroll);
        tvCon = findViewById(R.id.tv_note_content);
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        author = findViewById(R.id.author);
        first = findViewById(R.id.first_img);
        con = findViewById(R.id.container);
        // Any earlier content is cleared from the rich-text view before the body is added at index
        // 0.
        tvCon.clearAllLayout();
        // Spaces become &nbsp; because Html.fromHtml collapses runs of spaces into one. From here
        // on, data and its content must be non-null.
        tvCon.addTextViewAtIndex(0, Html.fromHtml(data.getContent().replaceAll(" ", "&nbsp;")));
        String pic = data.getPic();
        if (!TextUtils.isEmpty(pic)) {
            // pic holds relative image paths separated by ';', each prefixed with
            // UrlManager.ROOT_IMG; for "a.jpg;b.jpg", a.jpg loads into the fixed first_img view
            // and one new ImageView is added to the container for b.jpg.
            String[] split = pic.split(";");
            if (split != null && split.length > 0) {
                for (int i = 0; i < split.length; i++) {
                    final String url = UrlManager.ROOT_IMG + split[i];
                    if (i == 0) {
                        first.setPadding(20, 20, 20, 20);
                        Glide.with(this).asBitmap().load(url).into(first);
                    } else {
                        ImageView imageView = new ImageView(this);
                        imageView.setPadding(20, 20, 20, 20);
                        // Each extra image fills the container's width, and its height follows the
                        // loaded bitmap.
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        con.addView(imageView);
                        Glide.with(this).asBitmap().load(url).into(imageView);
                    }
                }
            }
        }

        title.setText(data.getTitle());
        String au = data.getAuthor();
        // A missing author, or the literal text "null", is shown as 匿名.
        if (TextUtils.isEmpty(au) || au.equalsIgnoreCase("null")) {
            au = "匿名";
        }
        author.setText("作者：" + au + "\n日期：" + data.getDate());

        // Starts the preview at the top after all content views have been added.
        scroll.scrollTo(0, 0);


    }

    @Override
    public void onClick(View v) {
        // Agree sends flag 0 and refuse sends flag 1; the News comes from the clicked button's
        // tag.
        Intent intent = new Intent(NewsPreviewActivity.this, CheckDetailActivity.class);
        intent.putExtra("data", (News) v.getTag());
        switch (v.getId()) {
            case R.id.check_agree:
                intent.putExtra("flag", 0);
                break;
            case R.id.check_refuse:
                intent.putExtra("flag", 1);
                break;

        }
        startActivity(intent);
    }
}
