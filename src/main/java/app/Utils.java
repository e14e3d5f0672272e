package app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

/** The app's static helpers. */
public final class Utils {

	/** The application's meta-data string under name, or null. */
	public static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData != null ? info.metaData.getString(name) : null;
		}
		catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The attributes of styleable that are set, each under Integer.toString(index): text as a String,
	 * a reference to a file resource (xml, raw, drawable) as its id, a boolean as a boolean, other
	 * values as their int.
	 */
	public static Bundle getAttributes(Context context, AttributeSet attrs, int[] styleable) {
		Bundle bundle = new Bundle();
		TypedArray array = context.obtainStyledAttributes(attrs, styleable);
		TypedValue value = new TypedValue();
		for (int i = 0; i < array.getIndexCount(); ++i) {
			int index = array.getIndex(i);
			String key = Integer.toString(index);
			array.getValue(index, value);
			if (value.type == TypedValue.TYPE_STRING) {
				if (value.resourceId != 0 && !"string".equals(context.getResources().getResourceTypeName(value.resourceId)))
					bundle.putInt(key, value.resourceId);
				else
					bundle.putString(key, array.getString(index));
			}
			else if (value.type == TypedValue.TYPE_INT_BOOLEAN)
				bundle.putBoolean(key, value.data != 0);
			else if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT)
				bundle.putInt(key, value.data);
		}
		array.recycle();
		return bundle;
	}

	/** Sets the entries of headers (null: none) as request headers. */
	public static void setRequestHeaders(HttpURLConnection connection, Map<String, String> headers) {
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet())
				connection.setRequestProperty(header.getKey(), header.getValue());
		}
	}

	/** The text of the stream, read to its end as UTF-8. */
	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Whether signature (Base64) is a SHA1withRSA signature of signedData under the Base64 X.509
	 * public key. An empty key, data or signature, or any error, fails.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
			return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e) {
			return false;
		}
	}
}
