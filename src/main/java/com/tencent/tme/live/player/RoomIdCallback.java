/*
 * Receives the result of a load for one room and stream and reports it for the saved room id and
 * stream name.
 */
package com.tencent.tme.live.player;

import android.view.View;
import android.widget.ImageView;

import com.tencent.tme.live.callback.LoadCallback;
import com.tencent.tme.live.room.LivePlayerWrapper;

public class RoomIdCallback extends LoadCallback {

    public final LivePlayerWrapper room;
    public final long roomId;
    public final String streamName;

    public RoomIdCallback(LivePlayerWrapper room, long roomId, String streamName) {
        this.room = room;
        this.roomId = roomId;
        this.streamName = streamName;
    }
    @Override
    public void onResult(boolean success, String error, View v){
        ImageView icon = this.room.stateIcon;
        if (icon != null) {
            // The delayed task reads room.stateIcon again when it runs 300 ms later, not the local
            // icon checked above.
            icon.postDelayed(()-> room.stateIcon.setBackground(null), 300L);
        }
        // Success is sent as 0 and failure as -1; the error text and view are not read.
        this.room.reportDiagram(this.roomId, this.streamName, success ? 0 : -1);
    }
}
