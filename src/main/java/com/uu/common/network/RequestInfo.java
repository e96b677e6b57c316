package com.uu.common.network;

import com.uu.common.util.Closer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * What to send: the url, the method (1 update, 2 POST, 3 GET), headers, and a body. Params go
 * into the query of a GET, beside the file of a multipart body, or else into a form body;
 * JSON content is sent as it is.
 */
public class RequestInfo {
    private String url;
    private int method = 3;
    private List<Header> headers;
    private List<NameValuePair> params;
    private JSONObject jsonContent;
    private FileParam fileParam;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setHeaders(List<Header> headers) {
        this.headers = headers;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public void setParams(JSONObject json) {
        params = new ArrayList<NameValuePair>();
        for (Iterator<String> names = json.keys(); names.hasNext(); ) {
            String name = names.next();
            if (!json.isNull(name)) {
                params.add(new BasicNameValuePair(name, json.opt(name).toString()));
            }
        }
    }

    public void setJsonContent(JSONObject jsonContent) {
        this.jsonContent = jsonContent;
    }

    public void setFileParam(FileParam fileParam) {
        this.fileParam = fileParam;
    }

    /**
     * Opens the connection and sends the request.
     */
    HttpURLConnection send() throws IOException {
        String query = params == null ? "" : encode(params);
        boolean get = method == 3;
        String target = get && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setRequestMethod(get ? "GET" : method == 1 ? "PUT" : "POST");
        if (headers != null) {
            for (Header header : headers) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
        }
        if (get) {
            return connection;
        }
        connection.setDoOutput(true);
        OutputStream out = null;
        try {
        if (fileParam != null) {
            String boundary = UUID.randomUUID().toString();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            out = connection.getOutputStream();
            for (NameValuePair param : params == null ? new ArrayList<NameValuePair>() : params) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getName()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileParam.partName
                    + "\"; filename=\"" + fileParam.fileName + "\"\r\nContent-Type: " + fileParam.contentType
                    + "\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(fileParam.file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                Closer.closeQuietly(in);
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } else if (jsonContent != null) {
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            out = connection.getOutputStream();
            out.write(jsonContent.toString().getBytes("UTF-8"));
        } else {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            out = connection.getOutputStream();
            out.write(query.getBytes("UTF-8"));
        }
        out.close();
        } catch (IOException e) {
            Closer.closeQuietly(out);
            connection.disconnect();
            throw e;
        }
        return connection;
    }

    private static String encode(List<NameValuePair> params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (NameValuePair param : params) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
