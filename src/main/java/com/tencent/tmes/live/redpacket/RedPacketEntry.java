/*
 * Manages one floating red-packet entry view placed over a host root view. playRedPacketAnim
 * decides whether to queue the packet, update the mounted view or mount a new one, and then either
 * hides the entry or runs a zoom animation on it. Mounting needs rootView's parent to be a
 * FrameLayout. Whether an entry counts as mounted is answered by the external callback's
 * onInterceptClick. A packet that arrives while the entry's dialog is showing waits in
 * pendingPacket, and the next onRefreshed or refresh call applies it.
 */
package com.tencent.tmes.live.redpacket;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.tme.live.packet.AnimatorListenerBase;
import com.tencent.tme.live.packet.RedPacketAnimatorListener;
import com.tencent.tme.live.packet.RedPacketEntryRepository;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.RedPacketBean;
import com.tencent.tme.live.report.EventReporter;
import com.tencent.tme.live.util2.DensityUtils;

public class RedPacketEntry {
    public ViewGroup rootView;
    public PacketEntryView entryView;
    /**
     * Set by mountEntryView when it creates a new view, and each entryCallback method forwards to
     * it when it is non-null.
     */
    public ShowStateCallback externalCallback;
    /**
     * Latest packet that arrived while the entry's dialog was showing. Only one is kept, so a
     * later arrival overwrites an earlier one, and it is cleared once setData applies it.
     */
    public RedPacketBean pendingPacket;
    public RedPacketEntryRepository animState;
    /**
     * Holds the animation context, the offsets and the running AnimatorSet, so that each new zoom
     * can cancel the previous one.
     */
    public PacketAnimator animParams;
    public boolean mountPending = false;

    /**
     * Installed on the PacketEntryView that mountEntryView creates. It forwards each event to
     * externalCallback and keeps entryView and pendingPacket in step with the view's state.
     */
    public ShowStateCallback entryCallback = new ShowStateCallback() {
        @Override
        public void onEntryClick(View entryView) {
            if (externalCallback != null) {
                externalCallback.onEntryClick(entryView);
            }
        }

        @Override
        public void onEntryShown() {
            if (externalCallback != null) {
                externalCallback.onEntryShown();
            }
        }

        @Override
        public void onRefreshed() {
            if (externalCallback != null) {
                externalCallback.onRefreshed();
            }

            // When the refreshed view has no available sub-packets (a count of zero or less) and
            // no packet is queued, the entry is hidden, reset and reported as removed through the
            // view's own stateCallback. When that callback is entryCallback, this also nulls
            // entryView. A queued packet keeps the view alive so that it can be shown next.
            if (entryView != null) {
                int enableCount = PacketTextUtils.countAvailableSubPackets(entryView.getPacketListBean());
                if (enableCount <= 0 && pendingPacket == null) {
                    PacketEntryView view = entryView;
                    view.setVisibility(View.GONE);
                    view.reset();
                    if (view.stateCallback != null) {
                        view.stateCallback.onEntryRemoved(view);
                    }
                }
            }

            // Applies the packet queued while the dialog was open, then clears it so that it is
            // applied only once.
            if (pendingPacket != null && entryView != null) {
                entryView.setData(pendingPacket);

                pendingPacket = null;
            }
        }

        @Override
        public void onEntryRemoved(View entryView) {
            if (externalCallback != null) {
                externalCallback.onEntryRemoved(entryView);
            }

            // Dropping the reference makes isEntryMounted report false, so the next
            // playRedPacketAnim mounts a fresh view.
            RedPacketEntry.this.entryView = null;
        }

        // With no external callback this answers false, which isEntryMounted treats as not
        // mounted.
        @Override
        public boolean onInterceptClick(View entryView) {
            if (externalCallback != null) {
                return externalCallback.onInterceptClick(entryView);
            }

            return false;
        }
    };

    /**
     * A null bean, a null entryView argument or an empty entryPic ends the call with a log before
     * any state changes. The entryView argument is only null-checked; the update and the animation
     * work on the field this.entryView.
     */
    public void playRedPacketAnim(final View entryView, final RedPacketBean packetListBean, boolean isOpening, ShowStateCallback callbackImpl) {
        if (packetListBean == null) {
            TmeLog.error("RedPacketEntry", "playRedPacketAnim, packetListBean null", null);
            return;
        }
        if (entryView == null) {
            TmeLog.error("RedPacketEntry", "playRedPacketAnim, rootView null", null);
            return;
        }
        if (TextUtils.isEmpty(packetListBean.entryPic)) {
            TmeLog.error("RedPacketEntry", "playRedPacketAnim, entryPic null", null);
            return;
        }

        // While the current entry's dialog is showing, the new packet is queued rather than shown,
        // and the bean already on display is flagged as enabled. TimerPacketViewHolder treats an
        // enabled bean as finished on the next grab tap.
        if (this.entryView != null) {
            Dialog openDialog = this.entryView.dialog;
            if (openDialog != null && openDialog.isShowing()) {
                TmeLog.error("RedPacketEntry", "playRedPacketAnim, redPacketOpening", null);
                pendingPacket = packetListBean;

                if (this.entryView != null && this.entryView.getPacketListBean() != null) {
                    this.entryView.getPacketListBean().enabled = true;
                }
                return;
            }
        }

        // An entry that is already mounted just receives the new data. Otherwise mountEntryView
        // builds one, and it returns without doing anything when rootView's parent is not a
        // FrameLayout.
        if (isEntryMounted()) {
            this.entryView.setData(packetListBean);
            TmeLog.error("RedPacketEntry", "playRedPacketAnim, alreadyMount update", null);
        } else {
            mountEntryView(packetListBean, callbackImpl);
        }

        // Calls that are not opening stop here: the zoomed flag is cleared and the entry is
        // hidden, so no animation runs.
        if (!isOpening) {
            if (this.entryView != null) {
                this.entryView.setZoomedIn(false);
            }
            hideEntry();
            return;
        }

        if (animParams != null) {
            View view = this.entryView;
            // Marks the entry as zoomed in and reports the entry show when the animation starts. A
            // cancel or an end clears the zoomed flag again.
            final AnimatorListenerBase listener = new AnimatorListenerBase() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (RedPacketEntry.this.entryView != null) {
                        RedPacketEntry.this.entryView.setZoomedIn(true);
                    }

                    if (packetListBean != null) {
                        EventReporter.reportRedPacketEntryShow(packetListBean.id, AppConfig.getInstance().roomId, AppConfig.isAnchor, false, 0, false, packetListBean.isSinglePacket());
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (RedPacketEntry.this.entryView != null) {
                        RedPacketEntry.this.entryView.setZoomedIn(false);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (RedPacketEntry.this.entryView != null) {
                        RedPacketEntry.this.entryView.setZoomedIn(false);
                    }
                }
            };

            // The offsets are recomputed from the view's context on each call: 4 dp right and 40
            // dp down during the hold, with translationY returning to restTranslationY (0) at the
            // end. The pivot is set from the redpacket_entry_width and redpacket_entry_height
            // dimensions, which places it at the entry's bottom-right corner when those match the
            // view size.
            if (view != null) {
                animParams.context = view.getContext();
                animParams.offsetX = DensityUtils.dp2px(animParams.context, 4.0F);
                animParams.offsetY = DensityUtils.dp2px(animParams.context, 40.0F);
                animParams.restTranslationY = 0.0F;
                int entryHeight = animParams.context.getResources().getDimensionPixelSize(R.dimen.redpacket_entry_height);
                view.setPivotX(animParams.context.getResources().getDimensionPixelSize(R.dimen.redpacket_entry_width));
                view.setPivotY(entryHeight);

                // Hold the entry enlarged first, then shrink it back into its slot.
                AnimatorSet holdSet = new AnimatorSet();
                // The start and end values are equal, so for 2000 ms the view stays at a fixed
                // enlarged scale and offset instead of moving.
                ObjectAnimator holdScaleX = ObjectAnimator.ofFloat(null, "scaleX", 3.9130435F, 3.9130435F);
                holdScaleX.setTarget(view);
                ObjectAnimator holdScaleY = ObjectAnimator.ofFloat(null, "scaleY", 3.9285715F, 3.9285715F);
                holdScaleY.setTarget(view);
                float offsetX = animParams.offsetX;
                ObjectAnimator holdTranslationX = ObjectAnimator.ofFloat(null, "translationX", offsetX, offsetX);
                holdTranslationX.setTarget(view);
                float offsetY = animParams.offsetY;
                ObjectAnimator holdTranslationY = ObjectAnimator.ofFloat(null, "translationY", offsetY, offsetY);
                holdTranslationY.setTarget(view);
                holdSet.playTogether(holdScaleX, holdScaleY, holdTranslationX, holdTranslationY);
                holdSet.setDuration(2000);

                // Over 1000 ms the view scales back to 1 and translates to (0, restTranslationY).
                // Played after the hold, the whole sequence lasts 3000 ms.
                AnimatorSet shrinkSet = new AnimatorSet();
                ObjectAnimator shrinkScaleX = ObjectAnimator.ofFloat(null, "scaleX", 3.9130435F, 1.0F);
                shrinkScaleX.setTarget(view);
                ObjectAnimator shrinkScaleY = ObjectAnimator.ofFloat(null, "scaleY", 3.9285715F, 1.0F);
                shrinkScaleY.setTarget(view);
                ObjectAnimator shrinkTranslationX = ObjectAnimator.ofFloat(null, "translationX", animParams.offsetX, 0.0F);
                shrinkTranslationX.setTarget(view);
                ObjectAnimator shrinkTranslationY = ObjectAnimator.ofFloat(null, "translationY", animParams.offsetY, animParams.restTranslationY);
                shrinkTranslationY.setTarget(view);
                shrinkSet.playTogether(shrinkScaleX, shrinkScaleY, shrinkTranslationX, shrinkTranslationY);
                shrinkSet.setDuration(1000);

                // Cancels and replaces any earlier animatorSet held in animParams.
                if (animParams.animatorSet != null) {
                    animParams.animatorSet.cancel();
                }
                animParams.animatorSet = new AnimatorSet();
                animParams.animatorSet.playSequentially(holdSet, shrinkSet);
                animParams.animatorSet.addListener(new RedPacketAnimatorListener(animParams, listener));
                animParams.animatorSet.start();
            }
        }
    }

    /**
     * Only hides the view. entryView stays set, so later calls may still find the entry mounted
     * and update it in place.
     */
    public void hideEntry() {
        if (entryView != null) {
            entryView.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility follows whether the view currently holds a packetBean. Any queued packet is then
     * applied and cleared, the same hand-off that onRefreshed performs.
     */
    public void refresh() {
        if (entryView != null) {
            if (entryView.packetBean == null) {
                entryView.setVisibility(View.GONE);
            } else {
                entryView.setVisibility(View.VISIBLE);
            }
        }

        if (pendingPacket != null && entryView != null) {
            entryView.setData(pendingPacket);
            pendingPacket = null;
        }
    }

    public RedPacketEntry(View rootView) {
        this.rootView = (ViewGroup) rootView;
        this.animState = new RedPacketEntryRepository();
        this.animParams = new PacketAnimator();
    }

    /**
     * Static so that EntryMountCallback can write the flag on an entry it holds. It returns the
     * value it stored.
     */
    public static boolean setMounting(RedPacketEntry entry, boolean mounting) {
        entry.mountPending = mounting;
        return mounting;
    }

    /**
     * Returns silently when rootView is null or its parent is not a FrameLayout. The new view is
     * built with the parent's context, and entryCallback is attached before setData so the view
     * already has its callback when it receives the data.
     */
    public final void mountEntryView(RedPacketBean packetBean, ShowStateCallback callbackImpl) {
        if (rootView == null) return;
        if (!(rootView.getParent() instanceof FrameLayout)) return;

        if (isEntryMounted()) {
            if (entryView != null) {
                entryView.setData(packetBean);
            }
            TmeLog.info("RedPacketEntry", "alreadyMount entry view");
            return;
        }

        // externalCallback is replaced only on a fresh mount; the already-mounted path above keeps
        // the earlier one.
        this.externalCallback = callbackImpl;

        FrameLayout parent = (FrameLayout) rootView.getParent();
        entryView = new PacketEntryView(parent.getContext());
        entryView.setShowStateCallback(entryCallback);
        entryView.setData(packetBean);

        // The caller's onEntryClick is invoked once with the newly built view, straight after
        // mounting.
        if (callbackImpl != null) {
            callbackImpl.onEntryClick(entryView);
        }
    }

    /**
     * Mounted means entryView and rootView are set and the external callback's onInterceptClick
     * answers true for the view. Without an external callback the answer is false.
     */
    public boolean isEntryMounted() {
        if (entryView == null) return false;
        if (rootView == null) return false;
        if (entryCallback == null) return false;

        return entryCallback.onInterceptClick(entryView);
    }

    /**
     * Events reported by the entry view. onInterceptClick also serves as the mounted check in
     * isEntryMounted.
     */
    public interface ShowStateCallback {

        void onEntryShown();

        void onRefreshed();

        boolean onInterceptClick(View entryView);

        void onEntryClick(View entryView);

        void onEntryRemoved(View entryView);
    }
}
