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

/**
 * ListView of users, each showing its distance from the current device location.
 */
public class NearbyUserAdapter extends BaseAdapter {
    private List<User> users;
    private Context context;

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
        // Returns the position, not the User.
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
        ImageView avatarIv = (ImageView) ViewUtil.getView(convertView, R.id.avatar_img);
        TextView nickNameTv = (TextView) ViewUtil.getView(convertView, R.id.nick_name_tv);
        TextView desTv = (TextView) ViewUtil.getView(convertView, R.id.des_tv);
        User friend = users.get(position);

        AvatarLoader.getInstance().displayNamedAvatar(friend.getNickName(), friend.getUserId(), avatarIv, true);

        // 0 marks a missing coordinate. A user whose latitude or longitude is exactly 0 is
        // therefore shown as not sharing a position.
        double touserLng = 0;
        double touserLat = 0;
        if (friend != null && friend.getLoc() != null) {
            touserLat = friend.getLoc().getLat();
            touserLng = friend.getLoc().getLng();
        }

        double me_userLat = 0;
        double me_userLng = 0;
        // Both of the device's coordinates must be non-zero, otherwise they are treated as
        // unknown.
        if (MyApplication.getInstance().getLocationHelper().getLatitude() != 0 && MyApplication.getInstance().getLocationHelper().getLongitude() != 0) {
            me_userLat = MyApplication.getInstance().getLocationHelper().getLatitude();
            me_userLng = MyApplication.getInstance().getLocationHelper().getLongitude();
        }

        if (touserLat != 0 && touserLng != 0 && me_userLat != 0 && me_userLng != 0) {
            LatLng gpstobdpoint = new LatLng(touserLat,touserLng);
            LatLng anddbdpoint = new LatLng(me_userLat,me_userLng);
            double siji = DistanceUtil.getDistance(gpstobdpoint,anddbdpoint);
            // ".##" requires no integer digit and rounds to at most two decimals. For example,
            // 1234.567 gives "1234.57" and 0.25 gives ".25".
            DecimalFormat df = new DecimalFormat(".##");
            String sijijing = df.format(siji);
            // Only an exact ".0" result has its point removed, leaving "0".
            if (sijijing.equals(".0")) {
                sijijing = sijijing.replaceAll("\\.","");
            }
            desTv.setText(context.getString(R.string.instance_person) + " " + sijijing + " " + context.getString(R.string.instance_));
        } else {
            desTv.setText(R.string.this_friend_not_open_position);
        }

        nickNameTv.setText(friend.getNickName());
        return convertView;
    }
}
