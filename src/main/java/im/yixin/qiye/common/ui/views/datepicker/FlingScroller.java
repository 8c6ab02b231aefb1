/*
 * Computes per-frame scroll positions for two animations: a timed scroll started by startScroll
 * (mode 0) and a decelerating fling started by fling (mode 1). Each start call records the start
 * time from AnimationUtils and sets the targets. The caller then polls computeScrollOffset once
 * per frame and reads getCurrX and getCurrY until it returns false. Scroll mode eases along
 * viscousFluid or a supplied Interpolator, while fling mode looks up a precomputed static spline
 * table and clamps positions to the bounds given to fling. Fling duration and distance are derived
 * from velocity through the static decelerationRate, referenceVelocity and inflection constants.
 */
package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * 支持 scroll 与 fling 两种模式的滚动器
 */
public class FlingScroller {
    /**
     * 0 after startScroll, 1 after fling; selects the branch in computeScrollOffset.
     */
    private int mode;

    private int startX;
    private int startY;
    private int finalX;
    private int finalY;

    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float durationReciprocal;
    private float deltaX;
    private float deltaY;
    private boolean finished = true;
    /**
     * Pixels per inch (density times 160), used only to scale the friction deceleration.
     */
    private final float physicalCoeff;

    private float currVelocity;
    private float deceleration;
    private boolean flywheel;

    private Interpolator interpolator;

    /**
     * About 2.73; fling uses it as the exponent linking velocity to duration and distance.
     */
    private static float decelerationRate = (float) (Math.log(0.75) / Math.log(0.9));

    private static float referenceVelocity = 800;

    private static float inflection = 0.4f; // 决定着减速多久（动画时长）的参数

    private static float viscousFluidScale;
    private static float viscousFluidNormalize;

    private static float inflectionTail = 1.0f - inflection;

    /**
     * Distance fraction reached at each hundredth of a fling's duration; index 100 is the end.
     */
    private final static float[] splinePositions = new float[100 + 1];

    static {
        // start is not reset per sample: the target x rises with i and tx rises with x_est, so
        // each answer lies at or above the previous one and the search can begin there.
        float start = 0.0f;
        for (int i = 0; i <= 100; ++i) {
            float x = i / 100.0f;
            float end = 1.0f;
            while (true) {
                // Bisects for the curve parameter whose time coordinate tx matches x. The curve is
                // a cubic Bézier with time control points inflection and inflectionTail and
                // distance control points both 1, so y is the distance fraction at that time.
                float x_est = start + (end - start) / 2.0f;
                float coef = 3.0f * x_est * (1.0f - x_est);
                float tx = coef * ((1.0f - x_est) * inflection + x_est * inflectionTail) + x_est * x_est * x_est;
                if (Math.abs(tx - x) < 1e-05) {
                    float y = coef + x_est * x_est * x_est;
                    splinePositions[i] = y;
                    break;
                }
                if (tx > x) {
                    end = x_est;
                } else {
                    start = x_est;
                }
            }
        }
        // Forces the last sample to exactly 1, so a fling's table ends at its full distance.
        splinePositions[100] = 1.0f;

        // This controls the viscous fluid effect (how much of it)
        viscousFluidScale = 8.0f;
        // must be set to 1.0 (used in viscousFluid())
        viscousFluidNormalize = 1.0f;
        // Dividing by the unnormalized value at 1 makes viscousFluid(1.0f) return 1, so a scroll
        // ends at its full delta.
        viscousFluidNormalize = 1.0f / viscousFluid(1.0f);
    }

    public FlingScroller(Context context) {
        this(context, null);
    }

    public FlingScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        this.interpolator = interpolator;
        physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f;
        deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }

    private float computeDeceleration(float friction) {
        return physicalCoeff
                * 386.0878f            // g (m/s^2) * inch/meter
                * friction;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final int getCurrX() {
        return currX;
    }

    public final int getCurrY() {
        return currY;
    }

    public float getCurrVelocity() {
        // Decreases linearly from the fling's starting speed as milliseconds pass, at the friction
        // deceleration; currVelocity is set only by fling.
        return currVelocity - deceleration * timePassed() / 2000.0f;
    }

    public final int getStartY() {
        return startY;
    }

    public final int getFinalY() {
        return finalY;
    }

    /**
     * Returns false only when already finished. The call that reaches the end still returns true,
     * and that call is the one that delivers the final position.
     */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }

        int timePassed = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);

        // With a duration of 0, which a zero-velocity fling yields, timePassed is never below it,
        // so the first call jumps to the final position.
        if (timePassed < duration) {
            switch (mode) {
                case 0: {
                    float sc = timePassed * durationReciprocal;

                    float x;
                    if (interpolator == null)
                        x = viscousFluid(sc);
                    else
                        x = interpolator.getInterpolation(sc);

                    // Scroll mode does not clamp; the min and max bounds apply only to fling.
                    currX = startX + Math.round(x * deltaX);
                    currY = startY + Math.round(x * deltaY);
                    break;
                }

                case 1: {
                    // t is below 1 here because timePassed < duration, so index is at most 99 and
                    // index + 1 stays inside the 101-entry table.
                    final float t = (float) timePassed / duration;
                    final int index = (int) (100 * t);
                    final float t_inf = index / 100.0f;
                    final float t_sup = (index + 1) / 100.0f;
                    final float d_inf = splinePositions[index];
                    final float d_sup = splinePositions[index + 1];
                    // 在相邻采样点之间线性插值
                    final float distanceCoef = d_inf + (t - t_inf) / (t_sup - t_inf) * (d_sup - d_inf);
                    currX = startX + Math.round(distanceCoef * (finalX - startX));
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);
                    currY = startY + Math.round(distanceCoef * (finalY - startY));
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);
                    // Ends the fling as soon as both coordinates reach their targets, which
                    // rounding or clamping can do before the duration elapses.
                    if (currX == finalX && currY == finalY) {
                        finished = true;
                    }
                    break;
                }
            }
        }
        else {
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        return true;
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mode = 0;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        // Precomputed so each frame multiplies instead of dividing; a zero duration gives
        // infinity, but that branch is then never reached.
        durationReciprocal = 1.0f / this.duration;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // Flywheel: the running fling's remaining speed is split along its start-to-final
        // direction. It is added only when both new velocity components have the same sign as the
        // old ones. The += truncates each sum back to int.
        if (flywheel && !finished) {
            float oldVel = getCurrVelocity();
            float dx = (finalX - this.startX);
            float dy = (finalY - this.startY);
            float hyp =  (float)Math.sqrt(dx * dx + dy * dy);
            float ndx = dx / hyp;
            float ndy = dy / hyp;
            float oldVelocityX = ndx * oldVel;
            float oldVelocityY = ndy * oldVel;
            if (Math.signum(velocityX) == Math.signum(oldVelocityX) &&
                    Math.signum(velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }

        mode = 1;
        finished = false;
        float velocity = (float)Math.sqrt(velocityX * velocityX + velocityY * velocityY);
        currVelocity = velocity;
        // Example: a velocity of 2000 px/s gives l = ln(0.4 * 2000 / 800) = 0, so duration is 1000
        // ms and totalDistance is 800 px; faster flings make l positive and lengthen both. Zero
        // velocity makes l negative infinity, so duration and distance both become 0.
        final double l = Math.log(inflection * velocity / referenceVelocity);
        duration = (int) (1000.0 * Math.exp(l / (decelerationRate - 1.0)));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        // With zero velocity both coefficients fall back to 1, and since totalDistance is then 0
        // the targets stay at the start point.
        float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;
        int totalDistance = (int) (referenceVelocity * Math.exp(decelerationRate / (decelerationRate - 1.0) * l));

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        finalX = startX + Math.round(totalDistance * coeffX);
        // Pin to minX <= finalX <= maxX
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = startY + Math.round(totalDistance * coeffY);
        // Pin to minY <= finalY <= maxY
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }

    static float viscousFluid(float x)
    {
        x *= viscousFluidScale;
        // The input is the time fraction times viscousFluidScale, so the first eighth of the time
        // uses x - (1 - e^-x). The rest rises exponentially from 1/e toward 1, and the two
        // branches meet at 1/e when the scaled value is 1.
        if (x < 1.0f) {
            x -= (1.0f - (float)Math.exp(-x));
        } else {
            float start = 0.36787944117f;   // 1/e == exp(-1)
            x = 1.0f - (float)Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        x *= viscousFluidNormalize;
        return x;
    }

    public int timePassed() {
        // Milliseconds since the last startScroll or fling, measured on the same animation clock
        // as computeScrollOffset.
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }
}
