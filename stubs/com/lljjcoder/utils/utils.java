// Stand-in for the unserved library citypicker (com.lljjcoder): utils, only what the app calls.
package com.lljjcoder.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the unserved library citypicker (com.lljjcoder.utils.utils): reads an asset file
 * into a String (UTF-8).
 */
public class utils {

    public static String getJson(Context context, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(fileName)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("cannot read asset " + fileName, e);
        }
    }
}
