// Stand-in for the handwriting toolbar library's tool bar: pen / eraser / colour / clear for bound boards, telling observers of changes.
package com.xh.handwritingtool.weiget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.handwritingtool.bean.HandWritingToolMoreConfig;
import com.zhitongyunle.xh_handwriting.HandWritingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HandWritingToolView extends LinearLayout {
    public interface OnToolConfigChangeObserver {
        void onToolConfigChange(HandWritingToolMoreConfig config);
    }

    private static final int[] COLORS = {Color.BLACK, 0xFF1E63D6, Color.RED};

    private final HandWritingToolMoreConfig config = new HandWritingToolMoreConfig();
    private final List<HandWritingView> boards = new ArrayList<>();
    private final List<OnToolConfigChangeObserver> observers = new ArrayList<>();
    private final TextView penButton;
    private final TextView eraserButton;
    private final List<TextView> colorButtons = new ArrayList<>();

    public HandWritingToolView(Context context) {
        this(context, null);
    }

    public HandWritingToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        penButton = addButton("笔", Color.DKGRAY);
        penButton.setOnClickListener(v -> selectTool(HandWritingToolMoreConfig.TOOL_PEN));
        eraserButton = addButton("橡皮", Color.DKGRAY);
        eraserButton.setOnClickListener(v -> selectTool(HandWritingToolMoreConfig.TOOL_ERASER));
        for (int color : COLORS) {
            TextView button = addButton("●", color);
            button.setOnClickListener(v -> selectPenColor(color));
            colorButtons.add(button);
        }
        addButton("清空", Color.DKGRAY).setOnClickListener(v -> {
            for (HandWritingView board : boards) {
                board.clear();
            }
        });
        showSelection();
    }

    /** Boards this bar drives from now on; {@code applyNow} gives them the current tool at once. */
    public void setHandWritingViews(List<HandWritingView> views, boolean applyNow) {
        boards.clear();
        boards.addAll(views);
        if (applyNow) {
            applyToBoards();
        }
    }

    /** Drives this one board, which gets the current tool at once. */
    public void setHandWritingView(HandWritingView view) {
        setHandWritingViews(Collections.singletonList(view), true);
    }

    public HandWritingToolMoreConfig getHandWritingConfig() {
        return config;
    }

    public void registerToolConfigChangeObserver(OnToolConfigChangeObserver observer) {
        observers.add(observer);
    }

    /** {@link HandWritingToolMoreConfig#TOOL_PEN} or {@link HandWritingToolMoreConfig#TOOL_ERASER}. */
    public void selectTool(int index) {
        config.setSelectToolIndex(index);
        changed();
    }

    /** Selects the pen with this ARGB colour. */
    public void selectPenColor(int color) {
        config.setPenColorRes(color);
        config.setSelectToolIndex(HandWritingToolMoreConfig.TOOL_PEN);
        changed();
    }

    private void changed() {
        showSelection();
        applyToBoards();
        for (OnToolConfigChangeObserver observer : new ArrayList<>(observers)) {
            observer.onToolConfigChange(config);
        }
    }

    private void applyToBoards() {
        for (HandWritingView board : boards) {
            board.setPenColor(config.getPenColorRes());
            board.setPenSize(config.getPenSize());
            board.setEraser(config.getSelectToolIndex() == HandWritingToolMoreConfig.TOOL_ERASER);
        }
    }

    private void showSelection() {
        boolean eraser = config.getSelectToolIndex() == HandWritingToolMoreConfig.TOOL_ERASER;
        mark(penButton, !eraser);
        mark(eraserButton, eraser);
        for (int i = 0; i < COLORS.length; i++) {
            mark(colorButtons.get(i), !eraser && COLORS[i] == config.getPenColorRes());
        }
    }

    private static void mark(TextView button, boolean selected) {
        button.setSelected(selected);
        button.setAlpha(selected ? 1f : 0.4f);
    }

    private TextView addButton(String text, int color) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(18);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        addView(button);
        return button;
    }
}
