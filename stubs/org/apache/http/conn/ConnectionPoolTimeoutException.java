// Stand-in for Apache HttpClient 4's pool timeout (android-all carries only ConnectTimeoutException).
package org.apache.http.conn;

public class ConnectionPoolTimeoutException extends ConnectTimeoutException {
}
