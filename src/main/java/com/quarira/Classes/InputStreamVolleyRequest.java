/*
 * A Volley request that hands its listener the response body as raw bytes, with no text decoding.
 * Its cache entry comes from the response headers.
 */
package com.quarira.Classes;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

// A Volley request whose reply is the raw response bytes.
public class InputStreamVolleyRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // No parsing happens, so the result is always a success. parseCacheHeaders lets the queue
        // cache serve repeats when the headers allow it.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Runs on the main thread through Volley's delivery, passing on the bytes given by
        // parseNetworkResponse.
        listener.onResponse(response);
    }
}
