/*
 * Shows a draggable floating entry button that, when clicked, opens a sub-menu of live, camera and
 * voice buttons beside it and closes it again on the next click. Two sub-menu layouts are built up
 * front, one for each side, and each expand picks one from the entry's current x position. Button
 * states and viewer text are cached in fields and pushed into whichever sub-menu is showing. A
 * shared countdown restarts on every click and collapses the menu 15 s after the last one.
 * Dragging the entry moves it and collapses any open sub-menu.
 */
package com.tencent.gpclivelib;

import android.content.Context;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.gpc.util.Utils;
import com.tencent.gpclivelib.utils.LogUtil;

/**
 * floating menu.
 */
public class FloatingMenu {

    private static final String TAG = "FloatingMenu";

    /**
     * Milliseconds of inactivity before the open sub-menu collapses.
     */
    private static final int COUNT_DOWN_TIME = 15000;

    private View mEntryView = null;
    private FloatingItem mFloatingEntry = null;

    /**
     * Both sides are inflated once and kept, so switching sides on later expands only swaps
     * references.
     */
    private View mSubMenuViewRight = null;
    private FloatingItem mFloatingSubMenuRight = null;
    private View mSubMenuViewLeft = null;
    private FloatingItem mFloatingSubMenuLeft = null;
    /**
     * Points at whichever side is in use; null until the first expand, so code touching it must
     * run only after showSubMenu.
     */
    private View mSubMenuView = null;
    private FloatingItem mFloatingSubMenu = null;

    /**
     * Cached so text set while collapsed still appears on the next expand.
     */
    private String mViewersText = "";
    private boolean mExpanded = false;
    private ClickListener mClickListener = null;

    /**
     * These three buttons belong to the current side's sub-menu and are re-fetched on each show;
     * the booleans below are the source of truth for their selected state.
     */
    private View mIconRec = null;
    private View mBtnLive = null;
    private View mBtnCamera = null;
    private View mBtnVoice = null;
    private boolean mLiveOn = false;
    private boolean mCameraOn = false;
    private boolean mVoiceOn = false;

    private enum SubMenuSide {
        Right,
        Left
    }

    public interface ClickListener {
        void onClickLive();
        void onClickCamera();
        void onClickVoice();
    }

    /**
     * The tick interval is one millisecond longer than the whole countdown, so ticks are not what
     * this timer is for; its onFinish collapses the menu 15 s after start.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(COUNT_DOWN_TIME, COUNT_DOWN_TIME + 1){

        @Override
        public void onTick(long millisUntilFinished) {
            LogUtil.d(TAG, "counting down, millisUntilFinished:" + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            collapse();
        }
    };

    /**
     * Shared by the entry and all six sub-menu buttons; cancel-then-start restarts the full 15 s
     * on any click, so the menu stays open while it is in use.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            mCountDownTimer.cancel();
            mCountDownTimer.start();

            int id = view.getId();
            if (id == R.id.btn_entry) {
                onClickEntry();
            }

            if (id == R.id.btn_live && mClickListener != null) {
                mClickListener.onClickLive();
            }

            if (id == R.id.btn_camera && mClickListener != null) {
                mClickListener.onClickCamera();
            }

            if (id == R.id.btn_voice && mClickListener != null) {
                mClickListener.onClickVoice();
            }

        }
    };

    /**
     * Returns false on DOWN and MOVE so the view keeps normal press handling; only UP may be
     * consumed, which stops the click once a drag has started.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        private float mLastTouchX;
        private float mLastTouchY;
        // Set once a drag passes the threshold; reset on each DOWN so a fresh tap can click again.
        boolean mConsume;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;

            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_UP: {
                    // Returning true here consumes UP, so a drag release is not also treated as a
                    // click that toggles the menu.
                    ret = mConsume;
                    break;
                }

                case MotionEvent.ACTION_DOWN: {
                    mLastTouchX = event.getRawX();
                    mLastTouchY = event.getRawY();
                    mConsume = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    float nowX = event.getRawX();
                    float nowY = event.getRawY();

                    float movedX = nowX - mLastTouchX;
                    float movedY = nowY - mLastTouchY;

                    // The entry follows the finger even before the threshold is passed, so small
                    // jitters still move it.
                    FloatingMenu.this.drag(movedX, movedY);

                    // The 5 px test is on the delta since the previous event, not since DOWN; e.g.
                    // moves of 3 px per event never mark a drag even though the entry keeps
                    // moving, and the release then clicks.
                    if (!mConsume && (Math.abs(movedX) > 5 || Math.abs(movedY) > 5)) {
                        mConsume = true;
                        FloatingMenu.this.dragStart();
                    }

                    mLastTouchX = nowX;
                    mLastTouchY = nowY;
                    break;
                }
            }

            return ret;
        }
    };

    /**
     * Utils and FloatingItem are initialised before any view is built, since the FloatingItem
     * constructors and Utils.getDp run later.
     */
    public FloatingMenu(Context ctx) {
        Utils.init(ctx);
        FloatingItem.init(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initEntry(inflater);
        initSubMenu(inflater);
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    private void initEntry(LayoutInflater inflater) {

        mEntryView = inflater.inflate(R.layout.floating_menu_entry, null);

        View btnView = mEntryView.findViewById(R.id.btn_entry);
        btnView.setOnClickListener(mOnClickListener);
        btnView.setOnTouchListener(mOnTouchListener);

        mIconRec = mEntryView.findViewById(R.id.rec_icon);
        // Hidden at start; setIconRec toggles it, using INVISIBLE so it keeps its layout space.
        mIconRec.setVisibility(View.INVISIBLE);

        mFloatingEntry = new FloatingItem(mEntryView, true);
    }

    /**
     * Half transparent while idle or collapsed, opaque while expanded.
     */
    private void setTranslucent(boolean on) {
        mEntryView.setAlpha(on ? 0.5f : 1.0f);
    }

    public void setIconRec(boolean on) {
        mIconRec.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
    }

    private void initSubMenu(LayoutInflater inflater){

        mSubMenuViewRight = inflater.inflate(R.layout.floating_menu_sub, null);
        mFloatingSubMenuRight = new FloatingItem(mSubMenuViewRight);
        initSubMenuBtn(mSubMenuViewRight);

        mSubMenuViewLeft = inflater.inflate(R.layout.floating_menu_sub_left, null);
        mFloatingSubMenuLeft = new FloatingItem(mSubMenuViewLeft);
        initSubMenuBtn(mSubMenuViewLeft);
    }

    private void initSubMenuBtn(View subMenuView) {
        View btnView = subMenuView.findViewById(R.id.btn_live);
        btnView.setOnClickListener(mOnClickListener);

        btnView = subMenuView.findViewById(R.id.btn_camera);
        btnView.setOnClickListener(mOnClickListener);

        btnView = subMenuView.findViewById(R.id.btn_voice);
        btnView.setOnClickListener(mOnClickListener);
    }

    /**
     * Re-reads the three buttons from the chosen side because the other side's views are separate
     * objects with their own selected state.
     */
    private void showSubMenu(SubMenuSide side) {

        String offDp = null;

        if (side == SubMenuSide.Right) {
            mSubMenuView = mSubMenuViewRight;
            mFloatingSubMenu = mFloatingSubMenuRight;
            offDp = "dp_submenu_offset";
        }
        else if (side == SubMenuSide.Left) {
            mSubMenuView = mSubMenuViewLeft;
            mFloatingSubMenu = mFloatingSubMenuLeft;
            offDp = "dp_submenu_offset_left";
        }

        mBtnLive = mSubMenuView.findViewById(R.id.btn_live);
        mBtnCamera = mSubMenuView.findViewById(R.id.btn_camera);
        mBtnVoice = mSubMenuView.findViewById(R.id.btn_voice);

        // Set to half opacity on every show, whatever mCameraOn holds.
        mBtnCamera.setAlpha(0.5f);
        mBtnLive.setSelected(mLiveOn);
        mBtnCamera.setSelected(mCameraOn);
        mBtnVoice.setSelected(mVoiceOn);
        syncViewersText();

        // Shown before positioning; the position is then taken from the entry's current location
        // plus a named dimension.
        mFloatingSubMenu.show();

        //盯住left top，而不是translationX
        Point point = mFloatingEntry.getLocation();
        int dp = Utils.getDp(offDp);
        // For example, with the entry at (100, 40) and the dimension at 60, the sub-menu goes to
        // (160, 40).
        mFloatingSubMenu.setLocation(point.x + dp, point.y);
    }

    /**
     * Always caches the state; the view is touched only while expanded, because mBtnLive may be
     * null or refer to the other side's button.
     */
    public void setBtnLive(boolean on) {
        mLiveOn = on;
        if (mExpanded) {
            mBtnLive.setSelected(on);
        }
    }

    public void setBtnCamera(boolean on) {
        mCameraOn = on;
        if (mExpanded) {
            mBtnCamera.setSelected(on);
        }
    }

    public void setBtnVoice(boolean on) {
        mVoiceOn = on;
        if (mExpanded) {
            mBtnVoice.setSelected(on);
        }
    }

    public void setViewersText(String text) {
        mViewersText = text;
        if (mExpanded){
            syncViewersText();
        }
    }

    /**
     * Relies on mSubMenuView being set, so it is only reached from showSubMenu or while expanded.
     */
    private void syncViewersText(){
        TextView textView = mSubMenuView.findViewById(R.id.viewers_text);
        textView.setText(mViewersText);
    }

    private void expand() {
        if (!mExpanded) {
            setTranslucent(false);

            Point point = mFloatingEntry.getLocation();
            // Side choice: an entry at x = 0 or less opens the right-hand menu, any positive x
            // opens the left-hand one.
            showSubMenu(point.x > 0 ? SubMenuSide.Left : SubMenuSide.Right);
            mExpanded = true;

            mCountDownTimer.start();
        }

        // Runs even when already expanded, refreshing the text of the open sub-menu.
        syncViewersText();
    }

    private void collapse() {
        if (mExpanded) {
            setTranslucent(true);
            mFloatingSubMenu.hide();
            mExpanded = false;

            // Stopping the timer here means a later onFinish cannot collapse a menu reopened
            // afterwards.
            mCountDownTimer.cancel();
        }
    }

    public void show() {
        mFloatingEntry.show();
        // The entry starts collapsed, so it is shown in its idle, translucent look.
        setTranslucent(true);
    }

    public void hide() {
        // Collapsing first hides the sub-menu and stops the timer, so neither outlives the hidden
        // entry.
        collapse();
        mFloatingEntry.hide();
    }

    private void onClickEntry() {
        if (mExpanded) {
            collapse();
        }
        else {
            expand();
        }
    }

    /**
     * A drag always closes the sub-menu so it does not stay at the old offset from the moving
     * entry.
     */
    private void dragStart(){
        collapse();
    }

    /**
     * Deltas are relative to the previous touch event, so each call moves the entry by the step
     * since the last one.
     */
    private void drag(float movedX, float movedY){
        mFloatingEntry.setOffset(movedX, movedY);
    }
}
