/*
 * Holds a status code and body text; 0 and empty until set.
 */
package gree.phone.api;

public class HttpResult {
    public int responseCode=0;
    public String responseString="";
}
