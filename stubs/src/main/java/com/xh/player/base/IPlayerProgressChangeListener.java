// Stand-in for the courseware player library's progress callback.
package com.xh.player.base;

public interface IPlayerProgressChangeListener {
    void onPlayComplete();

    /** Position in ms. */
    void onProgressChange(int progress);
}
