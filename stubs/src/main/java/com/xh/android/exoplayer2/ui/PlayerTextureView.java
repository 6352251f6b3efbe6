// Stand-in for the in-house ExoPlayer fork's TextureView that shows video output.
package com.xh.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class PlayerTextureView extends TextureView {
    public PlayerTextureView(Context context) {
        super(context);
    }

    public PlayerTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
