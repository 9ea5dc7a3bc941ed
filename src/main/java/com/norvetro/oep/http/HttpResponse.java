package com.norvetro.oep.http;

import java.util.Hashtable;
import java.util.List;

public class HttpResponse {
    private String body;
    /**
     * Keys are stored as the server sent them, so lookups are case-sensitive: "page-next" does not
     * match "Page-Next".
     */
    private Hashtable<String, List<String>> headers = new Hashtable<String, List<String>>();

    private int statusCode = 0;

    public String getBody() {
        return body;
    }

    public void setStatusCode(int statusCode){
        this.statusCode = statusCode;
    }


    public void setBody(String body) {
        this.body = body;
    }

    public Hashtable<String, List<String>> getHeaders() {
        return headers;
    }

    public boolean hasHeader(String header){
        return headers.containsKey(header);
    }

    /*
      * Return Header with certain name.
      * You can check if Headers have that name through the 'hasHeader' method.
      * The Value will be returned as a string separated with , if there are multiple values with the same key/ name.
      * */
    public String getHeader(String name){
        // Several values are joined with ", ": ["a","b"] becomes "a, b"; a single value is
        // returned as it is.
        List<String> values = headers.get(name);
        if (values == null) {
            return null;
        }
        if (values.size() > 1){
            String result = "";
            for(int i = 0; i < values.size(); ++i){
                result += values.get(i);
                if (i != values.size() - 1){
                    result += ", ";
                }
            }
            return result;
        } else {
            // An empty value list would throw IndexOutOfBoundsException here.
            return headers.get(name).get(0);
        }
    }
}
