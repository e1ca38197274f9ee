// Stand-in for the PlayPauseView library widget: a View that draws a play triangle or two pause
// bars; change(isPlay, withAnimation) switches it (the switch is not animated).
package com.ohoussein.playpause;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PlayPauseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean showingPlay = true;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF424242);
    }

    /**
     * withAnimation is ignored here; the library animates the switch when asked.
     */
    public void change(boolean isPlay, boolean withAnimation) {
        showingPlay = isPlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The icon fills the middle half of the smaller side.
        float size = Math.min(getWidth(), getHeight()) / 2f;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        if (showingPlay) {
            path.reset();
            path.moveTo(left, top);
            path.lineTo(left + size, top + size / 2f);
            path.lineTo(left, top + size);
            path.close();
            canvas.drawPath(path, paint);
        } else {
            float bar = size / 3f;
            canvas.drawRect(left, top, left + bar, top + size, paint);
            canvas.drawRect(left + size - bar, top, left + size, top + size, paint);
        }
    }
}
