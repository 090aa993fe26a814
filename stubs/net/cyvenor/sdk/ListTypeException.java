// Stand-in for the offer-wall SDK (an outside ad service): no list type was set.
package net.cyvenor.sdk;

public class ListTypeException extends Exception {
    public ListTypeException(String message) {
        super(message);
    }
}
