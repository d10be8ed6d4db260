/*
 * Keeps one process-wide upload token and derives from it the address of the next file upload.
 * updateToken checks a credential map and replaces the token. setFilePrefix, through
 * prepareUploadPath, writes a new path, URL and encoded name into that token and hands the URL to
 * the native helper. getUploadInfo copies the current values out. The public methods lock on the
 * singleton, so their reads and writes of the token do not interleave.
 */
package com.valneria.apm.reporter;

import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.utils.ApmLog;
import com.valneria.apm.utils.CosSigner;
import com.valneria.apm.utils.Utils;

import java.util.Map;
import java.util.UUID;

/**
 * @hidden
 */
public class AttachManager {
    private static AttachManager instance = null;
    private TokenConfig tokenConfig = null;

    /**
     * Lazy creation under the class lock, so concurrent first calls share one instance.
     */
    public synchronized static AttachManager getInstance() {
        if (instance == null) {
            instance = new AttachManager();
        }
        return instance;
    }

    /**
     * Returns at once when no token has been set. Any exception is dropped without a log, and
     * fields written before it stay changed. setFilePrefix calls this under the instance lock.
     */
    void prepareUploadPath(String eventId) {
        try {
            if (this.tokenConfig == null) {
                return;
            }
            UUID uuid = UUID.randomUUID();
            // Example: eventId "crash" gives "crash" + the 36-character UUID + ".zip"; a null
            // eventId becomes the text "null".
            String fileName = eventId + uuid.toString() + ".zip";
            tokenConfig.cosPath = "/" + fileName;
            tokenConfig.uploadUrl = "https://" + tokenConfig.domain + tokenConfig.cosPath;
            TApmNativeHelper.setCosFilePath(tokenConfig.uploadUrl);   //COS 
            // fileName is always at least 40 characters (36 for the UUID, 4 for ".zip"), so this
            // cuts it to its first 32. For "crash" that is "crash" plus the first 27 UUID
            // characters, without ".zip". Both encoded fields below come from that 32-character
            // name.
            String name = Utils.alignString2Len32(fileName);
            tokenConfig.nameBase64 = CosSigner.base64Encode(name);
            tokenConfig.nameMd5 = CosSigner.md5Base64Text(name);

            ApmLog.info("OPE_BIN upload url: " + tokenConfig.uploadUrl);
        } catch (Exception e) {
        }
    }

    public synchronized void updateToken(Map<String, String> map) {
        try {
            if (map == null || map.isEmpty()) {
                ApmLog.info("[OPE_BIN] update token failed: map is empty");
                return;
            }

            // Blank or whitespace-only values count as missing; xcosStorageClass is the one
            // optional key.
            if (Utils.isEmpty(map.get("bucket")) || Utils.isEmpty(map.get("region"))
                    || Utils.isEmpty(map.get("domain")) || Utils.isEmpty(map.get("tmpSecretId")) || Utils.isEmpty(map.get("tmpSecretKey")) || Utils.isEmpty(map.get("sessionToken"))
                ) {
                ApmLog.info("[OPE_BIN]token field is empty");
                return;
            }

            // Built fresh, with nothing copied from the old token; a rejected map returns earlier
            // and keeps the previous token.
            tokenConfig = new TokenConfig();
            tokenConfig.bucket = map.get("bucket");
            tokenConfig.region = map.get("region");
            tokenConfig.domain = map.get("domain");
            tokenConfig.tmpSecretId = map.get("tmpSecretId");
            tokenConfig.tmpSecretKey = map.get("tmpSecretKey");
            tokenConfig.sessionToken = map.get("sessionToken");
            tokenConfig.storageClass = map.get("xcosStorageClass");
            tokenConfig.init();
        } catch (Throwable e) {
            ApmLog.error("[OPE_BIN]update token failed");
            ApmLog.error(e.getMessage());
        }
    }

    public synchronized TokenConfig getTokenConfig() { return tokenConfig; }

    /** Makes the path of the next upload, its file name starting with the prefix. */
    public synchronized void setFilePrefix(String prefix) {
        prepareUploadPath(prefix);
    }

    /** The next upload's address and the token's credentials, or null before any token. */
    public synchronized CosUploadInfo getUploadInfo() {
        if (tokenConfig == null) {
            return null;
        }
        CosUploadInfo info = new CosUploadInfo();
        info.uploadUrl = tokenConfig.uploadUrl;
        info.host = tokenConfig.domain;
        info.securityToken = tokenConfig.sessionToken;
        info.storageClass = tokenConfig.storageClass;
        info.secretId = tokenConfig.tmpSecretId;
        info.secretKey = tokenConfig.tmpSecretKey;
        info.signOption = tokenConfig.cosPath;
        return info;
    }
}
