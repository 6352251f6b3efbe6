// Stand-in for the courseware player library's prepare callback.
package com.xh.player.base;

public interface IPlayerPrepareListener {
    void onPrepareStart();

    void onPrepareComplete();
}
