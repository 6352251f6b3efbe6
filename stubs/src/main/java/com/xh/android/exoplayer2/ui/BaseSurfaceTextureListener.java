// Stand-in for the in-house ExoPlayer fork's SurfaceTextureListener adapter (empty bodies).
package com.xh.android.exoplayer2.ui;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public class BaseSurfaceTextureListener implements TextureView.SurfaceTextureListener {
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
