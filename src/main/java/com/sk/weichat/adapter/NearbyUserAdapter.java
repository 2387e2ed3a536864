/*
 * Shows a list of nearby users, each row with a named avatar, the nickname and a distance line.
 * getView reuses a recycled row when it is given one. It reads the user's stored coordinates and
 * the device's current coordinates from the application's location helper, then measures the
 * distance between them with the Baidu map utility. Rows lacking either position show a fixed
 * message instead of a distance.
 */
package com.sk.weichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.util.ViewUtil;

import java.text.DecimalFormat;
import java.util.List;

public class NearbyUserAdapter extends BaseAdapter {
    private List<User> users;
    private Context context;

    /**
     * The list is kept by reference, not copied, so changes to it show after notifyDataSetChanged.
     */
    public NearbyUserAdapter(List<User> users, Context context) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_user, parent, false);
        }
        ImageView avatarIv = ViewUtil.getView(convertView, R.id.avatar_img);
        TextView nickNameTv = ViewUtil.getView(convertView, R.id.nick_name_tv);
        TextView desTv = ViewUtil.getView(convertView, R.id.des_tv);
        User friend = users.get(position);

        AvatarLoader.getInstance().displayNamedAvatar(friend.getNickName(), friend.getUserId(), avatarIv, true);

        double friendLng = 0;
        double friendLat = 0;
        if (friend != null && friend.getLoc() != null) {
            friendLat = friend.getLoc().getLat();
            friendLng = friend.getLoc().getLng();
        }

        // The device position is used only when both latitude and longitude are non-zero;
        // otherwise both stay 0 and the distance is skipped.
        double myLat = 0;
        double myLng = 0;
        if (MyApplication.getInstance().getLocationHelper().getLatitude() != 0 && MyApplication.getInstance().getLocationHelper().getLongitude() != 0) {
            myLat = MyApplication.getInstance().getLocationHelper().getLatitude();
            myLng = MyApplication.getInstance().getLocationHelper().getLongitude();
        }

        // A zero in any of the four coordinates counts as no location, so the row falls back to
        // the not-open-position text.
        if (friendLat != 0 && friendLng != 0 && myLat != 0 && myLng != 0) {
            LatLng friendPoint = new LatLng(friendLat,friendLng);
            LatLng myPoint = new LatLng(myLat,myLng);
            double distance = DistanceUtil.getDistance(friendPoint,myPoint);
            // The pattern keeps at most two decimals and no leading integer zero: 1234.567 becomes
            // "1234.57" and 0.456 becomes ".46". A result of exactly ".0" has its dot removed
            // below, leaving "0".
            DecimalFormat df = new DecimalFormat(".##");
            String distanceText = df.format(distance);
            if (distanceText.equals(".0")) {
                distanceText = distanceText.replaceAll("\\.","");
            }
            desTv.setText(context.getString(R.string.instance_person) + " " + distanceText + " " + context.getString(R.string.instance_));
        } else {
            desTv.setText(R.string.this_friend_not_open_position);
        }

        nickNameTv.setText(friend.getNickName());
        return convertView;
    }
}
