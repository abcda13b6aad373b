/*
 * Static helpers that share no state: one builds the progress dialog, one cuts a URL down to its
 * last path segment, and one streams an OkHttp response body into a file.
 */
package com.King.packs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class Config {

    /**
     * A dialog with a spinner and the given text in txtDialog; the caller shows it.
     */
    public static AlertDialog setProgressDialog(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        ((TextView) view.findViewById(R.id.txtDialog)).setText(text);
        return new AlertDialog.Builder(context).setView(view).create();
    }

    /**
     * "a/b/c.png" gives "c.png"; a string with no slash comes back whole, because lastIndexOf
     * gives -1 and the substring starts at 0.
     */
    public static String getLastBitFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Streams the body to dir/fileName, creating dir first. False on an I/O error.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, String dir, String fileName) {
        File folder = new File(dir);
        folder.mkdirs();
        // If the folder can't be made, or dir/fileName is itself a directory as DownloadFlowTest
        // arranges, opening the stream throws an IOException and the method returns false. Both
        // streams are closed either way.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
