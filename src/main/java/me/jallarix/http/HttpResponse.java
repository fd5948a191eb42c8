/*
 * Pairs a response body with its HTTP status code, both set once in the constructor and only read
 * afterward.
 */
package me.jallarix.http;

public class HttpResponse {

    private String response;
    private Integer HTTPCode;

    public HttpResponse(String response, int HTTPCode) {
        this.response = response;
        this.HTTPCode = HTTPCode;
    }

    public Integer getHTTPCode() {
        return HTTPCode;
    }

    public String getResponse() {
        return response;
    }
}
