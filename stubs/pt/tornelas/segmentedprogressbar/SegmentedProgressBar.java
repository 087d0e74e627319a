// Stand-in for tornelas' SegmentedProgressBar: a small working bar of equal segments, each filled
// over 10 seconds on a main-looper Handler. A full segment moves on to the next (onPage), and the
// last one ends the bar (onFinished). The timer stops when the view leaves its window.
package pt.tornelas.segmentedprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class SegmentedProgressBar extends View {

    private static final long SEGMENT_MILLIS = 10000;
    private static final long TICK_MILLIS = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SegmentedProgressBarListener listener;
    private int segmentCount = 1;
    private int current;
    private long elapsed;
    private boolean running;
    private boolean finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed += TICK_MILLIS;
            if (elapsed >= SEGMENT_MILLIS) {
                next();
            } else {
                invalidate();
            }
            if (running) {
                handler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    public SegmentedProgressBar(Context context) {
        super(context);
        init();
    }

    /**
     * Reads none of the library's XML attributes, so segment count, colours and timing keep these
     * fixed values.
     */
    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Mid grey shows on light and dark pages alike; the filled part is solid.
        backgroundPaint.setColor(0x55888888);
        progressPaint.setColor(Color.GRAY);
    }

    public void setSegmentCount(int count) {
        segmentCount = Math.max(1, count);
        current = 0;
        elapsed = 0;
        finished = false;
        invalidate();
    }

    public void setListener(SegmentedProgressBarListener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(tick);
        running = true;
        finished = false;
        handler.postDelayed(tick, TICK_MILLIS);
    }

    public void next() {
        if (finished) {
            return;
        }
        if (current >= segmentCount - 1) {
            elapsed = SEGMENT_MILLIS;
            finished = true;
            stop();
            invalidate();
            if (listener != null) {
                listener.onFinished();
            }
            return;
        }
        int old = current;
        current++;
        elapsed = 0;
        invalidate();
        if (listener != null) {
            listener.onPage(old, current);
        }
    }

    // On the first segment this only restarts it.
    public void previous() {
        if (finished) {
            return;
        }
        int old = current;
        elapsed = 0;
        invalidate();
        if (current > 0) {
            current--;
            if (listener != null) {
                listener.onPage(old, current);
            }
        }
    }

    private void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (4 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 4 * getResources().getDisplayMetrics().density;
        float h = getHeight();
        float segmentWidth = (getWidth() - gap * (segmentCount - 1)) / segmentCount;
        for (int i = 0; i < segmentCount; i++) {
            float left = i * (segmentWidth + gap);
            canvas.drawRoundRect(left, 0, left + segmentWidth, h, h / 2, h / 2, backgroundPaint);
            float fill = i < current ? 1f : i > current ? 0f : (float) elapsed / SEGMENT_MILLIS;
            if (fill > 0f) {
                canvas.drawRoundRect(left, 0, left + segmentWidth * fill, h, h / 2, h / 2, progressPaint);
            }
        }
    }
}
