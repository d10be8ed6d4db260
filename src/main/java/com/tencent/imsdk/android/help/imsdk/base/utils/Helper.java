/*
 * Static helpers for the help module: timestamp formatting and parsing, reading the server time
 * from an HTTP Date header, creating a file with its parent folders, loading local images at
 * reduced size, pulling tagged text out of a stored FAQ page, unwrapping the data array of a JSON
 * reply and mapping language names to two-letter codes. The methods share no state; each creates
 * its own formatter, stream or pattern per call.
 */
package com.tencent.imsdk.android.help.imsdk.base.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;

import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper{
	/**
	 * A null date means the current moment; output uses the default time zone and the pattern with
	 * dashes between date fields and colons between time fields.
	 */
	public static String translateDate2String(Date date){
		if(date==null){
			date = new Date(System.currentTimeMillis());
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String currentTime = sdf.format(date);
		return currentTime;
	}
	
	/**
	 * Same fields as translateDate2String but packed into fourteen digits with no separators, with
	 * null again meaning now.
	 */
	public static String dataString(Date date){
		if(date==null){
			date = new Date(System.currentTimeMillis());
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss"); 
		String currentTime = sdf.format(date);
		return currentTime;
	}
	
	/**
	 * Returns true only when time1 is strictly earlier than time2; equal times or a string that
	 * does not fit the pattern give false. Both are parsed in the same default zone, so the zone
	 * does not affect the result.
	 */
	public static boolean compareTime(String time1, String time2) { 
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date dt1 = null;
		Date dt2 = null; 
		try { 
			dt1 = df.parse(time1); 
			dt2 = df.parse(time2); 
			} catch (ParseException e) { 
				e.printStackTrace(); 
				return false;
			}  
		if (dt1.before(dt2)) { 
			return true;
		} else { 
			return false;
		}
	}
	
	/**
	 * Unlike compareTime, parses in the fixed GMT+8 zone, so the same text yields an instant that
	 * does not depend on the device zone; returns null when the text does not parse.
	 */
	public static Date getDateFromString(String inputTime){
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone zone = TimeZone.getTimeZone("GMT+8");
		ft.setTimeZone(zone);
		Date date = null;
		try {
			date = ft.parse(inputTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Takes the time from the Date header of the response rather than the body;
	 * URLConnection.getDate gives 0 when the header is absent, which becomes the epoch. An
	 * IOException while connecting returns null.
	 */
	public static Date getDataFromNetwork(){   
		URLConnection uc = null;  
		try {   
			/* Create a URL for the desired page */  
			URL url = new URL("http://www.bjtime.cn");  
			/* Open a connection to that page. */  
			uc=url.openConnection();  
			 /*  Activate the connection.*/ 
			uc.connect();   
		} catch (MalformedURLException e) {  
				e.printStackTrace();   
		}catch (IOException e) {  
				e.printStackTrace();  
				return null;
		}
		long ld = uc.getDate();  
		Date date= new Date(ld);  
		System.out.print(date.toString());
		return date; 
	}
	
	

	/**
	 * mkdirs returns false when the folders already exist, so isDirectory is checked too; the file
	 * is created empty only if it is absent, and the File is returned either way, even when the
	 * parent could not be made.
	 */
	public static File createNewFile(String filePathAndName) throws IOException {
		File myFile = new File(filePathAndName);

		if (myFile.getAbsoluteFile().getParentFile().mkdirs()
				|| myFile.getAbsoluteFile().getParentFile().isDirectory()) {
			if (!myFile.exists()) {
				myFile.createNewFile();
			}
		}
		return myFile;

	}
	
	/**
	 * Reads the file twice: first only its bounds, to choose a sample size aimed at about 96 by 96
	 * pixels, then the pixels themselves. Opening the stream first makes a missing file show up as
	 * FileNotFoundException and a null return; an OutOfMemoryError leaves bitmap null, which also
	 * ends in null.
	 */
	public static Bitmap getLocalBitmap(String url) {
		FileInputStream fis = null;
	    Bitmap bitmap = null;
	    Bitmap showBitmap = null;
	     try {   
	    	 fis = new FileInputStream(url);
	    	 BitmapFactory.Options opts = new BitmapFactory.Options();
	    	 opts.inJustDecodeBounds = true;
	    	 BitmapFactory.decodeFile(url, opts);
	    	 opts.inSampleSize = calculateInSampleSize(opts, 96, 96);
	    	 opts.inJustDecodeBounds = false;
	    	 bitmap = BitmapFactory.decodeFile(url, opts);
	    	 fis.close();
	     }
	    catch(FileNotFoundException fe) {
	    	fe.printStackTrace();
	    	return null;
	    } catch(IOException ie) {
	    	ie.printStackTrace();
	    	return null;
	    } catch(OutOfMemoryError oe) {
	    	oe.printStackTrace();
	    	closeQuietly(fis);
	    }
	     if(bitmap!=null){
	    	 int h = bitmap.getHeight(); 
				int w = bitmap.getWidth();
				try {
					// Passes the decoded bitmap's own width and height, so the result keeps the
					// decoded size; any exception here gives null.
					showBitmap = ThumbnailUtils.extractThumbnail(bitmap, w,h);
				} catch (Exception e) {
					e.printStackTrace();
				}
	     }
	     return showBitmap;
	     }
	
	public static Bitmap getOriginalLocalBitmap(String url) {
		FileInputStream fis = null;
	    Bitmap bitmap = null;
	    Bitmap showBitmap = null;
	     try {   
	    	 fis = new FileInputStream(url);
	    	 BitmapFactory.Options opts = new BitmapFactory.Options();
	    	 // A fixed sample size of 10 is used without first reading bounds, so small images are
	    	 // subsampled as much as large ones.
	    	 opts.inSampleSize = 10;
	    	 bitmap = BitmapFactory.decodeStream(fis, null, opts);
	    	 fis.close();
	     }
	    catch(FileNotFoundException fe) {
	    	fe.printStackTrace();
	    	return null;
	    } catch(IOException ie) {
	    	ie.printStackTrace();
	    	return null;
	    } catch(OutOfMemoryError oe) {
	    	oe.printStackTrace();
	    	closeQuietly(fis);
	    }
	     if(bitmap!=null){
	    	 int h = bitmap.getHeight(); 
				int w = bitmap.getWidth();
				try {
					showBitmap = ThumbnailUtils.extractThumbnail(bitmap, w,h);
				} catch (Exception e) {
					e.printStackTrace();
				}
	     }
	     return showBitmap;
	     }
	
	/**
	 * Decodes at half size, then shrinks further by a whole-number ratio so the image is about one
	 * screen or less in each direction. A null decode result makes getWidth throw, and the outer
	 * catch then returns null.
	 */
	public static Bitmap getOriginalLocalBitmap(String url,Activity activity) {
		FileInputStream fis = null;
	    Bitmap bitmap = null;
	    Bitmap showBitmap = null;
	     try {   
	    	 fis = new FileInputStream(url);
	    	 BitmapFactory.Options opts = new BitmapFactory.Options();
	    	 opts.inSampleSize = 2;
	    	 bitmap = BitmapFactory.decodeStream(fis, null, opts);
	     }
	    catch(FileNotFoundException fe) {
	    	fe.printStackTrace();
	    	return null;
	    } catch(OutOfMemoryError oe) {
	    	oe.printStackTrace();
	    }
	     closeQuietly(fis);
	     try {
	    	int originalWidth = bitmap.getWidth();
	    	int originalHeight = bitmap.getHeight();
	    	DisplayMetrics dm = activity.getResources().getDisplayMetrics();
	    	int screenWidth = dm.widthPixels;
	    	int screenHeight = dm.heightPixels;
	    	int x = 1;
	    	int y = 1;
	    	int ratio = 1;
	    	
			// Integer division per side, keeping the larger factor. For example, a decoded 3000 by
			// 2000 image on a 1080 by 1920 screen gives x = 2 and y = 1, so ratio 2 and a 1500 by
			// 1000 result.
			if(originalWidth>screenWidth){
				x = originalWidth/screenWidth;
			}
			if(originalHeight>screenHeight){
				y = originalHeight/screenHeight;
			}
			if(x>=y){
				ratio = x;
			}
			if(x<y){
				ratio = y;
			}
			if(bitmap!=null){
		    	 int h = bitmap.getHeight(); 
					int w = bitmap.getWidth();
					try {
						showBitmap = ThumbnailUtils.extractThumbnail(bitmap, w/ratio,h/ratio);
					} catch (Exception e) {
						e.printStackTrace();
					}
		     }
		} catch (Exception e) {
			e.printStackTrace();
		}
	     
	     return showBitmap;
	     }
	
	/**
	 * Returns the larger of the rounded height and width ratios, or 1 when the image already fits.
	 * For a 1920 by 1080 image and a 96 by 96 target, heightRatio is round(11.25) = 11 and
	 * widthRatio is 20, so 20 is chosen.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }
	
	/**
	 * Closes c if present and only logs an IOException, so cleanup never throws.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 读取某个路径下的faq的内容，返回的是一个字符串
	 * 
	 * @param faqPath
	 * @return
	 * @throws IOException
	 */
	public static String readContentFromFaq(String faqPath) throws IOException {
		// Lines are joined with no separator, so the whole page becomes one string that the
		// patterns search across former line ends. The result is the text inside the last span
		// pair, since each match overwrites bodyContent; no span gives an empty string, and a file
		// that cannot be opened raises IOException to the caller.
		String content = "";
		String line = "";
		String bodyContent = "";
		String regex;
		Pattern span;
		Matcher h2Matcher;
		Matcher spanMatcher;

		if (faqPath == null) {
			return bodyContent;
		}

		if (faqPath != null && faqPath.length() >= 0) {
			File file = new File(faqPath);
			BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
			while (line != null) {
				line = bufferedReader.readLine();
				content = content + line;
			}
			bufferedReader.close();
		}

		// group括号的作用是： 把其中的字符串提取出来，作为一个分组， 在matcher.group(0)，
		// matcher.group(1)等获取的时候，索引就是根据出现“（）”的顺序来的
		regex = "<span>(.*?)</span>";
		span = Pattern.compile(regex);
		spanMatcher = span.matcher(content);
		while (spanMatcher.find()) {
			try {
				bodyContent =  spanMatcher.group(1);
			} catch (Exception ex) {
				ex.printStackTrace();
				continue;
			}
		}

		String regex2 = "<h2>(.*?)</h2>";
		Pattern h2Pattern = Pattern.compile(regex2);
		h2Matcher = h2Pattern.matcher(content);
		while (h2Matcher.find()) {
			try {
				h2Matcher.group(1);
			} catch (Exception ex) {
				ex.printStackTrace();
				continue;
			}
		}
		return bodyContent;
	}
	
	/**
	 * 读取某个路径下的faq的内容，返回的是一个字符串
	 * 
	 * @param faqPath
	 * @param attribute
	 *            返回某个段落，部分格式如下： <h2><大致的问题></h2> <span><大致问题的解答></span>
	 * @return
	 * @throws IOException
	 */
	public static String readContentFromFaq(String faqPath, String attribute) throws IOException {
		// Reads and joins the file the same way as the one-argument form, then returns the text
		// inside the last pair of the given tag, or an empty string when there is none.
		String content = "";
		String line = "";
		String regContent = "";
		String regex;
		Pattern regexPattern;
		Matcher matcher;

		if (faqPath == null) {
			return regContent;
		}

		if (faqPath != null && faqPath.length() >= 0) {
			File file = new File(faqPath);
			BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
			while (line != null) {
				line = bufferedReader.readLine();
				content = content + line;
			}
			bufferedReader.close();
		}

		// group括号的作用是： 把其中的字符串提取出来，作为一个分组， 在matcher.group(0)，
		// matcher.group(1)等获取的时候，索引就是根据出现“（）”的顺序来的
		regex = "<" + attribute + ">(.*?)</" + attribute + ">";
		// attribute goes into the pattern unescaped, so it is read as regex text; with "h2" the
		// pattern is <h2>(.*?)</h2>, whose lazy group stops at the first closing tag after each
		// opening one.
		regexPattern = Pattern.compile(regex);
		matcher = regexPattern.matcher(content);
		while (matcher.find()) {
			try {
				regContent = matcher.group(1);
			} catch (Exception ex) {
				ex.printStackTrace();
				continue;
			}
		}
		return regContent;
	}
	
	/**
	 * Decodes the reply as UTF-8, logs it in full and returns its data array only when code is 0,
	 * otherwise null. A missing code, or a missing or non-array data when code is 0, throws
	 * JSONException. For example, {"code":0,"data":[]} returns an empty array and {"code":1}
	 * returns null.
	 */
	public static JSONArray headerParse(byte[] resultData) throws UnsupportedEncodingException, JSONException{
			String sTmp = new String(resultData, "UTF-8");
			IMLogger.d("resultData:" + sTmp);
			JSONObject jsonObj = new JSONObject(sTmp);
			JSONArray dataJsonObject = null;
			if(jsonObj != null && jsonObj.getInt("code") == 0){
			dataJsonObject = jsonObj.getJSONArray("data");
				}
			return dataJsonObject;
		}
	
	/**
	 * Same check as the byte-array form, for a reply already held as a string.
	 */
	public static JSONArray headerParse(String resultData) throws UnsupportedEncodingException, JSONException{
		IMLogger.d("resultData:" + resultData);
		JSONObject jsonObj = new JSONObject(resultData);
		JSONArray dataJsonObject = null;
		if(jsonObj != null && jsonObj.getInt("code") == 0){
		dataJsonObject = jsonObj.getJSONArray("data");
		}
		return dataJsonObject;
	}
	
	
	/**
	 * Matches the English language name or its two-letter code in any letter case and returns the
	 * code, so "German" and "DE" both give de; anything unrecognised falls back to en. A null
	 * language throws NullPointerException.
	 */
	public static String changeLanguage(String language){
		if(language.toLowerCase().equals("chinese")||language.toLowerCase().equals("zh")){
			return "zh";
		}
		if(language.toLowerCase().equals("english")||language.toLowerCase().equals("en")){
			return "en";
		}
		if(language.toLowerCase().equals("dutch")||language.toLowerCase().equals("nl")){
			return "nl";
		}
		if(language.toLowerCase().equals("french")||language.toLowerCase().equals("fr")){
			return "fr";
		}
		if(language.toLowerCase().equals("german")||language.toLowerCase().equals("de")){
			return "de";
		}
		if(language.toLowerCase().equals("italian")||language.toLowerCase().equals("it")){
			return "it";
		}
		if(language.toLowerCase().equals("portuguese")||language.toLowerCase().equals("pt")){
			return "pt";
		}
		if(language.toLowerCase().equals("russian")||language.toLowerCase().equals("ru")){
			return "ru";
		}
		if(language.toLowerCase().equals("spanish")||language.toLowerCase().equals("es")){
			return "es";
		}
		if(language.toLowerCase().equals("turkish")||language.toLowerCase().equals("tr")){
			return "tr";
		}
		if(language.toLowerCase().equals("vietnamese")||language.toLowerCase().equals("vi")){
			return "vi";
		}
		return "en";
	}

}
