/*
 * Draws two filled equilateral triangles that point at each other, as a loading indicator with
 * resting, pulling and rotating states. While pulling, setPull turns the pull amount into progress
 * and pushes the triangles apart horizontally; animateToRest animates progress back to 0 and can
 * then start rotating. While rotating, each onDraw turns the canvas a little, moves both triangles
 * one step along vertices of a hexagon and schedules the next draw. The loop runs while the state
 * stays rotating and the view is visible. The hexagon is recomputed on every measure.
 */
package im.yixin.b.qiye.common.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import im.yixin.qiye.R;

public class TrigleLoadingView extends View {
	private static final int STATE_STATIC_NOT_DOWN = 1;
    private static final int STATE_STATIC_PULLING = 2;
    private static final int STATE_ROTATING = 3;
    
    private static final float SQRT3 = (float) Math.sqrt(3);
    
    private Context context;
    
    private int state = STATE_STATIC_NOT_DOWN;
    private Paint leftPaint;
    private Paint rightPaint;
    private float progress = 0f;
    
    // drawing
    private PointF[] points = new PointF[6];
    private float triangleSize = 0.f;	//正三角形边长
    private float sizeRatio = 0.6f;	//正三角形边长占短边一半的比例
    private Path path = new Path();
    
    /**
     * Centroids of the two triangles: the draw methods read them, and pulling, resetting and the
     * rotation steps write them.
     */
    private float leftX;
    private float leftY;
    private float rightX;
    private float rightY;
	
	// rotation
    private long frame;
    /**
     * frame is a long, so frame += 3.3f truncates and advances by exactly 3. A phase then covers
     * frames 0 to 120 in 41 draws: up to 38 the triangles hold at the source, from 39 to 81 they
     * move, and above 82 they hold at the target.
     */
    private final long frameDuration = 120;
    private final long pauseFrames = 38;
	private float rotation;
	private int phase;
	private float frameStep=3.3f;
    
    public void setOnRotateEndListener(OnRotateEndListener listener) {
        this.rotateEndListener = listener;
    }
    
    private OnRotateEndListener rotateEndListener;
    
	/**
	 * onRotateEnd is called when phase 1 finishes, which is once per three-phase cycle.
	 */
	public interface OnRotateEndListener{
		/**    
         * 结束了一圈的旋转     
         */    
		public void onRotateEnd();
	}

    public TrigleLoadingView(Context context) {
        super(context);
        initView(context,null,0,0);
    }

    public TrigleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs,0,0);
    }

    public TrigleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs,defStyleAttr,0);
    }

    public TrigleLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context,attrs,defStyleAttr,0);
    }
    
	/**
	 * This runs before any measure pass, so layoutPoints here puts all six points, and both
	 * triangles, at 0,0 until onMeasure recomputes them.
	 */
	private void initView(Context context,AttributeSet attrs,int defStyleAttr, int defStyleRes) {
		this.context = context;
		readAttributes(context,attrs);
		
        leftPaint = createPaint(color);
        rightPaint = createPaint(color);
        
        for(int i = 0; i < points.length; i++) {
        	points[i] = new PointF(0f,0f);
        }
        
        layoutPoints();
    }
	private int color = Color.WHITE;

	
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TrigleLoadingView);
		// Index 0 of the TrigleLoadingView styleable array; the color is white when the attribute
		// is unset.
		color = a.getColor(0, Color.WHITE);
		a.recycle();
	}
	
    
    private static Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setPathEffect(new CornerPathEffect(5));
        
        return paint;
    }

	/**    
	 *     
	 * 设置并且获取最终的要画图用的六个点    
	 */    
	private void layoutPoints() {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		
		// Integer division: a 200×100 view gives radius 50, triangleSize 30 and origin (100, 50).
		float radius = Math.min(w, h)/2;
		triangleSize = sizeRatio * radius;
		float originX = w /2;
		float originY = h/2;
		
        // Vertices of a regular hexagon around the center with circumradius radius / √3, running
        // clockwise on screen: 0 left, 1 upper left, 2 upper right, 3 right, 4 lower right, 5
        // lower left. With radius 50, point 0 is about 28.9 px left of center.
        points[0].set(originX - SQRT3 * radius / 3, originY);
        points[1].set(originX - SQRT3 * radius / 6, originY - radius / 2);
        points[2].set(originX + SQRT3 * radius / 6, originY - radius / 2);
        points[3].set(originX + SQRT3 * radius / 3, originY);
        points[4].set(originX + SQRT3 * radius / 6, originY + radius / 2);
        points[5].set(originX - SQRT3 * radius / 6, originY + radius / 2);

        // A measure pass resets the drawing state only while not pulling or rotating.
        if (state == STATE_STATIC_NOT_DOWN) {
            resetState();
        }
	}
	
    private void resetState() {
    	progress = 0.0f;

        // 两个三角形绘图信息会重置
        frame = 0;
        rotation = 0;
        phase = 0;
        
        // In the rest position the left centroid sits on vertex 0 and the right centroid on vertex
        // 3.
        leftX = points[0].x;
        leftY = points[0].y;
        rightX = points[3].x;
        rightY = points[3].y;
        
    }
    
    private void drawLeftTriangle(Canvas canvas) {
    	// The apex lies √3·s/3 to the right of the centroid and the vertical base √3·s/6 to the
    	// left, so this triangle points right; drawRightTriangle mirrors it.
    	path.reset();
		// SUPPRESS CHECKSTYLE MagicNumber 1 line
		path.moveTo(leftX + SQRT3 * triangleSize / 3, leftY);
		// SUPPRESS CHECKSTYLE MagicNumber 2 lines
		path.lineTo(leftX - SQRT3 * triangleSize / 6, leftY + triangleSize / 2);
		path.lineTo(leftX - SQRT3 * triangleSize / 6, leftY - triangleSize / 2);
		path.close();
        canvas.drawPath(path, leftPaint);
    }
    
    private void drawRightTriangle(Canvas canvas) {
    	path.reset();
		// SUPPRESS CHECKSTYLE MagicNumber 1 line
    	path.moveTo(rightX - SQRT3 * triangleSize / 3, rightY);
		// SUPPRESS CHECKSTYLE MagicNumber 2 lines
    	path.lineTo(rightX + SQRT3 * triangleSize / 6, rightY + triangleSize / 2);
    	path.lineTo(rightX + SQRT3 * triangleSize / 6, rightY - triangleSize / 2);
		path.close();
        canvas.drawPath(path, rightPaint);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	layoutPoints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This check also ends drawRotating's redraw loop while the view is not VISIBLE.
        if (this.getVisibility() != View.VISIBLE) {
            return;
        }

        switch (state) {
            case STATE_STATIC_PULLING:
            case STATE_STATIC_NOT_DOWN:
                drawStatic(canvas);
                break;
            case STATE_ROTATING:
                drawRotating(canvas);
                break;
        }
    }
    
    /**    
     *     
     * 绘制没有旋转,下拉相关的状态的图形绘制    
     */    
	private void drawStatic(Canvas canvas) {
		drawLeftTriangle(canvas);
        drawRightTriangle(canvas);
    }

	private void drawRotating(Canvas canvas) {
        canvas.save();
        // Advancing after drawing and then posting an invalidate produces the next frame, so
        // animation speed follows the draw rate.
        canvas.rotate(rotation, (this.getWidth()/2), (this.getHeight()/2));
        drawLeftTriangle(canvas);
        drawRightTriangle(canvas);
        canvas.restore();

        advanceAnimation();
        postInvalidate();
    }

    /**
     * 两个三角形移动 和 整个旋转
     * <p/>
     * 两个三角形按照路径移动切换到下一个位置，同时整个继续旋转
     */
    private void advanceAnimation() {
        float leftSrcX = 0.f;
        float leftSrcY = 0.f;
        float rightSrcX = 0.f;
        float rightSrcY = 0.f;
        float leftDstX = 0.f;
        float leftDstY = 0.f;
        float rightDstX = 0.f;
        float rightDstY = 0.f;
        
		// Phase 0 moves left 0→4 and right 3→1, phase 1 moves left 4→2 and right 1→5, and phase 2
		// moves left 2→0 and right 5→3, so after three phases both triangles are back at rest.
		switch (phase) {
            case 0:
                leftSrcX = points[0].x;
                leftSrcY = points[0].y;
                rightSrcX = points[3].x;
                rightSrcY = points[3].y;
                leftDstX = points[4].x;
                leftDstY = points[4].y;
                rightDstX = points[1].x;
                rightDstY = points[1].y;
                break;
            case 1:
                leftSrcX = points[4].x;
                leftSrcY = points[4].y;
                rightSrcX = points[1].x;
                rightSrcY = points[1].y;
                leftDstX = points[2].x;
                leftDstY = points[2].y;
                rightDstX = points[5].x;
                rightDstY = points[5].y;
                break;
            case 2:
                leftSrcX = points[2].x;
                leftSrcY = points[2].y;
                rightSrcX = points[5].x;
                rightSrcY = points[5].y;
                leftDstX = points[0].x;
                leftDstY = points[0].y;
                rightDstX = points[3].x;
                rightDstY = points[3].y;
                break;
            default:
                break;
        }

        if (frame <= pauseFrames) {
            // 暂停在起始位置
        	leftX = leftSrcX;
        	leftY = leftSrcY;
        	rightX = rightSrcX;
        	rightY = rightSrcY;
        } else if (frame > pauseFrames && frame <= frameDuration-pauseFrames) { // 开始走数学路径
            // 三次曲线从起始位置走到目标位置
            float x3;
            float y3;
            float x4;
            float y4;
            
    		x3 = leftDstX - leftSrcX;
    		y3 = leftDstY - leftSrcY;
    		x4 = rightDstX - rightSrcX;
    		y4 = rightDstY - rightSrcY;
    		
    		float frameHere = frame - pauseFrames;
            // Cubic ease 3t² − 2t³ with t = frameHere / 44 (frameDuration − 2·pauseFrames) has
            // zero speed at both ends; at t = 0.5 the triangle is exactly halfway. frameHere
            // reaches at most 43, and the hold branch then puts the triangle on the target.
            leftX = x3 * -2.f * frameHere * frameHere * frameHere / (float) ((frameDuration-pauseFrames* 2) * (frameDuration-pauseFrames* 2) * (frameDuration-pauseFrames* 2))//SUPPRESS CHECKSTYLE 三次幂
                    + x3 * 3.f * frameHere * frameHere / (float) ((frameDuration-pauseFrames* 2) * (frameDuration-pauseFrames* 2))
                    + leftSrcX;
            leftY = y3 * -2.f * frameHere * frameHere * frameHere / (float) ((frameDuration-pauseFrames* 2) * (frameDuration-pauseFrames* 2) * (frameDuration-pauseFrames* 2))//SUPPRESS CHECKSTYLE 三次幂
                    + y3 * 3.f * frameHere * frameHere / (float) ((frameDuration-pauseFrames* 2) * (frameDuration-pauseFrames* 2))
                    + leftSrcY;
            

            rightX = x4 * -2.f * frameHere * frameHere * frameHere / (float) ((frameDuration-pauseFrames* 2) * (frameDuration-pauseFrames* 2) * (frameDuration-pauseFrames* 2)) //SUPPRESS CHECKSTYLE 三次幂
                    + x4 * 3.f * frameHere * frameHere / (float) ((frameDuration-pauseFrames* 2) * (frameDuration-pauseFrames* 2))
                    + rightSrcX;
            rightY = y4 * -2.f * frameHere * frameHere * frameHere / (float) ((frameDuration-pauseFrames* 2) * (frameDuration-pauseFrames* 2) * (frameDuration-pauseFrames* 2)) //SUPPRESS CHECKSTYLE 三次幂
                    + y4 * 3.f * frameHere * frameHere / (float) ((frameDuration-pauseFrames* 2) * (frameDuration-pauseFrames* 2))
                    + rightSrcY;
            
        } else {	//frame > duration - pause
            // 停在目标位置
            leftX = leftDstX;
            leftY = leftDstY;
            rightX = rightDstX;
            rightY = rightDstY;
        }

        // rotation
        if (frame <= frameDuration / 2) {
            // frame / frameDuration is long division and gives 0 for every frame below 120, so
            // each draw subtracts 1.5 degrees. Only frame 120, in the else branch, subtracts 0.5.
            // A falling angle turns the canvas counterclockwise.
            rotation -= frame / frameDuration + 1.5f;
        } else {
            rotation -= frame * 0
                    - frame / frameDuration + 1.5f;
        }

        frame += frameStep;
        if (frame > frameDuration) {
            frame = 0;
            if (phase == 1) {
            	if(rotateEndListener != null) {
            		rotateEndListener.onRotateEnd();
            	}
            }

            phase = (phase + 1) % 3;
        }
    }
    
    // ----------------------------------------------------------------------------------
    // api
    // ----------------------------------------------------------------------------------
    
    private void updatePositions() {
        int shortEdge = Math.min(getWidth(), getHeight());
        int edge = shortEdge / 2;
        
        // Example: a 200×100 view has edge 50 and (200 − 50) / 2 = 75, so progress 0.5 moves each
        // triangle 37.5 px outward from its rest vertex while y stays unchanged.
        float offset = (getWidth() - edge) / 2 * progress;
        
        leftX = points[0].x - offset;
        rightX = points[3].x + offset;
        leftY = points[0].y;
        rightY = points[3].y;
        postInvalidate();
    }
    
    /**    
     *     
     * 设置下拉的进度    
     */    
    public void setPull(float pull) {
    	
    	if (pull < 0) {
            pull = 0;
        }
    	
    	// atan maps any pull ≥ 0 into [0, 1): pull 1 gives 0.5 and pull 3 about 0.8.
    	state = STATE_STATIC_PULLING;
        
    	// atan 归化[0, 1)
    	progress = (float) (Math.atan(pull) * (2 / Math.PI));
    	
    	updatePositions();
    }

    /**    
     *     
     * 手指抬起后回到原位    
     */    
	public void animateToRest(final boolean startRotationAfter) {
    	state = STATE_STATIC_PULLING;
    	// Animates progress from its current value to 0 over 200 ms, moving the triangles each
    	// frame through updatePositions. The state stays pulling, so a re-measure in the meantime
    	// does not snap them back.
    	ValueAnimator va = ValueAnimator.ofFloat(progress, 0);
    	va.setInterpolator(new AccelerateDecelerateInterpolator());
    	va.setDuration(200);
    	va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = ((Float) animation.getAnimatedValue())
						.floatValue();
				progress = value;
				updatePositions();
			}
		});
    	va.addListener(new AnimatorListenerAdapter() {
    		@Override
    		public void onAnimationEnd(Animator animation) {
    			if(startRotationAfter) {
    				startRotation();
    			}
    		}
    	});
    	va.start();
    }
    
    public void startRotation() {
        state = STATE_ROTATING;
        // resetState zeroes phase, frame and rotation and puts the triangles on vertices 0 and 3
        // before the draw loop starts.
        resetState();
        postInvalidate();
    }
    
    /**    
     *     
     * 不旋转恢复    
     */    
    public void stopRotation() {
        // The draw loop stops because onDraw no longer calls drawRotating; the reset positions
        // appear at the next draw.
        state = STATE_STATIC_NOT_DOWN;
        resetState();
    }
}
