/*
 * Lists title-and-image entries, each opening its url in the in-app web view when tapped. getView
 * inflates a row once, stores its views in a ViewHolder on the row's tag and reuses them when the
 * row is recycled. Each bind sets the title, loads the image through AvatarLoader and installs a
 * click listener tied to that entry.
 */
package com.sk.weichat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.TextImgBean;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.tool.WebViewActivity;

import java.util.List;

public class TextImgAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<TextImgBean> items;

    public TextImgAdapter(Context context, List<TextImgBean> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null or empty list yields 0 rows, so getView is never asked for a position in that
        // case.
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the bean itself, or null when the list is null or empty.
        if (items != null && items.size() > 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_text_img_many, null);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.textimg_title_tv);
            holder.imageView = convertView.findViewById(R.id.textimg_img_iv);
            holder.rootLayout = convertView.findViewById(R.id.textimg_rootview);
            // The holder travels with the recycled view, so later binds skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TextImgBean item = items.get(position);
        holder.titleView.setText(item.title);
        AvatarLoader.getInstance().displayImage(item.img, holder.imageView);
        // The listener is replaced on every bind so a recycled row opens its current entry's url,
        // which is sent under the "url" extra.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", item.url);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        ImageView imageView;
        LinearLayout rootLayout;
    }
}
