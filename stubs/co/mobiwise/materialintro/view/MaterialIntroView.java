// Stand-in for co.mobiwise.materialintro.view.MaterialIntroView (MaterialIntroView, not served by the
// registry): an overlay over the whole activity that dims the screen but for a circle over the
// target view and shows the info text beside it. A tap anywhere dismisses it, clicks the target
// when asked to, and tells the listener. An intro with a usage id is shown once: the ids shown are
// remembered in SharedPreferences.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

public class MaterialIntroView extends FrameLayout {

    private static final String PREFERENCES = "material_intro_preferences";
    private static final long FADE_MILLIS = 300;

    private final float density;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final TextView infoView;
    private final int[] location = new int[2];
    private final int[] ownLocation = new int[2];

    private View target;
    /**
     * Set by the builder but never read. In this stub, focusCircle always centres the circle on
     * the target, sized to its smaller side plus 10 dp, while the library places and sizes the
     * circle by these settings.
     */
    private Focus focusType = Focus.MINIMUM;
    private FocusGravity focusGravity = FocusGravity.CENTER;
    private boolean dotEnabled;
    private boolean fadeEnabled;
    private boolean performClick;
    private long delayMillis;
    private String usageId;
    private MaterialIntroListener listener;
    private boolean dismissed;

    public MaterialIntroView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setClickable(true);
        maskPaint.setColor(0xB3000000);
        maskPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.WHITE);

        infoView = new TextView(context);
        infoView.setTextColor(Color.DKGRAY);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = dp(16);
        infoView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(4));
        infoView.setBackground(background);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = dp(24);
        addView(infoView, lp);
    }

    private int dp(float value) {
        return Math.round(value * density);
    }

    /** Centre x, centre y and radius of the focus circle in this view, or null without a target. */
    private float[] focusCircle() {
        if (target == null || target.getWidth() == 0 || target.getHeight() == 0) {
            return null;
        }
        target.getLocationInWindow(location);
        getLocationInWindow(ownLocation);
        float cx = location[0] - ownLocation[0] + target.getWidth() / 2f;
        float cy = location[1] - ownLocation[1] + target.getHeight() / 2f;
        float radius = Math.min(target.getWidth(), target.getHeight()) / 2f + dp(10);
        return new float[]{cx, cy, radius};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The text goes below the circle when the target is in the upper half, above it otherwise.
        float[] circle = focusCircle();
        int height = infoView.getMeasuredHeight();
        int textTop;
        if (circle == null) {
            textTop = (getHeight() - height) / 2;
        } else if (circle[1] < getHeight() / 2f) {
            textTop = (int) (circle[1] + circle[2]) + dp(16);
        } else {
            textTop = (int) (circle[1] - circle[2]) - dp(16) - height;
        }
        textTop = Math.max(0, Math.min(textTop, getHeight() - height));
        infoView.layout(infoView.getLeft(), textTop, infoView.getRight(), textTop + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] circle = focusCircle();
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (circle != null) {
            maskPath.addCircle(circle[0], circle[1], circle[2], Path.Direction.CW);
        }
        canvas.drawPath(maskPath, maskPaint);
        if (circle != null && dotEnabled) {
            // The stub draws a still white dot, while the library animates the dot when
            // enableDotAnimation is on.
            canvas.drawCircle(circle[0], circle[1], dp(8), dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private boolean alreadyShown(Activity activity) {
        return usageId != null && preferences(activity).getBoolean(usageId, false);
    }

    private void show(final Activity activity) {
        if (alreadyShown(activity)) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || alreadyShown(activity)) {
                    return;
                }
                if (usageId != null) {
                    preferences(activity).edit().putBoolean(usageId, true).apply();
                }
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                decor.addView(MaterialIntroView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (fadeEnabled) {
                    setAlpha(0f);
                    animate().alpha(1f).setDuration(FADE_MILLIS);
                }
            }
        }, delayMillis);
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        final Runnable remove = new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(MaterialIntroView.this);
                }
            }
        };
        if (fadeEnabled) {
            animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(remove);
        } else {
            new Handler(Looper.getMainLooper()).post(remove);
        }
        if (performClick && target != null) {
            target.performClick();
        }
        if (listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    public static class Builder {

        private final Activity activity;
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialIntroView(activity);
        }

        /** Marks the centre of the focus with a dot. */
        public Builder enableDotAnimation(boolean enable) {
            view.dotEnabled = enable;
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            view.focusGravity = focusGravity;
            return this;
        }

        public Builder setFocusType(Focus focusType) {
            view.focusType = focusType;
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            view.fadeEnabled = enable;
            return this;
        }

        /** Whether dismissing the intro also clicks the target. */
        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder setInfoText(CharSequence text) {
            view.infoView.setText(text);
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public MaterialIntroView show() {
            view.show(activity);
            return view;
        }
    }
}
