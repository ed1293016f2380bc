// Stand-in for uk.me.hardill.volley.multipart.MultipartRequest: a Volley request whose body is
// multipart/form-data built from form parts and file parts; the raw response goes to the listener.
package uk.me.hardill.volley.multipart;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MultipartRequest extends Request<NetworkResponse> {
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final Map<String, String> headers;
    private final Response.Listener<NetworkResponse> listener;
    private final List<Part> parts = new ArrayList<>();

    public MultipartRequest(String url, Map<String, String> headers,
                            Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, headers, listener, errorListener);
    }

    public MultipartRequest(int method, String url, Map<String, String> headers,
                            Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.listener = listener;
    }

    public void addPart(Part part) {
        parts.add(part);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Part part : parts) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
            if (part.fileName != null) head.append("; filename=\"").append(part.fileName).append('"');
            head.append("\r\n");
            if (part.contentType != null) head.append("Content-Type: ").append(part.contentType).append("\r\n");
            write(out, head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            write(out, part.data);
            write(out, "\r\n".getBytes(StandardCharsets.UTF_8));
        }
        write(out, ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** One part of the body: a name, and for files a file name and a content type. */
    public abstract static class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public static class FormPart extends Part {
        public FormPart(String name, String value) {
            super(name, null, null, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static class FilePart extends Part {
        public FilePart(String name, String contentType, String fileName, byte[] data) {
            super(name, fileName, contentType, data);
        }
    }
}
