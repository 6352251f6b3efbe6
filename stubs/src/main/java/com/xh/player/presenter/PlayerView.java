// Stand-in for the courseware (.cwp) player library's view; the renderer is not rebuilt, so a course never becomes ready.
package com.xh.player.presenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alexvasilkov.gestures.GestureController;
import com.xh.player.base.IPlayerPrepareListener;
import com.xh.player.base.IPlayerProgressChangeListener;

public class PlayerView extends FrameLayout {
    private final IPlayerController controller = new IPlayerController() {
        private IPlayerPrepareListener prepareListener;

        /** Reports the start of preparing; no renderer exists, so completion is never reported. */
        @Override
        public void initCourse(String path) {
            if (prepareListener != null) {
                prepareListener.onPrepareStart();
            }
        }

        @Override
        public void setPlayerProgressChangeCallBack(IPlayerProgressChangeListener listener) {
        }

        @Override
        public void setOnGestureListener(GestureController.OnGestureListener listener) {
        }

        @Override
        public void setPlayerPrepareCallBack(IPlayerPrepareListener listener) {
            prepareListener = listener;
        }

        @Override
        public int getDuration() {
            return 0;
        }

        @Override
        public void setSpeed(float speed) {
        }

        @Override
        public void startPlayer() {
        }

        @Override
        public void startPlayer(int positionMs) {
        }

        @Override
        public void pausePlayer() {
        }
    };

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IPlayerController getPlayerController() {
        return controller;
    }
}
