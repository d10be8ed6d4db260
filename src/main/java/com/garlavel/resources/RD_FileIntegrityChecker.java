/*
 * Checks that the files extracted from the resource archive match a JSON manifest stored in the
 * app assets. readStringFromAssets loads the manifest text, and readAssetsConfig selects the array
 * for the current device ABI. CheckAllExtractorFilesCorrect then walks that array against the
 * versioned output directory. It stops at the first missing file, MD5 mismatch or malformed entry,
 * and reports the result in an MD5CheckResultInfo instead of throwing. RD_Path.context must be set
 * before any call, because both asset access and path building go through it.
 */
package com.garlavel.resources;

import android.text.TextUtils;

import com.garlavel.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RD_FileIntegrityChecker {
	private final static String TAG = "Resources";

	/**
	 * Outcome of one check. result stays true and every string stays empty unless a failure is
	 * recorded, and only the first failure is kept because the loop breaks on it.
	 */
	public static class MD5CheckResultInfo {
		public boolean result = true;
		public String fileName = "";
		public String fileMD5 = "";
		public String errorMD5 = "";
		public String exceptionMsg = "";
	}

	/**
	 * With alreadyCompressFinished false, the method only checks that each file exists, which is
	 * cheap. With true, it also hashes every file. An empty or unreadable manifest gives an empty
	 * array, so the loop never runs and result stays true.
	 */
	public static MD5CheckResultInfo CheckAllExtractorFilesCorrect(boolean alreadyCompressFinished) {
		JSONArray config = readAssetsConfig();
		MD5CheckResultInfo resultInfo = new MD5CheckResultInfo();
		if (config != null && config.length() > 0) {
			for (int i = 0; i < config.length(); i++) {
				try {
					JSONObject node = config.getJSONObject(i);
					String filename = node.getString("path");
					// The entry's "path" is appended straight onto the output path, which has no
					// trailing separator, so each manifest path is expected to start with one.
					String filepath = RD_Path.getResourcesOutputPath() + filename;
					if (!RD_FileHelper.isExists(filepath)) // file not exist
					{
						resultInfo.result = false;
						resultInfo.fileName = filename;
						resultInfo.exceptionMsg = "file not exist";
						break;
					}
					if (alreadyCompressFinished) // only check md5 on compress finished
					{
						// Both hashes are lowercased and the manifest value is also trimmed, so
						// case and surrounding whitespace in the manifest do not cause a mismatch.
						String requestMD5 = node.getString("md5").toLowerCase();
						String result = RD_FileHelper.file2MD5(filepath).toLowerCase();
						if (!result.equals(requestMD5.trim())) {
							Logger.d(TAG, "md5 fails，path=" + filepath + "，config md5=" + requestMD5
									+ "，file md5=" + result);
							resultInfo.result = false;
							resultInfo.fileName = filename;
							// fileMD5 holds the expected value from the manifest, and errorMD5
							// holds the hash actually computed from the file.
							resultInfo.fileMD5 = requestMD5;
							resultInfo.errorMD5 = result;
							resultInfo.exceptionMsg = "md5 not match";
							break;
						}
					}

				} catch (JSONException e) {
					resultInfo.result = false;
					// For a malformed entry, fileName carries the entry's index and fileMD5
					// carries the exception message instead of a hash.
					resultInfo.fileName = "" + i;
					resultInfo.fileMD5 = e.getMessage();
					resultInfo.errorMD5 = "";
					resultInfo.exceptionMsg = "unkonw exception";
					break;
				}
			}
		}
		return resultInfo;
	}

	/**
	 * Returns an empty array when the asset text is empty. If parsing fails or the ABI key such as
	 * "arm64-v8a" is absent, the caught exception leaves the initial empty array in place.
	 */
	public static JSONArray readAssetsConfig() {
		JSONArray result = new JSONArray();
		String str = readStringFromAssets();
		if (TextUtils.isEmpty(str)) {
			return result;
		}
		try {
			JSONObject md5Json = new JSONObject(str);
			String key = RD_Path.getABIString();
			result = md5Json.getJSONArray(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the whole RD_Path.md5FileName asset as text, joining lines with "\n". An IOException
	 * is only printed, and whatever was read so far is returned.
	 */
	private static String readStringFromAssets() {
		StringBuffer result = new StringBuffer();
		BufferedReader br = null;
		InputStreamReader ir = null;
		InputStream is = null;
		try {
			is = RD_Path.context.getAssets().open(RD_Path.md5FileName);
			ir = new InputStreamReader(is);
			br = new BufferedReader(ir);
			result.append(br.readLine());
			String line = null;
			while ((line = br.readLine()) != null) {
				result.append("\n" + line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The readers are closed from the outermost wrapper inward.
			try {
				if (br != null) {
					br.close();
				}
				if (ir != null) {
					ir.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result.toString();
	}
}
