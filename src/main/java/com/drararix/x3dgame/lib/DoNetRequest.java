/*
 * Performs HTTP GET requests on a background thread and hands the response body, as a string, to
 * the Unity object GameMain through its HttpGetResponse method.
 */
package com.drararix.x3dgame.lib;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DoNetRequest {

	private static Context mContext;

	/**
	 * Blocks until the whole body is read. Lines are joined with their line breaks dropped, so a
	 * body of "a" and "b" on two lines arrives as "ab". An HTTP error status makes getInputStream
	 * throw, which DoGetRequest turns into an empty reply.
	 */
	public static void doGetTrans(String url) throws IOException {

		Log.e("x3dgame", "doGetTrans begin");

		StringBuilder builder = new StringBuilder();
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.connect();
			try (BufferedReader in=new BufferedReader(new InputStreamReader(con.getInputStream()))) {
				String line = null;
				while((line=in.readLine())!=null){
						builder.append(line);
				}
			}
		} finally {
			con.disconnect();
		}

		Log.e("x3dgame","android call GameMain->HttpGetResponse");
		// A failed request gets an empty reply from DoGetRequest.
		UnityPlayer.UnitySendMessage("GameMain", "HttpGetResponse",builder.toString());
	}

	public  static  void  init(Context ctx)
	{
		mContext = ctx;
	}

	public static void DoGetRequest(final String request_url){

		new Thread(new Runnable() {

			@Override
			public void run() {

				Log.e("x3dgame", "void run begin");
				try
				{
					DoNetRequest.doGetTrans(request_url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					UnityPlayer.UnitySendMessage("GameMain", "HttpGetResponse", "");
				}
			}
		}).start();
	}

}
