/*
 * GET request that fetches a school list and delivers it as a SchoolBean array through an
 * IRequestCallBack. The Volley listeners forward success and failure to the callback.
 * parseNetworkResponse unwraps the array from a JSON envelope that carries a status field.
 */
package com.dralatro.login.bean.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dream.common.api.JsonRequest;
import com.dream.common.request.IRequestCallBack;
import com.google.gson.Gson;
import com.dralatro.login.bean.SchoolBean;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolRequest extends JsonRequest<SchoolBean[]>{

    /**
     * A null listener is allowed; results and errors are then dropped.
     */
    public SchoolRequest(String url, final IRequestCallBack<SchoolBean[]> listener) {
        super(SchoolBean[].class, Method.GET, url, new Response.Listener<SchoolBean[]>() {
            @Override
            public void onResponse(SchoolBean[] result) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null) {
                    listener.onFailed(volleyError);
                }
            }
        });
    }

    @Override
    protected Response<SchoolBean[]> parseNetworkResponse(NetworkResponse response) {

        Response returnResponse = null;
        try {
            String json = getResponseString(response);

            JSONObject jsonobj = new JSONObject(json);

            SchoolBean[] schools;

            // A missing or non-integer responseNo throws JSONException, and the request fails
            // rather than succeeding.
            int responseNo = jsonobj.getInt("responseNo");
            if(responseNo == 0) {
                Gson gson = new Gson();
                String jsonarray = jsonobj.getString("schoolList");
                schools = gson.fromJson(jsonarray, SchoolBean[].class);
            } else {
                // Any nonzero status, such as 1, still counts as success but yields an empty
                // array, so callers see the same result as for an empty list.
                schools = new SchoolBean[0];
            }
            returnResponse = Response.success(schools, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e){
            returnResponse = Response.error(new VolleyError(e));
        } catch (JSONException e) {
            returnResponse = Response.error(new VolleyError(e));
        }

        return returnResponse;
    }
}
