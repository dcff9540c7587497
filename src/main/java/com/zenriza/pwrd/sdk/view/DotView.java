/*
 * Builds a floating menu button from two windows added through WindowManager: a small draggable
 * ball and a full-screen panel of icons. Dragging the ball moves its window, and on release a
 * Handler slides it in ten steps to the nearest edge, then fades it. A tap slides the ball to the
 * screen centre, runs a two-stage grow animation on the panel, and then flies each icon in along a
 * path. Tapping an icon returns the ball and opens a screen or starts a Facebook share or invite
 * chain. All slides share params, currentFrame and the saved coordinates, so they must not
 * overlap.
 */
package com.zenriza.pwrd.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.zenriza.pwrd.sdk.RITAIPWRDPlatform;
import com.zenriza.pwrd.sdk.util.LogUtil;
import com.zenriza.pwrd.sdk.util.PathAnimation;
import com.zenriza.pwrd.sdk.util.PhoneUtil;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdCallBack.ZenriZaPwrdAuCallBack;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdNetWorkRoute;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdResourceUtil;
import com.zenriza.pwrd.sdk.util.ZenrizaPwrdSharePreferencUtil;
import com.zenriza.pwrd.sdk.util.bean.Response;

@SuppressLint("NewApi")
public class DotView extends View implements View.OnClickListener, View.OnTouchListener {

    private Context context;

    /**
     * Total duration of one slide in milliseconds. Each step is delayed by TRAS / FRAME, which is
     * 10 ms here.
     */
    private int TRAS = 100;

    /**
     * Number of steps in every Handler slide. currentFrame counts up to this value, and the step
     * after that snaps to the exact target.
     */
    private int FRAME = 10;

    /**
     * Message codes dispatched in handleMessage. The four BACK_* codes slide the ball to an edge
     * after a drag, and every value from 1 to 7 is distinct.
     */
    private int BACK_LEFT = 1;

    private int BACK_RIGHT = 2;

    private int BACK_TOP = 3;

    private int BACK_BOTTOM = 4;

    /**
     * A self-repeating fade step. It lowers the ball's alpha by 0.04 every 10 ms while the alpha
     * stays above 0.6.
     */
    private int BALL_STATUS_CHANGE = 5;

    /**
     * Slides the ball from oldX/oldY to centerX/centerY, then opens the panel.
     */
    private int BALL_MOVE_CENTER = 6;

    /**
     * Reverses the centre slide, stepping the ball back to oldX/oldY.
     */
    private int BALL_BACK = 7;

    /**
     * Adds, updates and removes both the ball window and the panel window.
     */
    private WindowManager wm;

    /**
     * Root of the ball window. Its layout is `params`, which every drag and slide rewrites.
     */
    private View touchBallView;

    /**
     * Receives the drag and click events. Its width and height set the edge-snap positions and the
     * edge thresholds.
     */
    private ImageView touchBall;

    /**
     * Root of the full-screen panel window, sized to the display in createCenterView.
     */
    private View centerView;

    /**
     * Inner panel view. It is clickable so that taps on it are consumed rather than closing the
     * panel.
     */
    private View centerViewLayout;

    /**
     * Parent of centerViewLayout. All four scale animations run on it, so the whole icon group
     * grows and shrinks together.
     */
    private View animView;

    /**
     * Container hidden while the panel is open and shown again when it closes.
     */
    private LinearLayout dotLayout;

    /**
     * Full-screen panel container. A click on it outside the inner view starts the closing
     * animation.
     */
    private LinearLayout centerLayout;

    /**
     * First stage of opening: grows from 0.1 to 1.3 in 150 ms.
     */
    private Animation scaleAnimationAdd;

    /**
     * First stage of closing: grows from 1 to 1.3 in 150 ms before shrinking.
     */
    private Animation scaleAnimationPlus;

    /**
     * Layout of the ball window only. The panel window uses a separate local params object.
     */
    private WindowManager.LayoutParams params;

    /**
     * Raw screen X of the latest touch event.
     */
    private float x;

    /**
     * Raw screen Y of the latest touch event.
     */
    private float y;

    /**
     * Raw X at ACTION_DOWN, the origin for the 10-pixel drag threshold.
     */
    private float startX;

    /**
     * Raw Y at ACTION_DOWN, the origin for the 10-pixel drag threshold.
     */
    private float startY;

    /**
     * Last dragged X. BACK_LEFT and BACK_RIGHT divide their remaining distance from it by FRAME,
     * and it is reset to 0 when a slide ends.
     */
    private int endX = 0;

    /**
     * Last dragged top minus half the ball height. It feeds the BACK_TOP and BACK_BOTTOM step
     * size.
     */
    private int endY = 0;

    /**
     * Finger offset inside the ball at press time. It is subtracted during the drag so the ball
     * does not jump to put its corner under the finger.
     */
    private float touchX;

    /**
     * Vertical finger offset inside the ball at press time.
     */
    private float touchY;

    /**
     * True once a drag passes the threshold, and stays true until the next ACTION_DOWN. It decides
     * whether ACTION_UP starts an edge slide and whether the touch is consumed.
     */
    private boolean isMoving;

    /**
     * Step counter shared by every slide. A non-zero value means a slide is running, and each
     * slide resets it to 0 on its final step.
     */
    private int currentFrame = 0;

    // -----------------------------[icon shadow]------------------------
    private LinearLayout orderShadow;

    /**
     * Highlight overlays. showShadow makes at most one of them visible for the pressed icon.
     */
    private LinearLayout accountShadow;

    private LinearLayout center6Shadow;

    private LinearLayout center7Shadow;

    private LinearLayout communityShadow;

    private LinearLayout informationShadow;

    private LinearLayout announcementShadow;

    // ------------------------------[icon]------------------------------
    private LinearLayout order;

    /**
     * Bound to center_view3. Tapping it opens ZenrizaPwrdOrderListView, and pressing it shows
     * accountShadow.
     */
    private LinearLayout account;

    /**
     * Bound to center_view4. Tapping it calls showCommunityView, and pressing it shows
     * communityShadow.
     */
    private LinearLayout community;

    /**
     * Bound to center_view5. Tapping it starts the Facebook share chain, and pressing it shows
     * informationShadow.
     */
    private LinearLayout fbShare;

    /**
     * Bound to center_view6. Tapping it starts the Facebook invite chain, and pressing it shows
     * center6Shadow.
     */
    private LinearLayout fbSendPost;

    /**
     * Bound to center_view7. Its visibility follows the stored activity state, and tapping it
     * opens ZenrizaPwrdActivityView.
     */
    private LinearLayout activity;

    /**
     * Bound to center_view2. Tapping it calls showAnnouncementListView.
     */
    private LinearLayout announcement;

    // ------------------------------------------------------------------
    private boolean isLanscape;

    /**
     * Ball X saved by showCenter before moving to the centre. BALL_BACK returns the ball to this
     * value.
     */
    private int oldX = 0;

    /**
     * Ball Y saved by showCenter, restored exactly by the last BALL_BACK step.
     */
    private int oldY = 0;

    /**
     * Window X that centres the ball horizontally: half the display width minus half the ball
     * width. It is recomputed on every ACTION_DOWN.
     */
    private int centerX = 0;

    /**
     * Window Y that centres the ball vertically, computed the same way from the display height.
     */
    private int centerY = 0;

    /**
     * Shrink factor for the icon path offsets. initView fixes it at 0.67.
     */
    private double deviceK = 1;

    /**
     * Both windows are added to the window manager during construction. The context must be an
     * Activity, because icon taps cast it to run on the UI thread.
     */
    public DotView(Context context) {
        super(context);
        this.context = context;
        initView();
        initAction();

    }

    private void initView() {

        // This value is stored but not used anywhere in the code shown.
        isLanscape = PhoneUtil.isScreenChange(context);

        // movingDP multiplies every path offset by this factor, so each path covers about two
        // thirds of its nominal dp distance.
        deviceK = 0.67;

        wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        // The animations are built before the views because their listeners reference animView,
        // handler and the icon fields.
        createAnimation();

        touchBallView = LayoutInflater.from(context).inflate(
                ZenriZaPwrdResourceUtil.getLayoutId(context, "zenriza_pwrd_touch_ball"), null);
        centerView = LayoutInflater.from(context).inflate(
                ZenriZaPwrdResourceUtil.getLayoutId(context, "zenriza_pwrd_center_view"), null);

        touchBall = (ImageView) touchBallView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "touch_ball"));
        dotLayout = (LinearLayout) touchBallView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "dot_layout"));
        centerLayout = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "center_layout"));
        centerViewLayout = centerView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "center_view"));
        // Scaling the parent rather than centerViewLayout makes the icons, which live beside it,
        // scale with it.
        animView = (View) centerViewLayout.getParent();
        centerViewLayout.bringToFront();

        // --------------------------[shadow]-----------------------------
        orderShadow = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "order_shadow"));
        accountShadow = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "account_shadow"));
        center6Shadow = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "center6_shadow"));
        center7Shadow = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "center7_shadow"));
        communityShadow = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(
                context, "community_shadow"));
        informationShadow = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(
                context, "information_shadow"));
        announcementShadow = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(
                context, "announcement_shadow"));
        // --------------------------[icon]-------------------------------
        order = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "center_view1"));
        account = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "center_view3"));
        community = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "center_view4"));
        fbShare = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "center_view5"));
        announcement = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "center_view2"));

        // ------------------------[FB send Post]------------------------
        fbSendPost = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "center_view6"));

        activity = (LinearLayout) centerView.findViewById(ZenriZaPwrdResourceUtil.getId(context,
                "center_view7"));

        // The seventh icon starts hidden unless the stored state allows it; showIcon follows the
        // same state.
        if (ZenrizaPwrdSharePreferencUtil.getActivityState(context)) {
            activity.setVisibility(View.VISIBLE);
        } else {
            activity.setVisibility(View.GONE);
        }

        // The panel window is added before the ball window. Both must exist before showDot and
        // hideCenter change their children.
        createCenterView();
        createTouchBallView();

        // This produces the starting state: ball shown, panel and icons gone, and one fade queued.
        // showDot already calls hideCenter, and hideCenter clears any queued fade first, so the
        // repeated call still leaves only one fade pending.
        showDot();
        hideCenter();

    }

    private void initAction() {
        // The touch listener returns true after a drag, so the view never sees that ACTION_UP and
        // no click fires. A plain tap returns false and reaches onClick.
        touchBall.setOnTouchListener(this);
        touchBall.setOnClickListener(this);
        centerLayout.setOnClickListener(this);

        // Icons react on ACTION_UP through myOnTouchListener instead of click listeners. That
        // listener always returns true, so it keeps receiving the gesture.
        order.setOnTouchListener(myOnTouchListener);

        account.setOnTouchListener(myOnTouchListener);

        community.setOnTouchListener(myOnTouchListener);

        announcement.setOnTouchListener(myOnTouchListener);

        fbShare.setOnTouchListener(myOnTouchListener);

        fbSendPost.setOnTouchListener(myOnTouchListener);

        activity.setOnTouchListener(myOnTouchListener);

        // This id matches no branch in onClick. The listener only makes the view clickable, so
        // taps inside it are consumed instead of closing the panel.
        centerViewLayout.setOnClickListener(this);

    }

    private void createCenterView() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The panel is an ordinary application window covering the whole display.
        // FLAG_NOT_FOCUSABLE leaves key input to the window underneath.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.CENTER;
        params.width = PhoneUtil.getDisplayWidth(context);
        params.height = PhoneUtil.getDisplayHeight(context);
        params.format = PixelFormat.RGBA_8888;
        wm.addView(centerView, params);
    }

    private void createTouchBallView() {
        params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With TOP|LEFT gravity, params.x and params.y are offsets from the screen's top-left
        // corner. Every slide computes positions in that frame.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // 指定位置
        params.x = PhoneUtil.getDisplayWidth(context);
        params.y = 0;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888; // 背景透明
        wm.addView(touchBallView, params);

    }

    private void createAnimation() {
        // 放大
        scaleAnimationAdd = new ScaleAnimation(0.1f, 1.3f, 0.1f, 1.3f, Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationAdd.setDuration(150);

        // 缩小
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.3f, 1f, 1.3f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);

        // Fill-after keeps each final scale after the animation ends. The panel rests at 1.0 once
        // opened and at 0.1 once closed, until it is hidden.
        scaleAnimationAdd.setFillAfter(true);

        scaleAnimation.setFillAfter(true);

        scaleAnimationAdd.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Starting the next stage from onAnimationEnd chains the stages: 150 ms of growth
                // to 1.3, then 100 ms settling to 1.0.
                animView.startAnimation(scaleAnimation);

            }
        });

        scaleAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Icons become visible only after the panel has settled. Each path animation is
                // then started on its own icon, so all of them fly in at the same time.
                showIcon();
                startAnnouncementAnimation();
                startAccountAnimation();
                startCommunityAnimation();
                startInformationAnimation();
                startFBshareAnimation();
                startFbPostAnimation();
            }
        });

        // -------------------------------------------------
        // 放大
        scaleAnimationPlus = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationPlus.setDuration(150);

        // 缩小
        final ScaleAnimation scaleAnimationDown = new ScaleAnimation(1.3f, 0.1f, 1.3f, 0.1f,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationDown.setDuration(100);

        scaleAnimationPlus.setFillAfter(true);

        scaleAnimationDown.setFillAfter(true);

        scaleAnimationPlus.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Closing mirrors opening: a 150 ms swell to 1.3, then a 100 ms shrink to 0.1.
                animView.startAnimation(scaleAnimationDown);

            }
        });

        scaleAnimationDown.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Once the panel has shrunk, the ball slides back from the centre to oldX/oldY.
                // showDot then reveals it and hides the panel through hideCenter.
                handler.sendEmptyMessage(BALL_BACK);
                showDot();
            }
        });

    }

    /**
     * Runs every slide and fade one step per message. Each step moves params, pushes it with
     * updateViewLayout, and re-sends its own code after TRAS / FRAME ms until currentFrame reaches
     * FRAME. The following step snaps and resets the counter.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {

            if (msg.what == BACK_BOTTOM) {

                if (currentFrame != FRAME) {

                    // 一步一步拉回
                    params.y += ((PhoneUtil.getDisplayHeight(context) - endY) / FRAME);
                    wm.updateViewLayout(touchBallView, params);

                    currentFrame++;

                    // 发送下一步的延时
                    handler.sendEmptyMessageDelayed(BACK_BOTTOM, TRAS / FRAME);
                } else {
                    // The ball snaps flush to the bottom edge: display height minus ball height.
                    params.y = (PhoneUtil.getDisplayHeight(context) - touchBall
                            .getHeight());
                    wm.updateViewLayout(touchBallView, params);
                    currentFrame = 0;
                    endY = endX = 0;

                }

            } else if (msg.what == BACK_TOP) {

                if (currentFrame != FRAME) {

                    // 一步一步拉回
                    params.y -= ((endY) / FRAME);
                    wm.updateViewLayout(touchBallView, params);

                    currentFrame++;

                    // 发送下一步的延时
                    handler.sendEmptyMessageDelayed(BACK_TOP, TRAS / FRAME);
                } else {
                    params.y = 0;
                    wm.updateViewLayout(touchBallView, params);
                    currentFrame = 0;
                    endY = endX = 0;

                }

            } else if (msg.what == BACK_LEFT) {

                if (currentFrame != FRAME) {

                    // 一步一步拉回
                    params.x -= (endX / FRAME);
                    wm.updateViewLayout(touchBallView, params);

                    currentFrame++;

                    // 发送下一步的延时
                    handler.sendEmptyMessageDelayed(BACK_LEFT, TRAS / FRAME);
                } else {
                    params.x = 0;
                    wm.updateViewLayout(touchBallView, params);
                    currentFrame = 0;
                    endY = endX = 0;

                }

            } else if (msg.what == BACK_RIGHT) {
                if (currentFrame != FRAME) {

                    // 一步一步拉回
                    params.x += ((PhoneUtil.getDisplayWidth(context) - endX) / FRAME);
                    wm.updateViewLayout(touchBallView, params);

                    currentFrame++;

                    // 发送下一步的延时
                    handler.sendEmptyMessageDelayed(BACK_RIGHT, TRAS / FRAME);
                } else {
                    // The ball snaps flush to the right edge: display width minus ball width.
                    params.x = PhoneUtil.getDisplayWidth(context)
                            - touchBall.getWidth();
                    wm.updateViewLayout(touchBallView, params);
                    currentFrame = 0;
                    endY = endX = 0;

                }

            } else if (msg.what == BALL_STATUS_CHANGE) {
                // The fade only runs on API 16 and above. On older versions the ball keeps full
                // opacity and no further step is queued.
                if (PhoneUtil.getAndroidSDKVersion() >= 16) {

                    // Starting from 1.0, the loop subtracts 0.04 every 10 ms until the alpha is no
                    // longer above 0.6, about ten steps. It then stops re-queuing itself.
                    if (touchBall.getAlpha() > 0.6f) {

                        touchBall.setAlpha(touchBall.getAlpha() - 0.04f);
                        touchBall
                                .setImageResource(ZenriZaPwrdResourceUtil.getDrawableId(context,
                                        "iwplay_dot_n"));
                        handler.sendEmptyMessageDelayed(BALL_STATUS_CHANGE, TRAS / FRAME);
                    }
                }
            } else if (msg.what == BALL_MOVE_CENTER) {
                if (currentFrame != FRAME) {

                    // 一步一步移到中心
                    params.x += (centerX - oldX) / FRAME;
                    params.y += (centerY - oldY) / FRAME;
                    wm.updateViewLayout(touchBallView, params);
                    currentFrame++;

                    // 发送下一步的延时
                    handler.sendEmptyMessageDelayed(BALL_MOVE_CENTER, TRAS / FRAME);
                } else {

                    wm.updateViewLayout(touchBallView, params);
                    currentFrame = 0;

                    // The ball is hidden and the panel shown only after the slide ends. The grow
                    // animation then starts the icon sequence.
                    hideDot();
                    centerLayout.setVisibility(View.VISIBLE);
                    animView.startAnimation(scaleAnimationAdd);
                }
            } else if (msg.what == BALL_BACK) {
                if (currentFrame != FRAME) {

                    // 一步一步拉回
                    params.x -= (centerX - oldX) / FRAME;
                    params.y -= (centerY - oldY) / FRAME;
                    wm.updateViewLayout(touchBallView, params);
                    currentFrame++;

                    // 发送下一步的延时
                    handler.sendEmptyMessageDelayed(BALL_BACK, TRAS / FRAME);
                } else {
                    // Snapping to the saved point removes any drift left by integer division in
                    // either direction.
                    params.x = oldX;
                    params.y = oldY;
                    wm.updateViewLayout(touchBallView, params);
                    currentFrame = 0;
                }
            }
        }

    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        x = event.getRawX();
        y = event.getRawY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isMoving = false;
            // The centre target is computed here, while the ball has a measured size. showCenter
            // later uses it through BALL_MOVE_CENTER.
            centerX = PhoneUtil.getDisplayWidth(context) / 2
                    - touchBall.getWidth() / 2;
            centerY = PhoneUtil.getDisplayHeight(context) / 2
                    - touchBall.getHeight() / 2;
            // getX/getY are relative to the ball, while getRawX/getRawY are screen coordinates.
            // Both are kept so that dragging can preserve the grip point.
            touchX = event.getX();
            touchY = event.getY();
            startX = event.getRawX();
            startY = event.getRawY();

            touchBall.setImageResource(ZenriZaPwrdResourceUtil.getDrawableId(context,
                    "iwplay_dot_p"));
            if (PhoneUtil.getAndroidSDKVersion() >= 16) {
                // A pressed ball returns to full opacity, and any fade still running is cancelled
                // so it cannot dim the ball during the touch.
                touchBall.setAlpha((float) 1);
            }
            handler.removeMessages(BALL_STATUS_CHANGE);
            break;
        case MotionEvent.ACTION_MOVE:
            // A movement counts as a drag only past 10 pixels on either axis. For example, with
            // startX 500, a raw x of 508 is still a tap, while 511 starts a drag.
            if ((startX - x) > 10 || (startX - x) < -10
                    || (startY - y) < -10 || (startY - y) > 10) {

                isMoving = true;

                // 更新浮动窗口位置参数
                params.x = (int) (x - touchX);
                params.y = (int) (y - touchY);

                endX = (int) (x - touchX);
                // endY is taken half a ball height above the window top. The vertical edge slides
                // divide their distance from it.
                endY = (int) (y - touchY - touchBall.getHeight() / 2);

                // 刷新
                wm.updateViewLayout(touchBallView, params);
            }
            break;
        case MotionEvent.ACTION_UP:

            if (isMoving) {

                // The bottom is checked first, then the top, then the horizontal halves. For
                // example, with a display height of 1920 and a 100-pixel ball, y 1650 leaves 270 <
                // 300 and goes to the bottom. A y of 150 is below 200 and goes to the top, and
                // otherwise x below half the width goes left.
                if (PhoneUtil.getDisplayHeight(context) - params.y < touchBall
                        .getHeight() * 3) {
                    handler.sendEmptyMessage(BACK_BOTTOM);
                } else if (params.y < touchBall.getHeight() * 2) {
                    handler.sendEmptyMessage(BACK_TOP);
                } else if (params.x < (PhoneUtil.getDisplayWidth(context)) / 2) {
                    handler.sendEmptyMessage(BACK_LEFT);
                } else {
                    handler.sendEmptyMessage(BACK_RIGHT);
                }

            }

            // Taps and drags both queue a fade one second after release, with the ball shown in
            // its normal image.
            handler.sendEmptyMessageDelayed(BALL_STATUS_CHANGE, 1000);
            touchBall.setImageResource(ZenriZaPwrdResourceUtil.getDrawableId(context, "iwplay_dot_n"));
            touchX = touchY = 0;
            break;

        default:
            break;
        }

        // Returning true after a drag consumes the gesture so that no click follows. A tap returns
        // false, letting the view deliver the click.
        if (isMoving) {
            return true;
        }

        return isMoving;
    }

    /**
     * Showing the ball always closes the panel too, including its icons, its shadows and a fresh
     * fade.
     */
    public void showDot() {
        dotLayout.setVisibility(View.VISIBLE);
        hideCenter();
    }

    /**
     * Used when the ball reaches the centre, just before the panel appears.
     */
    public void hideDot() {
        dotLayout.setVisibility(View.GONE);
        hideShadow();
    }

    /**
     * The seventh icon re-reads the stored state on every opening, so a change to that state
     * applies the next time the panel opens.
     */
    private void showIcon() {
        order.setVisibility(View.VISIBLE);
        account.setVisibility(View.VISIBLE);
        community.setVisibility(View.VISIBLE);
        fbShare.setVisibility(View.VISIBLE);
        announcement.setVisibility(View.VISIBLE);
        fbSendPost.setVisibility(View.VISIBLE);
        activity.setVisibility(ZenrizaPwrdSharePreferencUtil.getActivityState(context) ? View.VISIBLE
                : View.GONE);
    }

    private void hideIcon() {
        order.setVisibility(View.GONE);
        account.setVisibility(View.GONE);
        community.setVisibility(View.GONE);
        fbShare.setVisibility(View.GONE);
        announcement.setVisibility(View.GONE);
        fbSendPost.setVisibility(View.GONE);
        activity.setVisibility(View.GONE);
    }

    public void showCenter() {

        // A slide still under way shares currentFrame, so the menu opens once it has ended.
        if (currentFrame != 0) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showCenter();
                }
            }, TRAS / FRAME);
            return;
        }

        // The position before the centre slide becomes the return point for BALL_BACK.
        oldX = params.x;
        oldY = params.y;

        LogUtil.debugLog("showCenter");
        handler.sendEmptyMessage(BALL_MOVE_CENTER);
    }

    private void startAnnouncementAnimation() {

        // Each path starts at an offset from the icon and ends at the origin. The coordinates are
        // dp values scaled by movingDP.
        Path path = new Path();
        path.moveTo(movingDP(70), movingDP(-30));
        path.lineTo(movingDP(30), movingDP(-18));
        path.lineTo(0, 0);

        announcement.startAnimation(new PathAnimation(path));
    }

    private void startAccountAnimation() {
        Path path = new Path();
        // This path drives the account view, which is bound to center_view3.
        path.moveTo(movingDP(105), movingDP(-100));
        path.lineTo(movingDP(31), movingDP(-70));
        path.lineTo(0, 0);
        account.startAnimation(new PathAnimation(path));
    }

    // 資訊
    private void startInformationAnimation() {
        // This path drives the community view, which is bound to center_view4.
        Path path = new Path();
        path.moveTo(movingDP(75), movingDP(-165));
        path.lineTo(0, movingDP(-145));
        path.lineTo(movingDP(-32), movingDP(-70));
        path.lineTo(0, 0);
        community.startAnimation(new PathAnimation(path));
    }

    // 社群
    private void startCommunityAnimation() {
        // This path drives fbShare (center_view5) from straight above, through a left-hand arc.
        Path path = new Path();
        path.moveTo(0, movingDP(-200));
        path.lineTo(movingDP(-80), movingDP(-170));
        path.lineTo(movingDP(-117), movingDP(-100));
        path.lineTo(movingDP(-80), movingDP(-30));
        path.lineTo(0, 0);
        fbShare.startAnimation(new PathAnimation(path));
    }

    private void startFBshareAnimation() {
        // This path drives fbSendPost (center_view6) along a wider arc ending just below the
        // origin.
        Path path = new Path();
        path.moveTo(movingDP(-75), movingDP(-165));
        path.lineTo(movingDP(-150), movingDP(-145));
        path.lineTo(movingDP(-185), movingDP(-70));
        path.lineTo(movingDP(-160), 0);
        path.lineTo(movingDP(-75), movingDP(35));
        path.lineTo(0, 0);
        fbSendPost.startAnimation(new PathAnimation(path));
    }

    private void startFbPostAnimation() {
        // This path drives the activity view (center_view7) around the widest arc, from upper left
        // to lower left and back.
        Path path = new Path();
        path.moveTo(movingDP(-110), movingDP(-95));
        path.lineTo(movingDP(-187), movingDP(-65));
        path.lineTo(movingDP(-220), 0);
        path.lineTo(movingDP(-187), movingDP(65));
        path.lineTo(movingDP(-110), movingDP(100));
        path.lineTo(movingDP(-33), movingDP(65));
        path.lineTo(0, 0);
        activity.startAnimation(new PathAnimation(path));
    }

    private void startActivityAnimation() {
        Path path = new Path();
        path.moveTo((int) (-150 * deviceK), (int) (-60 * deviceK));
        path.lineTo((int) (-300 * deviceK), 0);
        path.lineTo((int) (-365 * deviceK), (int) (130 * deviceK));
        path.lineTo((int) (-300 * deviceK), (int) (260 * deviceK));
        path.lineTo((int) (-150 * deviceK), (int) (320 * deviceK));
        path.lineTo(0, (int) (260 * deviceK));
        path.lineTo((int) (60 * deviceK), (int) (130 * deviceK));
        path.lineTo(0, 0);
        activity.startAnimation(new PathAnimation(path));
    }

    private int movingDP(int dp) {
        // The dp value is converted to pixels, scaled by deviceK and truncated. For example, a
        // pixel result of 150 becomes 100.5 and then 100.
        return (int) (PhoneUtil.dip2px(context, dp) * deviceK);
    }

    public void hideCenter() {

        // The queued fade is removed before a new one is sent, so repeated calls never stack
        // fades. Each call restarts the 500 ms delay.
        centerLayout.setVisibility(View.GONE);
        handler.removeMessages(BALL_STATUS_CHANGE);
        handler.sendEmptyMessageDelayed(BALL_STATUS_CHANGE, 500);
        hideShadow();
        hideIcon();
    }

    @Override
    public void onClick(View v) {

        // A tap on the ball opens the panel. A tap on the panel's empty area starts the closing
        // chain, which ends with BALL_BACK and showDot.
        if (v.getId() == ZenriZaPwrdResourceUtil.getId(context, "touch_ball")) {
            showCenter();
        } else if (v.getId() == ZenriZaPwrdResourceUtil.getId(context, "center_layout")) {
            animView.startAnimation(scaleAnimationPlus);
        }
    }

    /**
     * Shared by all seven icons. ACTION_DOWN highlights the pressed icon, and ACTION_UP clears the
     * highlight and runs its action on the UI thread through the Activity cast of context.
     */
    private OnTouchListener myOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                showShadow(v.getId());
                break;
            case MotionEvent.ACTION_UP:
                hideShadow();

                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        doTouchActico(v.getId());
                    }
                });

                break;
            }

            return true;
        }
    };

    private void doTouchActico(int id) {
        // The menu is closed before the action runs. showDot hides the panel and BALL_BACK slides
        // the ball home, while the chosen screen or network call starts.
        showDot();
        handler.sendEmptyMessage(BALL_BACK);
        if (id == ZenriZaPwrdResourceUtil.getId(context, "center_view1")) {
            RITAIPWRDPlatform.getInstance().showDotUser(context);

        } else if (id == ZenriZaPwrdResourceUtil
                .getId(context, "center_view2")) {
            RITAIPWRDPlatform.getInstance().showAnnouncementListView(context);

        } else if (id == ZenriZaPwrdResourceUtil
                .getId(context, "center_view3")) {
            // NEW_TASK and SINGLE_TOP are set on the intent, so an instance of the screen already
            // on top is reused rather than stacked.
            Intent intetn = new Intent(context, ZenrizaPwrdOrderListView.class);
            intetn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intetn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intetn);

        } else if (id == ZenriZaPwrdResourceUtil
                .getId(context, "center_view4")) {
            RITAIPWRDPlatform.getInstance().showCommunityView(context);

        } else if (id == ZenriZaPwrdResourceUtil.getId(context, "center_view5")) {
            // Each link of the share chain continues only when its response is non-null. It
            // reports "share_begin", fetches the share content, opens the platform's Facebook
            // share dialog, and on success reports "share_success" before showing a toast. A
            // cancel or any other error only shows a toast.
            ZenriZaPwrdNetWorkRoute.getInstance().fbShare(context, "share_begin",
                    new ZenriZaPwrdAuCallBack() {

                        @Override
                        public void result(Response response) {
                            if(null!=response){
                                ZenriZaPwrdNetWorkRoute.getInstance().getFBShareText(context, "", new ZenriZaPwrdAuCallBack() {

                                    @Override
                                    public void result(Response response) {

                                        if(null!=response){
                                            RITAIPWRDPlatform.getInstance().fbShareLink(context,response.getTitle(), response.getSecondTitle(),response.getDescription(),response.getLink(),response.getImg(),
                                                    new OnCompleteListener() {

                                                @Override
                                                public void onComplete(Bundle values,FacebookException error) {
                                                    // A null error means the dialog completed.
                                                    // FacebookOperationCanceledException separates a
                                                    // user cancel from other failures.
                                                    if (error == null) {
                                                        ZenriZaPwrdNetWorkRoute.getInstance().fbShare(context, "share_success", new ZenriZaPwrdAuCallBack() {

                                                            @Override
                                                            public void result(Response response) {
                                                                if(null!=response){
                                                                    Toast.makeText(context, context.getString(ZenriZaPwrdResourceUtil.getStringId(context, "fb_user_success_share")), Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        });

                                                    }else if (error instanceof FacebookOperationCanceledException) {
                                                        Toast.makeText(context, context.getString(ZenriZaPwrdResourceUtil.getStringId(context, "fb_user_cancel_sharelink")), Toast.LENGTH_SHORT).show();

                                                        }else {
                                                            Toast.makeText(context, context.getString(ZenriZaPwrdResourceUtil.getStringId(context, "fb_user_fail_share")), Toast.LENGTH_SHORT).show();

                                                        }
                                                }
                                            });
                                        }
                                    }
                                });

                            }
                        }
                    });

        } else if (id == ZenriZaPwrdResourceUtil.getId(context, "center_view6")) {
            // The invite chain follows the same pattern as sharing. The first response is not
            // checked for null, while the fetched invite text must be non-null before the
            // platform's Facebook friends dialog opens.
            ZenriZaPwrdNetWorkRoute.getInstance().postFriends(context, "invite_begin",
                    new ZenriZaPwrdAuCallBack() {

                        @Override
                        public void result(Response response) {

                            ZenriZaPwrdNetWorkRoute.getInstance().getPostFriends(context, "", new ZenriZaPwrdAuCallBack() {

                                @Override
                                public void result(Response response) {
                                    if (null != response) {
                                        RITAIPWRDPlatform.getInstance().fbGetFriends(context,response.getText(), new OnCompleteListener() {

                                      @Override
                                      public void onComplete(Bundle values,FacebookException error) {
                                          if (error == null) {
                                              ZenriZaPwrdNetWorkRoute.getInstance().postFriends(context, "invite_success", new ZenriZaPwrdAuCallBack() {

                                                  @Override
                                                  public void result(Response response) {
                                                      if(null!=response){
                                                          Toast.makeText(context, context.getString(ZenriZaPwrdResourceUtil.getStringId(context, "fb_user_success_invite")), Toast.LENGTH_SHORT).show();
                                                      }
                                                  }
                                              });

                                          }else if (error instanceof FacebookOperationCanceledException) {
                                              Toast.makeText(context, context.getString(ZenriZaPwrdResourceUtil.getStringId(context, "fb_user_cancel_invite")), Toast.LENGTH_SHORT).show();

                                              }else {
                                                  Toast.makeText(context, context.getString(ZenriZaPwrdResourceUtil.getStringId(context, "fb_user_fail_invite")), Toast.LENGTH_SHORT).show();

                                              }}
                                  });
                                  }
                                }
                            });

                        }
                    });

        } else if (id == ZenriZaPwrdResourceUtil.getId(context, "center_view7")) {
            Intent intetn = new Intent(context, ZenrizaPwrdActivityView.class);
            intetn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intetn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intetn);

        } else if (id == ZenriZaPwrdResourceUtil.getId(context, "center_view8")) {

        }
    }

    private void showShadow(int id) {

        // A press also resets the ball image to its normal drawable.
        touchBall.setImageResource(ZenriZaPwrdResourceUtil.getDrawableId(context, "iwplay_dot_n"));
        // Each branch shows one shadow and hides the other six. The pairings are center_view1 with
        // orderShadow, 2 with announcement, 3 with account, 4 with community, 5 with information,
        // 6 with center6 and 7 with center7.
        if (id == ZenriZaPwrdResourceUtil.getId(context, "center_view1")) {
            orderShadow.setVisibility(View.VISIBLE);
            accountShadow.setVisibility(View.GONE);
            communityShadow.setVisibility(View.GONE);
            informationShadow.setVisibility(View.GONE);
            announcementShadow.setVisibility(View.GONE);
            center6Shadow.setVisibility(View.GONE);
            center7Shadow.setVisibility(View.GONE);

        } else if (id == ZenriZaPwrdResourceUtil.getId(context, "center_view2")) {
            orderShadow.setVisibility(View.GONE);
            accountShadow.setVisibility(View.GONE);
            communityShadow.setVisibility(View.GONE);
            informationShadow.setVisibility(View.GONE);
            announcementShadow.setVisibility(View.VISIBLE);
            center6Shadow.setVisibility(View.GONE);
            center7Shadow.setVisibility(View.GONE);
        } else if (id == ZenriZaPwrdResourceUtil.getId(context, "center_view3")) {
            orderShadow.setVisibility(View.GONE);
            accountShadow.setVisibility(View.VISIBLE);
            communityShadow.setVisibility(View.GONE);
            informationShadow.setVisibility(View.GONE);
            announcementShadow.setVisibility(View.GONE);
            center6Shadow.setVisibility(View.GONE);
            center7Shadow.setVisibility(View.GONE);
        } else if (id == ZenriZaPwrdResourceUtil.getId(context, "center_view4")) {
            orderShadow.setVisibility(View.GONE);
            accountShadow.setVisibility(View.GONE);
            communityShadow.setVisibility(View.VISIBLE);
            informationShadow.setVisibility(View.GONE);
            announcementShadow.setVisibility(View.GONE);
            center6Shadow.setVisibility(View.GONE);
            center7Shadow.setVisibility(View.GONE);
        } else if (id == ZenriZaPwrdResourceUtil.getId(context, "center_view5")) {
            orderShadow.setVisibility(View.GONE);
            accountShadow.setVisibility(View.GONE);
            communityShadow.setVisibility(View.GONE);
            informationShadow.setVisibility(View.VISIBLE);
            announcementShadow.setVisibility(View.GONE);
            center6Shadow.setVisibility(View.GONE);
            center7Shadow.setVisibility(View.GONE);

        } else if (id == ZenriZaPwrdResourceUtil.getId(context, "center_view6")) {
            orderShadow.setVisibility(View.GONE);
            accountShadow.setVisibility(View.GONE);
            communityShadow.setVisibility(View.GONE);
            informationShadow.setVisibility(View.GONE);
            announcementShadow.setVisibility(View.GONE);
            center6Shadow.setVisibility(View.VISIBLE);
            center7Shadow.setVisibility(View.GONE);
        } else if (id == ZenriZaPwrdResourceUtil.getId(context, "center_view7")) {
            orderShadow.setVisibility(View.GONE);
            accountShadow.setVisibility(View.GONE);
            communityShadow.setVisibility(View.GONE);
            informationShadow.setVisibility(View.GONE);
            announcementShadow.setVisibility(View.GONE);
            center6Shadow.setVisibility(View.GONE);
            center7Shadow.setVisibility(View.VISIBLE);
        } else if (id == ZenriZaPwrdResourceUtil.getId(context, "center_view8")) {
            orderShadow.setVisibility(View.GONE);
            accountShadow.setVisibility(View.GONE);
            communityShadow.setVisibility(View.GONE);
            informationShadow.setVisibility(View.GONE);
            announcementShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every highlight. It is called on icon release, when the ball hides, when the panel
     * closes, and from resum.
     */
    private void hideShadow() {
        orderShadow.setVisibility(View.GONE);
        accountShadow.setVisibility(View.GONE);
        communityShadow.setVisibility(View.GONE);
        informationShadow.setVisibility(View.GONE);
        announcementShadow.setVisibility(View.GONE);
        center6Shadow.setVisibility(View.GONE);
        center7Shadow.setVisibility(View.GONE);
    }

    /**
     * Intended for teardown. Once the windows are removed, any later call that updates them, such
     * as a queued slide, would act on detached views, which is why pending messages are cleared
     * first.
     */
    public void clean() {

        try {

            // The two windows are removed in a single try, so if removing the first one throws,
            // the ball window stays attached. Pending slides and fades are dropped with them.
            handler.removeCallbacksAndMessages(null);
            wm.removeViewImmediate(centerView);
            wm.removeViewImmediate(touchBallView);
        } catch (Exception e) {
        }

        // This log line runs even when removal threw, because the empty catch swallows the
        // exception.
        LogUtil.debugLog("----------dot-destry------------");

    }

    /**
     * Clears any icon highlight left showing, for example from a press whose release never
     * arrived.
     */
    public void resum() {

        hideShadow();

    }

}
