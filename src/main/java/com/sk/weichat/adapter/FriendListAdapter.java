/*
 * Backs a list of friends already sorted by first letter, and lets a letter index jump to them.
 * getView asks the two SectionIndexer methods whether a row is the first with its letter, and
 * shows the letter header only on that row. Avatars load by display name and user id. A section
 * here is the letter's char value, not an index into an array.
 */
package com.sk.weichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.sortlist.SortModel;

import java.util.List;

/**
 * Friends sorted by letter; the first row of each letter shows the letter above it. Row ids are
 * indexes into the list.
 */
public class FriendListAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<SortModel<Friend>> data;

    public FriendListAdapter(Context context, List<SortModel<Friend>> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Keeps the given list itself, not a copy, and redraws. The list must already be grouped by
     * letter, because a header appears only on the first row of each letter.
     */
    public void setData(List<SortModel<Friend>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is passed in. The child views are looked up again on
        // every call, since no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_friend, parent, false);
        }
        TextView catalogTv = convertView.findViewById(R.id.catalog_tv);
        ImageView avatarIv = convertView.findViewById(R.id.avatar_iv);
        TextView nameTv = convertView.findViewById(R.id.name_tv);
        SortModel<Friend> model = data.get(position);
        // Example with letters A, A, B: row 1 maps to section 'A', whose first row is 0, so no
        // header shows. Row 2 maps to 'B', whose first row is 2, so the header shows. Every check
        // scans from the top.
        boolean first = position == getPositionForSection(getSectionForPosition(position));
        catalogTv.setVisibility(first ? View.VISIBLE : View.GONE);
        catalogTv.setText(model.getFirstLetter());
        Friend friend = model.getBean();
        AvatarLoader.getInstance().displayNamedAvatar(friend.getShowName(), friend.getUserId(), avatarIv, true);
        nameTv.setText(friend.getShowName());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * The first row whose letter is the given character, or -1.
     */
    @Override
    public int getPositionForSection(int section) {
        // Each first letter must be non-empty, since charAt(0) reads it.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getFirstLetter().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return data.get(position).getFirstLetter().charAt(0);
    }
}
