package net.dallafen.packetracerlib.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.data.DataSet;

import org.apache.commons.codec.binary.Base64;

/**
 * Sends one query to the tracking service in the background. It is executed with the array that
 * QueryHelper.getParams builds; subclasses handle the DataSet in onPostExecute. The query goes as
 * "r=" and the URL-encoded Base64 of its compressed text, and the compressed reply comes back as
 * UTF-8 text. The code is CODE_SUCC_TO_LOADCONTENT or CODE_FAILED_TO_LOADCONTENT (content null),
 * or their _CONTINUE forms for a batch query; the sync pointer is always passed back.
 */
public class HttpTask extends AsyncTask<String, Integer, DataSet> {
	public static final String TAG = HttpTask.class.getSimpleName();

	public static final int FLAG_QUERY_GetStatus = 0;

	public static final String URL_GETSTATUS = "http://tracking.example/packetracer/gs";

	@Override
	protected DataSet doInBackground(String... params) {
		DataSet dataset = new DataSet();
		int flag = Integer.parseInt(params[1]);
		boolean batch = params[2].equals("1");
		dataset.setSynPointer(Integer.parseInt(params[3]));
		InputStream is = null;
		try {
			if (flag != FLAG_QUERY_GetStatus) {
				throw new IllegalArgumentException("unknown query flag " + flag);
			}
			byte[] zip = Zip.Compress(params[0].getBytes("UTF-8"));
			String body = "r=" + URLEncoder.encode(new String(Base64.encodeBase64(zip), "UTF-8"), "UTF-8");
			is = HttpHelper.getInstance().post(URL_GETSTATUS, body.getBytes("UTF-8"));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			dataset.setConent(new String(Zip.Decompress(baos.toByteArray()), "UTF-8"));
			dataset.setCode(batch ? Const.CODE_SUCC_TO_LOADCONTENT_CONTINUE : Const.CODE_SUCC_TO_LOADCONTENT);
		} catch (Exception e) {
			Log.e(TAG, "doInBackground: " + e.toString());
			dataset.setConent(null);
			dataset.setCode(batch ? Const.CODE_FAILED_TO_LOADCONTENT_CONTINUE : Const.CODE_FAILED_TO_LOADCONTENT);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return dataset;
	}
}
