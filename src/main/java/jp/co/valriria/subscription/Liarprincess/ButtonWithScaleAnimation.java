package jp.co.valriria.subscription.Liarprincess;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * The message windows' button: it scales down while pressed and back when released. The click
 * still reaches its OnClickListener.
 */
public class ButtonWithScaleAnimation extends Button {
    private static final float PRESSED_SCALE = 0.9f;
    private static final long DURATION_MS = 100;

    public ButtonWithScaleAnimation(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION_MS);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS);
                break;
        }
        return super.onTouchEvent(event);
    }
}
