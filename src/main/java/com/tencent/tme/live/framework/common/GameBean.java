/*
 * Holds the parameters of a game session for the live module: credentials, server area and
 * partition, user identity and level, game and engine versions, display and language settings, and
 * several platform identifiers. Every field is public and is read and written directly. Most
 * strings start empty and most numbers start at zero, so readers can test for emptiness without a
 * null check. The exceptions are extra and gameUid, which start null, and env, which starts as
 * "1".
 */
package com.tencent.tme.live.framework.common;

public class GameBean {
    public int code = 0;
    public String appId = "";
    public String token = ""; //自己的凭证
    public String channel = "";
    public String area = "";//区服
    public String partition = "";//分区
    public String openId = "";//openid
    public String nickName = "";
    public String gameVersion = "";//游戏版本
    public int userLevel = 0;
    public int adultStatus = 0;
    public String gameObjName = "";
    public String gameMethod = "";//游戏方法
    public String unityVersion = "";//unity版本
    public boolean isGameDebug = false;//是否debug包
    public String resourcePath = "";//资源路径
    public int language = 0;//语言
    public int liveType = 0;//直播类型
    public int sourceType = 0;
    public String pfKey = "";
    public String pf = "";
    public String loginKit = "";
    public String platId = "";
    public String buglyId = "";
    public String regionId = "";//用作存放 regionid
    public String roleId = "";
    public String gameId = "";//用作存放 gameid
    public int mode = 0;
    /**
     * Unlike most string fields this one starts null, so toString prints the text "null" until it
     * is assigned.
     */
    public String extra;//用作存放 extra
    public String gameUid; //用作存放 gameUid
    /**
     * This is the only string field with a non-empty default.
     */
    public String env = "1";
    public String buglyUrl = "";
    public String extraParam = "";
    public boolean switchFlag = false;

    /**
     * Builds a one-line debug string whose labels are written here and don't always match the
     * field names; for example openId prints as "openid" and nickName as "nikeName". Only some
     * values are quoted: channel, userLevel, pfKey and every field after pfKey are printed bare,
     * so an empty channel shows as "channel=". adultStatus, mode, extraParam and switchFlag do not
     * appear. The token value is included.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GameBean{");
        sb.append("code=").append(code);
        sb.append(", appid='").append(appId).append('\'');
        sb.append(", token='").append(token).append('\'');
        sb.append(", channel=").append(channel);
        sb.append(", area='").append(area).append('\'');
        sb.append(", partition='").append(partition).append('\'');
        sb.append(", openid='").append(openId).append('\'');
        sb.append(", nikeName='").append(nickName).append('\'');
        sb.append(", gameVersion='").append(gameVersion).append('\'');
        sb.append(", userLevel=").append(userLevel);
        sb.append(", gameObjName='").append(gameObjName).append('\'');
        sb.append(", gameMethod='").append(gameMethod).append('\'');
        sb.append(", unityVersion='").append(unityVersion).append('\'');
        sb.append(", isGameDebug=").append(isGameDebug);
        sb.append(", resourcePath='").append(resourcePath).append('\'');
        // language is an int but is wrapped in quotes, so the default 0 prints as language='0'.
        sb.append(", language='").append(language).append('\'');
        sb.append(", liveType=").append(liveType);
        sb.append(", soureType=").append(sourceType);
        sb.append(", pfKey=").append(pfKey);
        sb.append(", pf=").append(pf);
        sb.append(", login_kit=").append(loginKit);
        sb.append(", platid=").append(platId);
        sb.append(", buglyid=").append(buglyId);
        sb.append(", regionid=").append(regionId);
        sb.append(", roleid=").append(roleId);
        sb.append(", gameUid=").append(gameUid);
        sb.append(", extra=").append(extra);
        sb.append(", gameid=").append(gameId);
        sb.append(", buglyUrl=").append(buglyUrl);
        sb.append(", env=").append(env);
        sb.append('}');
        return sb.toString();
    }
}
