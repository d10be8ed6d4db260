/*
 * Stacks three panels for a single sub-packet: a timer panel, a grabbed-result panel and a
 * finished panel, all inflated together and each given this host. onRedPacketReceived stores the
 * bean and the current sub-packet, binds all three panels, then lets updateViewState decide which
 * panel stays visible. That decision uses the sub-packet's status field. markGrabbed and
 * markFinished overwrite the status with 3 or 2 and rerun the same switch, so that one field
 * drives all visibility here. onDismiss refreshes the timer panel's buttons only while the status
 * is 0 or 1.
 */
package com.tencent.tmes.live.redpacket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.model.RedPacketBean;
import com.tencent.tme.live.packet.EntryCallback;

public class PackageViewHost extends FrameLayout implements EntryCallback {
    public FinishPacketView finishPacketView;
    public RedPacketResultHolder grabbedPacketView;
    public TimerPacketViewHolder timerPacketView;
    public RedPacketBean packetBean;
    public RedPacketBean.SubPacket currentSubPacket;

    public PackageViewHost(Context context) {
        super(context);
        initViews(context);
    }

    public PackageViewHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PackageViewHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout must be inflated into this frame before the findViewById calls below, because
        // they search this view's children.
        layoutInflater.inflate(R.layout.tmes_layout_packet_host, this);
        timerPacketView = new TimerPacketViewHolder(findViewById(R.id.ic_timer_packet), this);
        grabbedPacketView = new RedPacketResultHolder(findViewById(R.id.ic_grabbed_packet), this);
        finishPacketView = new FinishPacketView(findViewById(R.id.ic_finish_packet), this);
    }

    @Override
    public void onRedPacketReceived(RedPacketBean packetBean, RedPacketBean.SubPacket subPacket) {
        this.packetBean = packetBean;
        this.currentSubPacket = subPacket;
        // All three panels are bound first; FinishPacketView.bind, for example, makes its card
        // visible. updateViewState afterwards hides the panels that do not match the status.
        if (timerPacketView != null) {
            timerPacketView.bindData(packetBean, subPacket);
        }
        if (grabbedPacketView != null) {
            grabbedPacketView.bind(this.packetBean, this.currentSubPacket);
        }
        if (finishPacketView != null) {
            finishPacketView.bind(this.packetBean, this.currentSubPacket);
        }
        updateViewState();
    }

    /**
     * With no sub-packet received yet, the status is left alone and updateViewState returns at
     * once.
     */
    public void markFinished() {
        if (currentSubPacket != null) {
            currentSubPacket.status = 2;
        }
        updateViewState();
    }

    /**
     * Status 0 and status 1 both hide the result and finished panels and rebind the timer. Status
     * 3 hides the timer and finished panels and rebinds the result panel. Status 2 hides the timer
     * and result panels and rebinds the finished panel. Any other value leaves visibility
     * unchanged.
     */
    public final void updateViewState() {
        if (currentSubPacket == null) {
            return;
        }
        switch (currentSubPacket.status) {
            case 0: {
                if (grabbedPacketView != null) {
                    grabbedPacketView.hide();
                }
                if (finishPacketView != null) {
                    finishPacketView.hide();
                }
                if (timerPacketView!= null) {
                    timerPacketView.bindData(packetBean, currentSubPacket);
                }
            }

            break;

            case 1:{
                if (grabbedPacketView != null) {
                    grabbedPacketView.hide();
                }
                if (finishPacketView != null) {
                    finishPacketView.hide();
                }
                if (timerPacketView!= null) {
                    timerPacketView.bindData(packetBean, currentSubPacket);
                }
            }

            break;

            case 3: {
                if (timerPacketView != null) {
                    // The timer panel is hidden through its itemView directly. INVISIBLE keeps its
                    // layout space.
                    timerPacketView.itemView.setVisibility(INVISIBLE);
                }
                if (finishPacketView != null) {
                    finishPacketView.hide();
                }
                if (grabbedPacketView != null) {
                    grabbedPacketView.bind(this.packetBean, this.currentSubPacket);
                }
            }

            break;

            case 2: {
                 if (timerPacketView != null) {
                     timerPacketView.itemView.setVisibility(INVISIBLE);
                 }

                 if (grabbedPacketView != null) {
                     grabbedPacketView.hide();
                 }

                 if (finishPacketView != null) {
                     finishPacketView.bind(this.packetBean, this.currentSubPacket);
                 }
            }

            break;
        }


    }

    /**
     * Status 3 sends updateViewState to the grabbed-result branch.
     */
    public void markGrabbed() {
        if (currentSubPacket != null) {
            currentSubPacket.status = 3;
        }
        updateViewState();
    }

    @Override
    public void onDismiss() {
        if (currentSubPacket == null) {
            return;
        }
        // Statuses 2 and 3 match no case, so the result or finished panel is left as it is after
        // dismissal.
        switch (currentSubPacket.status) {
            case 0:
            case 1:
            {
                if (grabbedPacketView != null) {
                    grabbedPacketView.hide();
                }
                if (finishPacketView != null) {
                    finishPacketView.hide();
                }
                if (timerPacketView != null) {
                    timerPacketView.updateButtons();
                }
            }
            break;
        }

    }
}
