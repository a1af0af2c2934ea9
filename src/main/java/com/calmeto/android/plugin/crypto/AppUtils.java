/*
 * Static helpers for an Android app: toasts, device and subscriber identifiers, network checks,
 * phone calls, APK install, masking and spacing of numbers for display, and encryption of strings
 * and private files. Each method that touches system services, files or toasts reads the shared
 * appContext, so setAppContext must run before any of them. String encryption goes through the
 * private DES helpers plus Base64Codec, while the file methods hand their bytes to CipherManager.
 * The decrypt, file and call methods catch exceptions and report failure as null or false.
 */
package com.calmeto.android.plugin.crypto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.calmeto.android.plugin.crypto.cipher.CipherManager;
import com.calmeto.android.plugin.crypto.codec.Base64Codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class AppUtils
{
	/**
	 * Shared by every method below that needs system services, files or toasts; null until
	 * setAppContext is called.
	 */
	private static Context appContext;

	public static void setAppContext(Context context)
	{
		appContext = context;
	}

	public static void showToast(String s)
	{
		// Null or empty messages are skipped, so callers may pass an unchecked string.
		if (!TextUtils.isEmpty(s))
			Toast.makeText(appContext, s, Toast.LENGTH_SHORT).show();
	}

	public static String getDeviceId()
	{
		String s = "";
		TelephonyManager telephonymanager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
		// With no telephony service the result stays the empty string; when the service reports no
		// device ID, the Secure.ANDROID_ID setting is used instead.
		if (telephonymanager != null)
		{
			s =	telephonymanager.getDeviceId();
			if (TextUtils.isEmpty(s))
				s = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return s;
	}

	public static String getSubscriberId()
	{
		String s = "";
		TelephonyManager telephonymanager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonymanager != null)
			s = telephonymanager.getSubscriberId();
		// Covers both a missing telephony service and a null or empty ID, so this method never
		// returns null or empty.
		if (TextUtils.isEmpty(s))
			s = "UNKNOWN";
		return s;
	}

	public static boolean fileExists(String s)
	{
		// Resolves the name inside the app's private files directory, where openFileInput and
		// openFileOutput below also read and write.
		return new File(appContext.getFilesDir().getPath() + "/" + s).exists();
	}

	public static String encryptString(String key, String source) throws Exception
	{
		// Uses the platform default charset, which decryptString also uses, so the pair
		// round-trips on one device.
		return encryptDes(key, source.getBytes());
	}

	public static String decryptString(String key, String source)
	{
		String ret = null;

		// Reverses encryptString: Base64 text is decoded, then DES-decrypted; any exception leaves
		// ret as null.
		try
		{
			byte[] decrypted = decryptDes(key, Base64Codec.decodeBase64(source));
			ret = new String(decrypted);
		}
		catch(Exception exception) { }
		
		return ret;
	}

	public static String readDecryptedFile(String filename, String key)
	{
		String ret = null;
		FileInputStream fis;
		int len;
		byte buf[];

		try{
			// The whole file is read in one call sized by available(), then passed to
			// CipherManager with the key's default-charset bytes; any exception returns null.
			fis = appContext.openFileInput(filename);
			len = fis.available();
			buf = new byte[len];
			fis.read(buf);
			fis.close();

			byte[] decrypted = CipherManager.getInstance().decrypt(key.getBytes(), buf);
			ret = new String(decrypted);

		}catch(Exception e) {}

		return ret;
	}

	public static boolean writeEncryptedFile(String filename, String data, String key)
	{
		boolean result = false;
		FileOutputStream fos;
		byte buf[];

		try {
			// Encrypting before opening the file means a failing cipher never creates or truncates
			// it; MODE_PRIVATE replaces an existing file of the same name.
			buf = CipherManager.getInstance().encrypt(key, data);

			fos = appContext.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(buf);
			fos.flush();
			fos.close();

			result = true;
		}catch(Exception e) { }

		return result;
	}

	public static boolean checkNetworkWithToast()
	{
		boolean result = true;
		if (!isNetworkAvailable())
		{
			Toast.makeText(appContext, "没有找到可用的网络连接！请稍后再试！", Toast.LENGTH_SHORT).show();
			result = false;
		}
		return result;
	}

	public static boolean isNetworkAvailable()
	{
		ConnectivityManager connectivitymanager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		// No active network gives false; an active one counts if it is either available or already
		// connected.
		return networkinfo != null && (networkinfo.isAvailable() || networkinfo.isConnected());
	}

	/**
	 * 判断手机号码是否有效
	 */
	public static boolean isValidPhoneNumber(String s)
	{
		// Accepts exactly 11 digits: a prefix from 130-139, 150-153, 155-159, 180, 182 or 185-189,
		// then eight more; 13812345678 matches, 14812345678 does not.
		if (TextUtils.isEmpty(s))
			return false;
		else
			return s.matches("^(13[0-9]|15[0-35-9]|18[025-9])\\d{8}$"); // 匹配手机号码
	}

	/**
	 * 拨打电话
	 */
	public static boolean callPhone(String phoneNumber)
	{
		boolean flag = true;
		try
		{
			Intent intent = new Intent();
			// ACTION_CALL places the call at once, unlike dialPhone's ACTION_DIAL, which only
			// opens the dialer; an exception from startActivity, such as a missing permission,
			// returns false.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phoneNumber));
			appContext.startActivity(intent);
		}
		catch (Exception exception)
		{
			flag = false;
		}
		return flag;
	}

	public static boolean dialPhone(String phoneNumber)
	{
		boolean flag = true;
		try
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNumber));
			appContext.startActivity(intent);
		}
		catch (Exception exception)
		{
			flag = false;
		}
		return flag;
	}
	
	private static String encryptDes(String key, byte[] data) throws Exception
	{        
		try
		{
			// DESKeySpec takes the first 8 bytes of the key and throws if there are fewer, which
			// reaches the caller wrapped in an Exception.
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
	        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); 
	        IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());  
	        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			// The output is Base64 text, so decryptString must Base64-decode before calling
			// decryptDes with the same key and IV.
			return Base64Codec.encodeBase64String(cipher.doFinal(data));
		} 
		catch (Exception e)
		{
			throw new Exception(e);
		}		
	}
	
	private static byte[] decryptDes(String key, byte[] data) throws Exception
	{
		try
		{
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);	        	        
	        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); 
	        IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());  
	        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
	        return cipher.doFinal(data); 
		} 
		catch (Exception e)
		{
			throw new Exception(e);
		}
	}
	
	public static String maskFromIndex(String number, int n)
	{
		String digits = number.replace(" ", "");
		char chars[] = digits.toCharArray();
		StringBuilder sb = new StringBuilder();
		// Prefix and suffix come from the original string while the star count uses the space-free
		// length; "13812345678" with n 3 gives "138" plus 4 stars plus "5678", i.e. "138****5678";
		// n must not exceed the length and the string needs at least 4 characters.
		sb.append(number.substring(0, n));
		for (int i = n; i < chars.length - 4; i++)
			sb.append("*");
		sb.append(number.subSequence(number.length() - 4, number.length()));
		return sb.toString();
	}

	public static String formatMaskedPhone(String number)
	{
		int step = 4;
		String digits = number.replace(" ", "");
		char chars[] = digits.toCharArray();
		StringBuilder sb = new StringBuilder();
		// One star per digit except the last four, with a space after every fourth star;
		// "13812345678" gives stars for i 0 to 6 and a space after i 3, so "**** ***5678".
		for (int i = 0; i < chars.length - 4; i++)
		{
			sb.append("*");
			if (i != 0 && (i + 1) % step == 0) 
				sb.append(" ");
		}
		sb.append(number.subSequence(number.length() - 4, number.length()));
		return sb.toString();
	}

	public static String formatWithSpaces(String number)//隔4位加空格
	{
		String digits = number.replace(" ", "");
		char chars[] = digits.toCharArray();
		StringBuilder sb = new StringBuilder();
		// A space follows every fourth character, trailing too when the length is a multiple of 4:
		// "13812345678" gives "1381 2345 678", "12345678" gives "1234 5678 ".
		for (int i = 0; i < chars.length; i++)
		{
			sb.append(chars[i]);
			if (i != 0 && (i + 1) % 4 == 0)
				sb.append(" ");
		}

		return sb.toString();
	}

	/**
	 * 根据数组长度划分颜色，然后分颜色显示。长度必须一一对应。颜色值应该为android.graphics.Color常量上的值。
	 * 
	 * @param colors 整形数组，存放颜色
	 * @param labels 字符串数组，存放字符串
	 * @return 根据数组颜色分段显示的字符串
	 */
	public static SpannableStringBuilder colorizeSegments(int[] colors, String[] labels)
	{
		StringBuffer strBuff = new StringBuffer();
		for (int i = 0; i < labels.length; ++i)
		{
			strBuff.append(labels[i]);
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(strBuff);
		int position = 0;
		// Label i gets colors[i] over its own range in the joined text, so colors needs at least
		// labels.length entries; {"ab","cde"} gives spans 0-2 and 2-5.
		for (int i = 0; i < labels.length; ++i)
		{
            int len=labels[i].length();
            // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at a segment's end take that segment's
            // color.
            ssb.setSpan(new ForegroundColorSpan(colors[i]),position,position+len,Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
            position += len;
		}

		return ssb;
	}

	public static void installApk(Activity activity, String apkUrl)
	{
		File file = new File(apkUrl);
		// A missing path does nothing; otherwise the APK MIME type makes the system open the file
		// with the package installer.
		if (file.exists())
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			activity.startActivity(intent);
		}
	}

}
