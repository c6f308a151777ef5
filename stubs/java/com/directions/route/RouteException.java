// Stand-in for the directions library's RouteException (com.directions.route, version 1.1.0 API).
package com.directions.route;

public class RouteException extends Exception {
    public RouteException(String msg) {
        super(msg);
    }
}
