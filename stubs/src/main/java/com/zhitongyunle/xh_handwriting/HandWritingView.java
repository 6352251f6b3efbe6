// Stand-in for the handwriting library's drawing board: records touch strokes, draws, erases, clears, and turns strokes to and from JSON.
package com.zhitongyunle.xh_handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Strokes are stored as a JSON array, one object per stroke, coordinates in view pixels:
 * {@code [{"color":-16777216,"width":3.0,"points":[x0,y0,x1,y1,...]}]}. An empty board gives "".
 * Call the public methods on the UI thread.
 */
public class HandWritingView extends View {
    private static final String TAG = "HandWritingView";

    /** Told after a touch stroke ends, an erase, {@link #clear()} or {@link #setStrokes(String)}. */
    public interface OnStrokesChangedListener {
        void onStrokesChanged(String strokes);
    }

    static final class Stroke {
        final int color;
        final float width;
        final List<float[]> points = new ArrayList<>();

        Stroke(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    private final List<Stroke> strokeList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Stroke current;
    private boolean erasing;
    private int penColor = Color.BLACK;
    private float penSize;
    private final float eraserRadius;
    private boolean eraser;
    private boolean editable = true;
    private OnStrokesChangedListener listener;

    public HandWritingView(Context context) {
        this(context, null);
    }

    public HandWritingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        penSize = 3 * density;
        eraserRadius = 12 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The strokes as JSON, or "" when the board is empty. */
    public String getStrokes() {
        return toJson(strokeList);
    }

    /** Replaces the strokes with those in {@code json}; null, blank or unreadable JSON empties the board. */
    public void setStrokes(String json) {
        strokeList.clear();
        strokeList.addAll(parseStrokes(json));
        current = null;
        changed();
    }

    public void clear() {
        setStrokes(null);
    }

    /** False: the board ignores touches. */
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** This board has no geometry tools. */
    public boolean isGeometryEditable() {
        return false;
    }

    public int getPenColor() {
        return penColor;
    }

    /** Colour (ARGB) of the next strokes. */
    public void setPenColor(int color) {
        penColor = color;
    }

    public float getPenSize() {
        return penSize;
    }

    /** Width in pixels of the next strokes; values <= 0 are ignored. */
    public void setPenSize(float size) {
        if (size > 0) {
            penSize = size;
        }
    }

    public boolean isEraser() {
        return eraser;
    }

    /** True: touches remove the strokes they cross instead of drawing. */
    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public void setOnStrokesChangedListener(OnStrokesChangedListener listener) {
        this.listener = listener;
    }

    /** The requested height: layout height if set, else the larger of the measured and minimum height. */
    public int getmHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp.height > 0) {
            return lp.height;
        }
        return Math.max(getHeight(), getMinimumHeight());
    }

    /** The strokes on a white bitmap at least as large as the view; null when the board is empty. */
    public Bitmap getBitmap() {
        if (strokeList.isEmpty()) {
            return null;
        }
        float[] extent = extent(strokeList);
        int w = Math.max(getWidth(), (int) Math.ceil(extent[0]));
        int h = Math.max(getHeight(), (int) Math.ceil(extent[1]));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawStrokes(canvas);
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = Math.max(getSuggestedMinimumHeight(), (int) Math.ceil(extent(strokeList)[1]));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!HandWritingViewHelper.canOperate(event)) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                erasing = eraser;
                if (!erasing) {
                    current = new Stroke(penColor, penSize);
                    strokeList.add(current);
                }
                addPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                addPoint(event.getX(), event.getY());
                current = null;
                erasing = false;
                changed();
                return true;
            case MotionEvent.ACTION_CANCEL:
                strokeList.remove(current);
                current = null;
                erasing = false;
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : strokeList) {
            paint.setColor(stroke.color);
            paint.setStrokeWidth(stroke.width);
            float[] first = stroke.points.get(0);
            if (stroke.points.size() == 1) {
                canvas.drawPoint(first[0], first[1], paint);
                continue;
            }
            path.reset();
            path.moveTo(first[0], first[1]);
            for (int i = 1; i < stroke.points.size(); i++) {
                path.lineTo(stroke.points.get(i)[0], stroke.points.get(i)[1]);
            }
            canvas.drawPath(path, paint);
        }
    }

    private void addPoint(float x, float y) {
        if (current != null) {
            float[] last = current.points.isEmpty() ? null : current.points.get(current.points.size() - 1);
            if (last == null || last[0] != x || last[1] != y) {
                current.points.add(new float[]{x, y});
            }
        } else if (erasing) {
            Iterator<Stroke> it = strokeList.iterator();
            while (it.hasNext()) {
                if (hits(it.next(), x, y)) {
                    it.remove();
                }
            }
        }
    }

    private boolean hits(Stroke stroke, float x, float y) {
        float reach = eraserRadius + stroke.width / 2;
        float[] a = stroke.points.get(0);
        for (float[] b : stroke.points) {
            // distance from (x, y) to the segment a-b
            float dx = b[0] - a[0], dy = b[1] - a[1];
            float len2 = dx * dx + dy * dy;
            float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a[0]) * dx + (y - a[1]) * dy) / len2));
            float px = a[0] + t * dx - x, py = a[1] + t * dy - y;
            if (px * px + py * py <= reach * reach) {
                return true;
            }
            a = b;
        }
        return false;
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.onStrokesChanged(getStrokes());
        }
    }

    /** Right-most x and lowest y reached by the strokes, widths included; {0, 0} for none. */
    static float[] extent(List<Stroke> strokes) {
        float[] extent = new float[2];
        for (Stroke stroke : strokes) {
            for (float[] p : stroke.points) {
                extent[0] = Math.max(extent[0], p[0] + stroke.width / 2);
                extent[1] = Math.max(extent[1], p[1] + stroke.width / 2);
            }
        }
        return extent;
    }

    static String toJson(List<Stroke> strokes) {
        if (strokes.isEmpty()) {
            return "";
        }
        JSONArray array = new JSONArray();
        try {
            for (Stroke stroke : strokes) {
                JSONArray points = new JSONArray();
                for (float[] p : stroke.points) {
                    points.put(Math.round(p[0] * 10) / 10.0).put(Math.round(p[1] * 10) / 10.0);
                }
                array.put(new JSONObject().put("color", stroke.color)
                        .put("width", Math.round(stroke.width * 10) / 10.0).put("points", points));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    static List<Stroke> parseStrokes(String json) {
        List<Stroke> strokes = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return strokes;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                JSONArray points = o.getJSONArray("points");
                Stroke stroke = new Stroke(o.optInt("color", Color.BLACK), (float) o.optDouble("width", 3));
                for (int j = 0; j + 1 < points.length(); j += 2) {
                    stroke.points.add(new float[]{(float) points.getDouble(j), (float) points.getDouble(j + 1)});
                }
                if (!stroke.points.isEmpty()) {
                    strokes.add(stroke);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "unreadable strokes: " + e.getMessage());
            strokes.clear();
        }
        return strokes;
    }
}
