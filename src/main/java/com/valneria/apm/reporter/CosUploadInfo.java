package com.valneria.apm.reporter;

/** What one signed upload needs: where it goes, and the token's credentials. */
public class CosUploadInfo {
    public String uploadUrl;
    public String host;
    public String securityToken;
    public String storageClass;
    public String secretId;
    public String secretKey;
    /** Milliseconds added to the local clock before signing. */
    public long timeOffset;
    /** The signed path of the upload. */
    public String signOption;

    public boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
