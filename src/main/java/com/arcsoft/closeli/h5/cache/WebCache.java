package com.arcsoft.closeli.h5.cache;

import android.webkit.WebResourceResponse;

import com.arcsoft.closeli.utils.Md5Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File cache of a web page and its resources, one file per URL in the given folder, kept for
 * {@code maxCacheTime} ms. A page (a URL without a static-file extension) is fetched with a POST of
 * the request params, resources with a GET.
 */
public class WebCache {

    private final File folder;
    private final long maxCacheTime;
    private String requestParams;

    public WebCache(String cacheFolder, long maxCacheTime) {
        this.folder = new File(cacheFolder);
        this.maxCacheTime = maxCacheTime;
    }

    public void setRequestParams(String params) {
        this.requestParams = params;
    }

    public boolean contains(String url) {
        return url != null && fileOf(url).isFile();
    }

    /** The cached or freshly fetched response; null for a non-HTTP URL or a failed fetch. */
    public WebResourceResponse getResponse(String url) throws IOException {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        File file = fileOf(url);
        String mime = mimeOf(url);
        if (file.isFile() && System.currentTimeMillis() - file.lastModified() < maxCacheTime) {
            return new WebResourceResponse(mime, "UTF-8", new FileInputStream(file));
        }
        byte[] body = fetch(url, "text/html".equals(mime) ? requestParams : null);
        if (body == null) {
            // offline: an old copy is better than none
            return file.isFile() ? new WebResourceResponse(mime, "UTF-8", new FileInputStream(file)) : null;
        }
        if (folder.isDirectory() || folder.mkdirs()) {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return new WebResourceResponse(mime, "UTF-8", new ByteArrayInputStream(body));
    }

    private byte[] fetch(String url, String postBody) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (postBody != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(postBody.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private File fileOf(String url) {
        return new File(folder, Md5Util.md5(url));
    }

    private static String mimeOf(String url) {
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        path = path.toLowerCase();
        if (path.endsWith(".js")) return "application/javascript";
        if (path.endsWith(".css")) return "text/css";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".gif")) return "image/gif";
        if (path.endsWith(".svg")) return "image/svg+xml";
        if (path.endsWith(".json")) return "application/json";
        return "text/html";
    }
}
