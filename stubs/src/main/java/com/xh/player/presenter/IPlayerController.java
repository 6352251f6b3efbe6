// Stand-in for the courseware player library's controller interface (the members PlayerActivity calls).
package com.xh.player.presenter;

import com.alexvasilkov.gestures.GestureController;
import com.xh.player.base.IPlayerPrepareListener;
import com.xh.player.base.IPlayerProgressChangeListener;

public interface IPlayerController {
    void initCourse(String path);

    void setPlayerProgressChangeCallBack(IPlayerProgressChangeListener listener);

    void setOnGestureListener(GestureController.OnGestureListener listener);

    void setPlayerPrepareCallBack(IPlayerPrepareListener listener);

    /** Length in ms. */
    int getDuration();

    void setSpeed(float speed);

    void startPlayer();

    /** Starts at {@code positionMs}. */
    void startPlayer(int positionMs);

    void pausePlayer();
}
