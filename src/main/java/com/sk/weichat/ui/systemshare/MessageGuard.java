/*
 * Reads the share intent of the current activity and fills the given ChatMessage. fill picks text
 * or a stream, toLocalFile copies a content stream into the cache so it has a real path, and
 * checkShareMessage closes the screen when nothing usable came. The caller sends the filled
 * message only when checkShareMessage returns false.
 */
package com.sk.weichat.ui.systemshare;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.Toast;

import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the incoming share (ACTION_SEND with text, or an image, video or other file stream) into
 * the chat message to send: type 1 text, 2 image, 6 video, 9 file.
 */
class MessageGuard {

    /**
     * Returns true, having closed the screen with a toast, when the share cannot be sent.
     */
    static boolean checkShareMessage(Activity activity, ChatMessage chatMessage) {
        if (!fill(activity, activity.getIntent(), chatMessage)) {
            Toast.makeText(activity, R.string.share_unsupported, Toast.LENGTH_SHORT).show();
            activity.finish();
            return true;
        }
        return false;
    }

    private static boolean fill(Activity activity, Intent intent, ChatMessage chatMessage) {
        // Only ACTION_SEND is accepted. Other actions, including multi-item shares, count as
        // unsupported.
        if (!Intent.ACTION_SEND.equals(intent.getAction())) {
            return false;
        }
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // With no stream the share must carry non-empty text, which becomes a type 1 message.
        if (uri == null) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (TextUtils.isEmpty(text)) {
                return false;
            }
            chatMessage.setType(1);
            chatMessage.setContent(text);
            return true;
        }
        // The intent's own type wins. When it is absent, the content resolver is asked for the
        // URI's type.
        String mimeType = intent.getType() != null ? intent.getType() : activity.getContentResolver().getType(uri);
        File file = toLocalFile(activity, uri);
        if (file == null) {
            return false;
        }
        // "image/png" gives 2 and "video/mp4" gives 6. Any other type, or no type at all, gives 9,
        // so every file is still sent.
        if (mimeType != null && mimeType.startsWith("image/")) {
            chatMessage.setType(2);
        } else if (mimeType != null && mimeType.startsWith("video/")) {
            chatMessage.setType(6);
        } else {
            chatMessage.setType(9);
        }
        chatMessage.setFilePath(file.getAbsolutePath());
        // The length is narrowed to int, so only sizes up to Integer.MAX_VALUE bytes keep their
        // value.
        chatMessage.setFileSize((int) file.length());
        // Marked not uploaded, so the file still has to be uploaded before sending.
        chatMessage.setUpload(false);
        return true;
    }

    // file: 地址直接用，content: 地址复制到缓存目录
    private static File toLocalFile(Activity activity, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            // Directories and missing paths give null, which fill turns into an unsupported share.
            return file.isFile() ? file : null;
        }
        String name = uri.getLastPathSegment();
        // DISPLAY_NAME usually holds the file's real name. The last path segment is kept when the
        // query gives nothing.
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // 取不到文件名时用地址的最后一段
        }
        File dir = new File(activity.getCacheDir(), "share");
        dir.mkdirs();
        // getName() keeps only the last part, so a name such as "a/b.jpg" becomes "b.jpg" and the
        // copy stays in cache/share. A later share with the same name overwrites the earlier copy.
        File file = new File(dir, new File(TextUtils.isEmpty(name) ? "share" : name).getName());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // A provider that gives no stream means nothing can be copied.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
