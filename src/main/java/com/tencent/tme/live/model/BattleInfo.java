/*
 * Turns a battle-start notification into a plain model. Every key/value pair of its parameter list
 * is copied, in order, into a BattleParam list, and the value of the "schedule_id" key is lifted
 * out into scheduleId.
 */
package com.tencent.tme.live.model;

import com.tencent.protocol.tme.broadcastMsg.BattleStartNotify;
import com.tencent.protocol.tme.commonschema.KV;

import java.util.ArrayList;
import java.util.List;

public class BattleInfo {
    /**
     * Stays empty when no pair has the key "schedule_id"; if several pairs have it, the last one
     * wins.
     */
    public String scheduleId = "";
    public List<BattleParam> params;

    public static BattleInfo fromNotify(BattleStartNotify notify) {
        BattleInfo battleInfo = new BattleInfo();
        List<KV> kvList = notify.Param;
        // With a null or empty parameter list, params stays null rather than becoming an empty
        // list.
        if (kvList != null && kvList.size() > 0) {
            battleInfo.params = new ArrayList<>();
            for (KV item : notify.Param) {
                BattleParam param = new BattleParam();
                param.key = item.key;
                param.value = item.value;
                battleInfo.params.add(param);
                if ("schedule_id".equals(item.key)) {
                    battleInfo.scheduleId = item.value;
                }
            }
        }
        return battleInfo;
    }

    public static class BattleParam {
        public String key;
        public String value;
    }
}
