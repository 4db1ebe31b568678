/*
 * Runs a small state machine for each gesture. ACTION_DOWN records the item under the finger. MOVE
 * decides once whether the gesture is a swipe and then drags the view. UP chooses between dismiss,
 * snap-back or tap, and CANCEL snaps back. The down fields, swiping and the velocity tracker
 * describe the current gesture, and reset() clears them after each UP or CANCEL. animating spans
 * gestures and blocks a new one until a dismiss animation ends. Instances come only from
 * Builder.create().
 */
package com.drarora.clashfox.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener for a RecyclerView (set with setOnTouchListener) that lets the user swipe an
 * item away. The item follows the finger along the swipe axis (vertical with setIsVertical(true),
 * horizontal otherwise) and fades; released past half its size, or flung, it slides out and
 * DismissCallbacks.onDismiss gets the view, which is still attached. The caller removes the item
 * from its adapter; the view is reset afterwards so it can be reused. A tap without a swipe goes
 * to OnItemTouchCallBack.onTouch with the item's adapter position.
 */
public class SwipeDismissRecyclerViewTouchListener implements View.OnTouchListener {

    private final RecyclerView recyclerView;
    private final DismissCallbacks callbacks;
    private final OnItemTouchCallBack itemTouchCallback;
    /**
     * Chooses the axis for every helper below: deltas, velocities, view size and translation.
     */
    private final boolean isVertical;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private float downX;
    private float downY;
    private View downView;
    private int downPosition = RecyclerView.NO_POSITION;
    private boolean swiping;
    /**
     * Stays set for the whole dismiss animation, which outlives the gesture; reset() leaves it
     * alone.
     */
    private boolean animating;
    private VelocityTracker velocityTracker;

    private SwipeDismissRecyclerViewTouchListener(Builder builder) {
        recyclerView = builder.recyclerView;
        callbacks = builder.callbacks;
        itemTouchCallback = builder.itemTouchCallback;
        isVertical = builder.isVertical;

        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // Sixteen times the platform minimum, so only a fast flick counts as a fling. Slower
        // releases must pass the halfway distance instead.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // config_shortAnimTime in milliseconds, used for both the snap-back and the dismiss
        // animation.
        animationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture is ignored while an item is sliding out, so the view being
                // dismissed cannot be grabbed again.
                if (animating) {
                    return false;
                }
                downView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (downView != null) {
                    // Raw screen coordinates are used because the dragged view moves under the
                    // finger, which would skew coordinates relative to the view.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downPosition = recyclerView.getChildAdapterPosition(downView);
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returning false on DOWN leaves the list free to scroll if the gesture turns out
                // not to be a swipe.
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (downView == null || velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float delta = axisDelta(event);
                float crossDelta = crossDelta(event);
                // A swipe starts at most once per gesture. It needs movement past the touch slop
                // along the axis, less than half that movement across it, and canDismiss true for
                // the item. Example, horizontal with a slop of 8 px: dx 20 and dy 9 starts a
                // swipe, but dx 20 and dy 12 does not.
                if (!swiping && Math.abs(delta) > touchSlop && Math.abs(crossDelta) < Math.abs(delta) / 2
                        && callbacks != null && callbacks.canDismiss(downPosition)) {
                    swiping = true;
                    // Keeps the RecyclerView's parents from taking the rest of this gesture.
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                    // The list must stop handling this gesture as a scroll.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    recyclerView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    setTranslation(downView, delta);
                    // Alpha falls linearly and reaches 0 at half the view size. A 400 px wide item
                    // dragged 100 px has alpha 1 - 200/400 = 0.5; dragged 200 px or more, it is
                    // clamped to 0.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(delta) / viewSize(downView))));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (downView == null || velocityTracker == null) {
                    break;
                }
                // UP is consumed only when a swipe was in progress, so an ordinary tap or scroll
                // release still reaches the list.
                boolean consumed = swiping;
                float delta = axisDelta(event);
                if (swiping) {
                    velocityTracker.addMovement(event);
                    // Units of 1000 give velocities in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = isVertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
                    float crossVelocity = isVertical ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity();
                    float absVelocity = Math.abs(velocity);

                    // An item is dismissed in one of two ways. Either it was dragged past half its
                    // size, whatever the release speed, or it was flung within the platform's
                    // velocity range, mostly along the axis and in the same direction as the drag.
                    // A flick back toward the start snaps the item back instead.
                    boolean dismiss = false;
                    boolean forward = delta > 0;
                    if (Math.abs(delta) > viewSize(downView) / 2) {
                        dismiss = true;
                    } else if (absVelocity >= minFlingVelocity && absVelocity <= maxFlingVelocity
                            && Math.abs(crossVelocity) < absVelocity && (velocity > 0) == (delta > 0)) {
                        dismiss = true;
                        forward = velocity > 0;
                    }

                    if (dismiss) {
                        animateDismiss(downView, forward);
                    } else {
                        animateBack(downView);
                    }
                } else if (itemTouchCallback != null && downPosition != RecyclerView.NO_POSITION
                        && Math.abs(delta) < touchSlop && Math.abs(crossDelta(event)) < touchSlop) {
                    // A tap is reported only if the finger stayed within the slop on both axes and
                    // DOWN landed on an item with an adapter position.
                    itemTouchCallback.onTouch(downPosition);
                }
                // Runs after the callbacks above, which read downView and downPosition, and before
                // the return, so the next DOWN starts clean.
                reset();
                return consumed;
            }

            case MotionEvent.ACTION_CANCEL: {
                // An interrupted swipe animates back rather than leaving the item half-dragged.
                if (downView != null && swiping) {
                    animateBack(downView);
                }
                reset();
                break;
            }
        }
        return false;
    }

    private float axisDelta(MotionEvent event) {
        return isVertical ? event.getRawY() - downY : event.getRawX() - downX;
    }

    private float crossDelta(MotionEvent event) {
        return isVertical ? event.getRawX() - downX : event.getRawY() - downY;
    }

    private int viewSize(View view) {
        // At least 1, so the alpha calculation never divides by zero before layout gives the view
        // a size.
        return Math.max(1, isVertical ? view.getHeight() : view.getWidth());
    }

    private void setTranslation(View view, float value) {
        if (isVertical) {
            view.setTranslationY(value);
        } else {
            view.setTranslationX(value);
        }
    }

    private void animateBack(View view) {
        if (isVertical) {
            // setListener(null) removes any dismiss listener left on the view's animator, so
            // snapping back never triggers onDismiss.
            view.animate().translationY(0).alpha(1).setDuration(animationTime).setListener(null);
        } else {
            view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
        }
    }

    private void animateDismiss(final View view, boolean forward) {
        animating = true;
        // Slides the view its full width or height off the side it was moving toward.
        float target = forward ? viewSize(view) : -viewSize(view);
        AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is removed first because the view's animator keeps it for later
                // animations.
                view.animate().setListener(null);
                if (callbacks != null) {
                    // Called before the reset below, so the caller sees the view still in its
                    // dismissed position.
                    callbacks.onDismiss(view);
                }
                // The view may be reused for another item, so it goes back to its resting state.
                setTranslation(view, 0);
                view.setAlpha(1f);
                // Cleared only at the end of the animation; until then ACTION_DOWN ignores new
                // gestures.
                animating = false;
            }
        };
        if (isVertical) {
            view.animate().translationY(target).alpha(0).setDuration(animationTime).setListener(endListener);
        } else {
            view.animate().translationX(target).alpha(0).setDuration(animationTime).setListener(endListener);
        }
    }

    private void reset() {
        if (velocityTracker != null) {
            // Recycled and set to null, so MOVE and UP after a reset do nothing until the next
            // DOWN obtains a new tracker.
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downView = null;
        downPosition = RecyclerView.NO_POSITION;
        swiping = false;
    }

    public interface DismissCallbacks {

        boolean canDismiss(int position);

        void onDismiss(View view);
    }

    public interface OnItemTouchCallBack {

        void onTouch(int index);
    }

    /**
     * The RecyclerView is required because the listener's constructor reads its context. callbacks
     * may be null, in which case no swipe ever starts.
     */
    public static class Builder {

        private final RecyclerView recyclerView;
        private final DismissCallbacks callbacks;
        private OnItemTouchCallBack itemTouchCallback;
        private boolean isVertical = false;

        public Builder(RecyclerView recyclerView, DismissCallbacks callbacks) {
            this.recyclerView = recyclerView;
            this.callbacks = callbacks;
        }

        public Builder setIsVertical(boolean isVertical) {
            this.isVertical = isVertical;
            return this;
        }

        public Builder setItemTouchCallback(OnItemTouchCallBack itemTouchCallback) {
            this.itemTouchCallback = itemTouchCallback;
            return this;
        }

        public SwipeDismissRecyclerViewTouchListener create() {
            return new SwipeDismissRecyclerViewTouchListener(this);
        }
    }
}
