/*
 * Full-screen overlay for tap-to-record voice messages that reports the user's choices to an
 * AudioMessageRecorder. Its UnreadListener methods are reused for recording states: setExpanded
 * swaps the volume wave for a countdown, setTopOffset writes the seconds left, and setBottomOffset
 * feeds the volume to the wave. setUnreadCount opens a send-or-cancel dialog, and reset opens a
 * first-use dialog whose button starts recording. The send and cancel circles end recording
 * directly when released inside them.
 */
package im.yixin.b.qiye.module.session.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.dialog.CommonDialog;
import im.yixin.b.qiye.module.session.callback.UnreadListener;
import im.yixin.qiye.module.session.helper.AudioMessageRecorder;
import im.yixin.b.qiye.module.session.widget.CircleView;
import im.yixin.b.qiye.module.session.widget.RecordAnimationWaveView;
import im.yixin.qiye.R;

public class DoubleClickRecordView extends FrameLayout implements UnreadListener {

    private RecordAnimationWaveView waveView;
    private TextView countDownLabel;
    private TextView countDownText;

    /**
     * Receives every send, cancel and start action; while it is null those taps do nothing.
     */
    private AudioMessageRecorder actionListener;
    private boolean intercepting;

    private CommonDialog sendDialog;
    private CommonDialog firstEnterDialog;

    public DoubleClickRecordView(Context context) {
        this(context, null);
    }

    public DoubleClickRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleClickRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Sets the translucent dark backdrop, and making the view clickable keeps touches from
        // reaching views underneath.
        setBackgroundColor(0xF2111111);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.recordview_doubleclick_layout, this);

        final CircleView send = (CircleView) findViewById(R.id.send);
        final CircleView cancel = (CircleView) findViewById(R.id.cancel);
        send.setTouchListener(new CircleView.TouchListener() {
            @Override
            public void onTouchResult(MotionEvent event, boolean inside) {
                // Releasing inside the send circle finishes recording with argument false; a touch
                // outside restores the backdrop color.
                if (inside) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (actionListener != null) {
                            actionListener.finishRecording(false);
                        }
                    }
                } else {
                    setBackgroundColor(0xF2111111);
                }
            }
        });
        cancel.setTouchListener(new CircleView.TouchListener() {
            @Override
            public void onTouchResult(MotionEvent event, boolean inside) {
                // Releasing inside the cancel circle calls stopRecording(true); a touch outside
                // restores the backdrop.
                if (inside) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (actionListener != null) {
                            actionListener.stopRecording(true);
                        }
                    }
                } else {
                    setBackgroundColor(0xF2111111);
                }
            }
        });
        waveView = (RecordAnimationWaveView) findViewById(R.id.wave);
        countDownLabel = (TextView) findViewById(R.id.time);
        countDownText = (TextView) findViewById(R.id.count_down_time);

        // The view starts in wave mode with the countdown hidden.
        setExpanded(false);
    }

    public void setActionListener(AudioMessageRecorder actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While true, every touch goes to this view's own onTouchEvent instead of to the children.
        if (intercepting) {
            return true;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public void setTopOffset(int seconds) {
        //按秒来决定倒计时界面
        countDownLabel.setText(R.string.recordview_count_down);
        // Seconds left, e.g. 5 shows "5" under the countdown label; the label text is set again on
        // each call.
        countDownText.setText(String.valueOf(seconds));
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Countdown mode hides the wave. Wave mode makes the label INVISIBLE, so it still takes
        // layout space, while the number is GONE.
        if (expanded) {
            waveView.setVisibility(View.GONE);
            countDownLabel.setVisibility(View.VISIBLE);
            countDownText.setVisibility(View.VISIBLE);
        } else {
            waveView.setVisibility(View.VISIBLE);
            countDownLabel.setVisibility(View.INVISIBLE);
            countDownText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBottomOffset(int percent) {
        // The percent value goes straight to the wave as its volume.
        waveView.setVolume(percent);
    }

    /**
     * count is not read. Each call builds a new dialog that cannot be cancelled, and either button
     * dismisses it, removes r from the handler and ends recording: cancel with
     * stopRecording(true), send with finishRecording(true).
     */
    @Override
    public void setUnreadCount(int count) {
        sendDialog = new CommonDialog(getContext());
        sendDialog.setCancelable(false);
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (sendDialog.isShowing()) {
                    sendDialog.dismiss();
                }
            }
        };
        sendDialog.setNegativeButton(getContext().getResources().getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDialog.dismiss();
                handler.removeCallbacks(r);
                if (actionListener != null) {
                    actionListener.stopRecording(true);
                }
            }
        });
        sendDialog.setPositiveButton(getContext().getResources().getString(R.string.send), new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDialog.dismiss();
                handler.removeCallbacks(r);
                if (actionListener != null) {
                    actionListener.finishRecording(true);
                }
            }
        });
        // The tip is formatted with the fixed value 59, not with count.
        sendDialog.setMessage(getContext().getResources().getString(R.string.recordview_dialog_tip, 59));
        sendDialog.show();
    }

    /**
     * Each call builds a fresh non-cancelable dialog; its only button dismisses it and calls start
     * on the action listener.
     */
    @Override
    public void reset() {
        firstEnterDialog = new CommonDialog(getContext());
        firstEnterDialog.setCancelable(false);
        firstEnterDialog.setPositiveButton(getContext().getResources().getString(R.string.double_click_first_enter_btn_text), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstEnterDialog != null) {
                    firstEnterDialog.dismiss();
                }
                if (actionListener != null) {
                    actionListener.start();
                }
            }
        });
        firstEnterDialog.setMessage(getContext().getResources().getString(R.string.double_click_first_enter_tips));
        firstEnterDialog.setDialogBackgroundColor(getContext().getResources().getColor(R.color.color_242424));
        firstEnterDialog.setDividerColor(getContext().getResources().getColor(R.color.color_20ffffff));
        firstEnterDialog.show();
    }
}
