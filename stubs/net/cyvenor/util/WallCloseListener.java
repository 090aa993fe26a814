// Stand-in for the offer-wall SDK (an outside ad service): told when the user closes the wall.
package net.cyvenor.util;

public interface WallCloseListener {
    void onWallClosed();
}
