/*
 * Shows a multi-article card built from a JSON array in the message content. The first element
 * fills the header title, the image and the tap link, and every later element goes to a ListView
 * through TextImgAdapter. Tapping the content opens WebViewActivity with the first article's url.
 * A JSONException is logged, whether it comes from bad JSON or from an element that lacks title,
 * img or url, and whatever was filled before it stays on screen.
 */
package com.sk.weichat.view.chatHolder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.adapter.TextImgAdapter;
import com.sk.weichat.bean.TextImgBean;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.tool.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TextImgManyHolder extends BaseChatHolder {
    TextView titleTv;
    ImageView imageIv;
    ListView itemList;
    /**
     * Null until a first article parses; onContentClick passes it on without checking.
     */
    String linkUrl;


    @Override
    public void bindViews(View view) {
        itemList = view.findViewById(R.id.chat_item_content);
        titleTv = view.findViewById(R.id.chat_title);
        imageIv = view.findViewById(R.id.chat_img);

        warpView = view.findViewById(R.id.chat_warp_view);
    }

    @Override
    public boolean isBubbleShown() {
        return true;
    }

    @Override
    public void bindMessage(ChatMessage message) {
        // A recycled row drops the card it showed, so content that cannot be read leaves no old
        // header, list or link behind.
        titleTv.setText(null);
        imageIv.setImageDrawable(null);
        itemList.setAdapter(null);
        linkUrl = null;
        try {
            JSONArray array = new JSONArray(message.getContent());
            // An empty array leaves the card empty.
            if (array.length() > 0) {
                List<TextImgBean> listItems = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    TextImgBean article = new TextImgBean();
                    article.title = item.getString("title");
                    article.img = item.getString("img");
                    article.url = item.getString("url");
                    // Index 0 feeds the header, so three articles give a header plus a two-row
                    // list.
                    if (i > 0) {
                        listItems.add(article);
                    } else {
                        titleTv.setText(article.title);
                        AvatarLoader.getInstance().displayImage(article.img, imageIv);
                        linkUrl = article.url;
                    }
                }
                // The adapter is set only after the loop, so a failure on any element leaves the
                // list empty even when the header was already filled.
                itemList.setAdapter(new TextImgAdapter(context, listItems));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onContentClick(View v) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // If no article was parsed, the url extra is null.
        intent.putExtra("url", linkUrl);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId(boolean isFromSelf) {
        return isFromSelf ? R.layout.chat_from_item_text_img_many : R.layout.chat_to_item_text_img_many;
    }

}
