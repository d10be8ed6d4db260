/*
 * Resolves a host through an HTTP DNS query and parses the answer. fetchDnsResponse DES-encrypts
 * AppConfig.conn and hex-encodes it into the query URL. It issues a GET whose success callback
 * stores the body in the shared static lastResponse, then hex-decodes and DES-decrypts whatever
 * lastResponse holds when it reaches that step. parseIpList turns such a decrypted answer into a
 * list of IPv4 strings.
 */
package com.tencent.tme.live.dns;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tme.live.connect.AppConfig;
import com.tencent.tme.live.connect.ConnectErrorLog;
import com.tencent.tme.live.http.AsyncHttpClient;
import com.tencent.tme.live.http.AsyncHttpResponseHandler;
import com.tencent.tme.live.http.HttpClient;
import com.tencent.tme.live.http.RetryHandler;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.util.LogBuilder;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;

public class HttpDnsResolver {
    /**
     * Raw body from the latest successful response. It is written by the success callback and read
     * later in fetchDnsResponse; while it is empty, fetchDnsResponse returns "".
     */
    public static String lastResponse = "";

    /**
     * Encrypts the configured host with DES, queries the HttpDNS server with it
     * and returns the decrypted, hex-decoded answer (empty if none).
     */
    public static String fetchDnsResponse() {

        String content = AppConfig.conn;
        // If AppConfig.conn is null or encryption throws, desData stays null, encode stays null,
        // and String.format puts the text "null" into the URL.
        byte[] desData = null;
        try {
            String key = "YOUR_KEY";
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            if (content != null) {
                desData = cipher.doFinal(content.getBytes("utf-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String encode = null;
        String decode = "";

        if (desData != null && desData.length > 0) {
            StringBuilder sb = new StringBuilder("");
            for (int n = 0; n < desData.length; n++) {
                // Each byte becomes two lowercase hex digits. & 0XFF turns byte -6 into 250,
                // giving "fa", and byte 5 gives "5", padded to "05" by the String concatenation
                // below. A 16-byte ciphertext therefore yields 32 characters.
                String stmp = (Integer.toHexString(desData[n] & 0XFF));
                sb.append((stmp.length() == 1) ? 0 + stmp : stmp);
            }
            encode = sb.toString();
        }
        if (AppConfig.debug) {
            TmeLog.debug("HttpDnsManager", LogBuilder.begin("getIpString conn:").append(AppConfig.conn).toString());
            TmeLog.debug("HttpDnsManager", "encode-->" + encode);
        }
        try {
            String dns_url = String.format("http://203.0.113.10/d?dn=%s.&id=1&ttl=1", encode);
            if (AppConfig.debug) {
                TmeLog.error("HttpDnsManager", "dns_url req url : " + dns_url, null);
                TmeLog.error("HttpDnsManager", "client start", null);
            }
            AsyncHttpClient client = new HttpClient();
            // Installs a retry handler on the wrapped client before the request is issued.
            client.httpClient.setHttpRequestRetryHandler(new RetryHandler(2, 3000));
            client.get(dns_url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // Only a non-null body reaching onSuccess updates lastResponse; failures and
                    // empty callbacks leave the previous value in place.
                    String responseBody = null;
                    if (bytes != null) {
                        responseBody = new String(bytes, Charset.defaultCharset());
                        lastResponse = responseBody;
                        if (AppConfig.debug) {
                            TmeLog.error("HttpDnsManager", LogBuilder.begin("client onSuccess responseBody : ").append(responseBody).toString(), null);
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Failure bodies are only decoded and logged in debug mode and are never
                    // stored.
                    String errorResponse = null;
                    if (bytes != null) {
                    	if(AppConfig.debug)
                    	{
                    	errorResponse = new String(bytes, Charset.defaultCharset());
                        TmeLog.error("HttpDnsManager", LogBuilder.begin("client onFailure responseBody : ").append(errorResponse).toString(), null);
                    	}
                    }
                }
            });
            if (AppConfig.debug) {
                TmeLog.error("HttpDnsManager", "client finish", null);

            }
        } catch (Exception e) {
            if (AppConfig.debug) {
                ConnectErrorLog.logException(e, LogBuilder.begin("getIpString  Exception-->"), "HttpDnsManager", null);
            }
        }
        if (AppConfig.debug) {
            TmeLog.error("HttpDnsManager", LogBuilder.begin("result-->").append(lastResponse).toString(), null);
        }

        // With no stored body there is nothing to decrypt, so "" is returned immediately.
        if (TextUtils.isEmpty(lastResponse)) return "";

        String response = lastResponse.trim();

        try {
            String key = "YOUR_KEY";
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            int len = response.length();

            // Each pair of hex characters becomes one byte; "a3" gives (10<<4)+3 = 163, stored as
            // byte -93. An odd-length response makes charAt(i + 1) throw, the catch absorbs it,
            // and decode stays "".
            byte[] bts = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                bts[i / 2] = (byte) ((Character.digit(response.charAt(i), 16) << 4)
                        + Character.digit(response.charAt(i + 1), 16));
            }
            // Errors from doFinal, such as bad padding, are caught below and also leave decode as
            // "".
            byte[] retByte = cipher.doFinal(bts);
            if (retByte != null) {
                decode = new String(retByte, "utf-8");
            }
        } catch (Exception e) {
            if (AppConfig.debug) {
                Log.e("HttpDns", LogBuilder.begin("HttpDns decrypt : ").append(e.getMessage()).toString());
            }
        }
        if (AppConfig.debug) {
            TmeLog.error("HttpDnsManager", "decode-->" + decode, null);
        }
        return decode;
    }

    /**
     * Returns the valid IPv4 addresses of the first comma-separated group,
     * whose entries are separated by ';'.
     */
    public static List<String> parseIpList(String dnsResolveRes) {
        // Any exception empties the list instead of returning a partial result. A null argument
        // therefore yields an empty list.
        List<String> httpDnList = new ArrayList<String>();
        try {
            // Only the text before the first comma is used. For input ",,," split drops the
            // trailing empty strings, the array has length 0, and the list stays empty.
            String[] responseSplit = dnsResolveRes.split(",");
            if (responseSplit.length > 0) {
                String ipGroup = responseSplit[0];
                String[] ipList = ipGroup.split(";");

                for (String ip : ipList) {
                    ip = ip.trim();
                    // The first octet must be 1–255 and the others 0–255, with no leading zeros,
                    // so entries such as "256" or "01" as an octet fail to match and are skipped.
                    String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
                    Pattern pat = Pattern.compile(regex);
                    Matcher mat = pat.matcher(ip);
                    boolean rs = mat.matches();
                    if (rs)
                        httpDnList.add(ip.trim());
                }
            }
        } catch (Exception e) {
            if (AppConfig.debug) {
                TmeLog.error("HttpDnsManager", "解析IP地址失败", null);
            }
            httpDnList.clear();
        }
        return httpDnList;
    }

}
