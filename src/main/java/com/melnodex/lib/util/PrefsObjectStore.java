/*
 * Stores arbitrary objects in a private preferences file by Java-serializing them to bytes and
 * keeping the Base64 text under a key; getObject reverses those steps. Both directions print and
 * swallow stream errors, so callers see only a missing write or a null read. All keys share one
 * file, which clear2 empties.
 */
package com.melnodex.lib.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PrefsObjectStore {
	
	private Context context;
	
	/**
	 * File name shared by every instance, so all instances see the same keys.
	 */
	private String prefsName = "sp_data";

	public PrefsObjectStore(Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	public <T> T getObject(String key, Class<T> clazz) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		// An absent key returns null without decoding anything.
		if (prefs.contains(key)) {
			String productBase64 = prefs.getString(key, null);
			byte[] base64Bytes = Base64.decode(productBase64, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(bais);
				T clazzZ = (T) ois.readObject();
				return clazzZ;
			} catch (StreamCorruptedException e) {
				ThrowableExtension.printStackTrace(e);
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			} catch (ClassNotFoundException e) {
				ThrowableExtension.printStackTrace(e);
			} finally {
				try {
					if (bais != null) {
						bais.close();
					}
					if (ois != null) {
						ois.close();
					}
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
		return null;
	}
	
	public void clear2() {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
	}

	public void putObject(String key, Object objData) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			// objData and everything it references must be Serializable, else writeObject throws
			// NotSerializableException, an IOException, and nothing is written.
			oos.writeObject(objData);
			String productBase64 = new String(Base64.encode(
					baos.toByteArray(), Base64.DEFAULT));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, productBase64);
			// commit writes synchronously before returning.
			editor.commit();
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

}
