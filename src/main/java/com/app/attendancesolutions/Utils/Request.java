/*
 * Sends the app's HTTP requests through one Volley queue and hands each reply to a CallbackRequest
 * as a JSONObject. A context overload must run first to create the queue. executeTimeout and
 * executeAttendance POST to the server address from Login plus a path segment. Their query-style
 * params string becomes form fields through urlToMapp, with idAtts appended. executeAttendance
 * also stores failed requests in RequestQuery so they can be sent again, while executeServer GETs
 * a lookup by name. The execute methods are synchronized on the class, and urlR is static state
 * shared by all callers.
 */
package com.app.attendancesolutions.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.attendancesolutions.Interfaces.CallbackRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class Request {

    /**
     * Null until a context overload runs; every execute method adds to it, so calling one before
     * that throws at add.
     */
    private static RequestQueue mRequestQueue;
    /**
     * Each executeTimeout or executeAttendance call overwrites this with the address it posts to;
     * executeServer does not touch it.
     */
    public static String urlR;

    /**
     * Builds a new queue on every call, so each call replaces the queue that later requests go
     * into.
     */
    public static void context(Context context )
    {
        Login.Instance();
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Same as the Context overload, but first records the activity with AttendanceSolutions.
     */
    public static void context(Activity context )
    {
        AttendanceSolutions.setActivity(context);
        Login.Instance();
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public synchronized static void executeTimeout( String url , final String params , final CallbackRequest callback )
    {
        urlR = Login.Instance().getServer() + "/" + url + "/";
        Log.e("Attendance" , urlR + "?" + params + "&idAtts=" + Login.Instance().getId());
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, urlR, new Response.Listener<String>() {
            @Override
            public void onResponse(String object) {
                if(callback != null){
                    try {
                        callback.onResult(new JSONObject(object));
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        callback.onError();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) callback.onError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Runs when Volley builds the body, so idAtts is read at send time, not at the
                // moment the execute method was called.
                return urlToMapp(params+"&idAtts="+Login.Instance().getId());
            }
        };
        // Each attempt waits up to 20000 ms, then Volley's default retry count and backoff
        // multiplier apply.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
        }

    /**
     * Like executeTimeout, but a transport failure also saves the url segment and the full
     * parameter string, idAtts included, to RequestQuery before onError runs.
     */
    public synchronized static void executeAttendance( final String url , final String params , final CallbackRequest callback )
    {
        urlR = Login.Instance().getServer() + "/" + url + "/";
        Log.e("Attendance" , urlR + "?" + params + "&idAtts=" + Login.Instance().getId());
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, urlR, new Response.Listener<String>() {
            @Override
            public void onResponse(String object) {
                if(callback != null){
                    try {
                        callback.onResult(new JSONObject(object));
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        callback.onError();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Queue the failed request so it can be sent again later
                RequestQuery.Instance().add(new RequestParamsData(url , params+"&idAtts="+Login.Instance().getId()));
                RequestQuery.Instance().save();
                if (callback != null) callback.onError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return urlToMapp(params+"&idAtts="+Login.Instance().getId());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * Unlike the POST methods, this ignores Login's server, adds no idAtts and skips urlToMapp.
     * The reply arrives already parsed as JSON, and a reply Volley cannot parse goes to onError.
     */
    public synchronized static void executeServer( String name , final CallbackRequest callback ) {

        // The lookup address is the setting attendance.lookup, and the name goes into the query
        // string percent-encoded.
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, System.getProperty("attendance.lookup", "https://attendance-server.example/ATS/server") + "?get&name=" + Uri.encode(name), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        if (callback != null) {
                            try {
                                callback.onResult(object);
                            } catch (Exception e) {
                                callback.onError();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        // Turns off Volley's response cache so each lookup reaches the server.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * Every '?' is dropped, then pairs split on '&' and '='. "a" or "a=" map to "", a later
     * duplicate key wins, and text after a second '=' is lost, which is why values carry
     * placeholders for '=' and typed text comes percent-encoded (Uri.encode).
     */
    private static Map urlToMapp( String params )
    {
        params = params.replace("?","");
        Map<String , String> pars = new HashMap<>();
        // Params always arrive with "&idAtts=..." appended, so an empty params string yields {"":
        // "", idAtts: id} from the leading empty piece.
        String[] dp = params.split("&");
        for( String j : dp)
        {
            String[] k = j.split("=");
            if(k.length == 1)
            {
                pars.put(k[0] , "");
            }else {
                // Turn the placeholder characters in values back into '=' and '█', then decode
                // the percent-encoded text
                pars.put(k[0], Uri.decode(k[1]
                        .replace("█", "=").replace("║", "=")
                        .replace("╣" , "█")
                ));
            }
        }
        return pars;
    }

    public static void largeLog(String content) {
        if (content.length() > 4000) {
            largeLog(content.substring(4000));
        }
    }

}
