/*
 * Builds avatar addresses from the server config held by CoreManager and hands them, or plain
 * URLs, to Glide, which loads them into the view. Each call reads the base address again, so a
 * changed config takes effect on the next load. updateAvatar differs from displayNamedAvatar in
 * two ways: it gives the request a signature that skips cached copies, and it sets no description.
 */
package com.sk.weichat.helper;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.sk.weichat.ui.base.CoreManager;

/**
 * Loads avatars and images into ImageViews with Glide. An avatar's address is the config's avatar
 * base, "t/" for the thumbnail or "o/" for the original, then the user id and ".jpg".
 */
public class AvatarLoader {
    private static final AvatarLoader INSTANCE = new AvatarLoader();

    public static AvatarLoader getInstance() {
        return INSTANCE;
    }

    private static String getAvatarUrl(ImageView imageView, String userId, boolean isThumb) {
        String base = CoreManager.getInstance(imageView.getContext()).getConfig().downloadAvatarUrl;
        // It returns null when either part is missing, rather than building an address such as
        // "t/.jpg".
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(userId)) {
            return null;
        }
        // Example: the base ".../avatar/" with user 10001 and isThumb true gives
        // ".../avatar/t/10001.jpg".
        return base + (isThumb ? "t/" : "o/") + userId + ".jpg";
    }

    /**
     * The name is the view's content description.
     */
    public void displayNamedAvatar(String nickName, String userId, ImageView imageView, boolean isThumb) {
        imageView.setContentDescription(nickName);
        Glide.with(imageView).load(getAvatarUrl(imageView, userId, isThumb)).into(imageView);
    }

    /**
     * Reloads past the cache, after the avatar has changed.
     */
    public void updateAvatar(String userId, ImageView imageView, boolean isThumb) {
        // Using the current time as the signature makes a cache key that no earlier load shares,
        // so Glide fetches the image again.
        Glide.with(imageView).load(getAvatarUrl(imageView, userId, isThumb))
                .signature(new ObjectKey(System.currentTimeMillis()))
                .into(imageView);
    }

    public void displayImage(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
