package com.valneria.apm.reporter;

/** The object-storage upload token, and the path of the next upload made with it. */
public class TokenConfig {
    public String bucket;
    public String region;
    public String domain;
    public String tmpSecretId;
    public String tmpSecretKey;
    public String sessionToken;
    public String storageClass;
    public String cosPath;
    public String uploadUrl;
    public String nameBase64;
    public String nameMd5;

    /** A new token has no upload path yet: prepareUploadPath makes one for each upload. */
    public void init() {
        cosPath = "";
        uploadUrl = "";
        nameBase64 = "";
        nameMd5 = "";
    }
}
