/*
 * Draws the lyric rows as a centred column and colours the row that playback has reached. setLrc
 * swaps the rows and clears the highlight. updateTime finds the last row whose time is at or
 * before the position and redraws only when that row changes. onDraw shifts the column so that row
 * sits at mid-height.
 */
package com.britenia.entertainment.kids_new_music1.lyric_player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.britenia.entertainment.kids_new_music1.R;

import java.util.ArrayList;
import java.util.List;

import lyric.LrcRow;

/**
 * Draws the lyric rows centred, with the current row in the middle in the text_lrc colour.
 */
public class LrcView extends View implements LrcDisplay {
    private List<LrcRow> rows = new ArrayList<>();
    private int current = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int currentColor;

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        currentColor = ContextCompat.getColor(context, R.color.text_lrc);
    }

    @Override
    public void setLrc(List<LrcRow> rows) {
        this.rows = rows == null ? new ArrayList<>() : rows;
        current = -1;
        invalidate();
    }

    @Override
    public void updateTime(long ms) {
        int index = -1;
        // Rows must be sorted by time, as LrcParser returns them. With rows at 0, 5000 and 9000 ms
        // and ms 6000, index stops at 1. A row whose time equals ms counts as reached, and ms
        // below the first row leaves -1.
        while (index + 1 < rows.size() && rows.get(index + 1).time <= ms) {
            index++;
        }
        if (index != current) {
            current = index;
            invalidate();
        }
    }

    @Override
    public String getCurrentLrc() {
        return current < 0 ? "" : rows.get(current).text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lineHeight = paint.getTextSize() * 1.6f;
        // With current 3, height 400 and a 25.6 px line (16 px text), top is 123.2, so row 3 lands
        // at 200. Before any row has started, Math.max keeps row 0 at mid-height.
        float top = getHeight() / 2f - Math.max(current, 0) * lineHeight;
        for (int i = 0; i < rows.size(); i++) {
            paint.setColor(i == current ? currentColor : Color.GRAY);
            canvas.drawText(rows.get(i).text, getWidth() / 2f, top + i * lineHeight, paint);
        }
    }
}
