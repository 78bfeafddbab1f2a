/*
 * Fetches the start-page advert list from the server and stores it through LocalStorage. It then
 * downloads each advert's image into a cache folder, naming the file by its URL. `pickRandomAd`
 * chooses only among adverts whose final image file already exists, so it has nothing to offer
 * until `loadAds` has saved a list and at least one download has finished. Each download goes to a
 * temp file and is renamed into place only on success, so a half-written image is never treated as
 * cached. Separately, the static `adTitle`, `adUrl` and `activityNumber` hold one pending tap
 * target: `setAd` or `setActivityNumber` fills it, and `openAdTarget` opens it once and then
 * clears it.
 */
package com.lornedex.yanglao.publics;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lornedex.yanglao.publics.activity.ActivityDetailActivity;
import com.lornedex.yanglao.publics.common.Sha1Util;
import com.lornedex.yanglao.publics.common.http.ApiClient;
import com.lornedex.yanglao.publics.common.http.ApiHost;
import com.lornedex.yanglao.publics.util.LocalStorage;
import com.lornedex.yanglao.publics.util.Logger;
import com.lornedex.yanglao.publics.util.NetworkUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class EntranceAdvertManager {
	/**
	 * One advert entry. `title`, `link` and `acNum` default to empty strings. `advertId` stays
	 * null when built with the no-argument constructor.
	 */
	public static class AdvertItem implements Serializable {
		String url = "";
		String title = "";
		String link = "";
		String acNum = "";
		String advertId;

		public AdvertItem() {
		}

		public AdvertItem(JSONObject json) {
			this.advertId = json.optString("id");
			this.url = json.optString("url");

			// The has/isNull checks keep the empty default when the key is missing or JSON null.
			// `id` and `url` are read without this check.
			if (json.has("title") && !json.isNull("title")) {
				this.title = json.optString("title");
			}

			if (json.has("link") && !json.isNull("link")) {
				this.link = json.optString("link");
			}

			if (json.has("acNum") && !json.isNull("acNum")) {
				this.acNum = json.optString("acNum");
			}
		}

		/**
		 * The SHA-1 of the URL makes the file name, so the same URL always maps to the same cache
		 * file. If hashing throws, the name falls back to "noname".
		 */
		private String getFileName() {
			String name = "noname";
			try {
				name = Sha1Util.sha1Safe(this.url);
			} catch (Exception e) {
				Logger.error("EntranceAdvert", "", e);
			}
			return name;
		}

		private File getCacheDir(Context context) {
			File f = new File(context.getExternalFilesDir(null), "AdvertImageCache");
			if (!f.exists() || !f.isDirectory()) {
				f.mkdirs();
			}
			return f;
		}

		public File getImageFile(Context context) {
			return new File(getCacheDir(context), getFileName());
		}

		public String getUrl() {
			return url;
		}

		/**
		 * The temp file uses the same name as the final image, inside a "temp" subfolder of the
		 * cache folder. The finished download is renamed from there into the cache folder.
		 */
		public File getTempFile(Context context) {
			File dir = new File(getCacheDir(context), "temp");
			if (!dir.exists() || !dir.isDirectory()) {
				dir.mkdirs();
			}
			return new File(dir, getFileName());
		}

		/**
		 * Only the final image counts as cached; a leftover temp file does not.
		 */
		public boolean isCached(Context context) {
			File f = getImageFile(context);
			return f.exists();
		}
	}

	private Context context;
	/**
	 * Static fields, so the pending target is shared by every instance and by the static open/set
	 * methods.
	 */
	private static String adTitle = "", adUrl = "", activityNumber = "";

	public EntranceAdvertManager(Context context) {
		this.context = context;
	}

	/**
	 * A web URL takes precedence over an activity number. Both are cleared afterwards, so each
	 * target opens at most once. `adTitle` is not cleared and is overwritten by the next `setAd`.
	 */
	public static void openAdTarget(Context context) {
		if (!TextUtils.isEmpty(adUrl)) {
			Intent i = new Intent(context, WebActivity.class);
			i.putExtra("EXTRA_TITLE", adTitle);
			i.putExtra("EXTRA_URL", adUrl);
			context.startActivity(i);
		} else if (!TextUtils.isEmpty(activityNumber)) {
			Intent acIntent = new Intent(context, ActivityDetailActivity.class);
			acIntent.putExtra("EXTRA_FROM", 1);
			acIntent.putExtra("EXTRA_ACNUM", activityNumber);
			context.startActivity(acIntent);
		}
		adUrl = "";
		activityNumber = "";
	}

	public static void setActivityNumber(String number) {
		activityNumber = number;
	}

	public static void setAd(String title, String url) {
		adTitle = title;
		adUrl = url;
	}

	private boolean shouldLoadAd() {
		return true;
	}

	/**
	 * Skips adverts whose image already exists and deletes any stale temp file, so each download
	 * starts from an empty file. Each item gets its own client with a 10 × 60 × 1000 = 600000 ms
	 * timeout.
	 */
	private void downloadAdImages() {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			return;
		}
		List<AdvertItem> ads = LocalStorage.loadEntranceAdverts(context);
		for (final AdvertItem item : ads) {
			final File imageFile = item.getImageFile(context);
			if (imageFile.exists()) {
				continue;
			}
			AsyncHttpClient client = ApiClient.createAsyncClient(context);
			final String url = item.getUrl();
			final File tempFile = item.getTempFile(context);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			Log.d("EntranceAdvert", url + " " + tempFile.getPath());
			client.setTimeout(10 * 60 * 1000);
			client.get(context, ApiHost.resolve(url), new FileAsyncHttpResponseHandler(tempFile) {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									  File file) {
					Log.d("EntranceAdvert", url + " " + file.getPath() + " failure");
					// A failed download removes the partial temp file, so the next run retries it
					// from scratch.
					if (file.exists()) {
						file.delete();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					Log.d("EntranceAdvert", url + " " + file.getPath() + " success");
					file.renameTo(imageFile);
				}
			});
		}
	}

	/**
	 * Does nothing without a network. Otherwise it fetches the advert list, saves it, and then
	 * downloads any missing images.
	 */
	public void loadAds() {
		if (NetworkUtil.isNetworkAvailable(context)) {
			if (shouldLoadAd()) {
				AsyncHttpClient client = ApiClient.createAsyncClient(context);
				client.get(ApiHost.resolve("http://203.0.113.10:10390/api/startpager/ad"), new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Log.d("EntranceAdvert", response.toString());
						// Accepts both a bare body and one wrapped in "ret". Both
						// {"code":200,"data":[…]} and {"ret":{"code":200,"data":[…]}} reach the
						// same code check.
						if (response.has("ret")) {
							response = response.optJSONObject("ret");
						}
						// A missing code reads as -1, so only an explicit 200 updates the stored
						// list.
						int code = response.optInt("code", -1);
						if (code == 200) {
							JSONArray ads = response.optJSONArray("data");
							ArrayList<AdvertItem> list = new ArrayList<EntranceAdvertManager.AdvertItem>();
							// The null test sits in the loop condition, so a missing "data" array
							// saves an empty list.
							for (int i = 0; ads != null && i < ads.length(); i++) {
								list.add(new AdvertItem(ads.optJSONObject(i)));
							}
							LocalStorage.saveEntranceAdverts(context, list);
							downloadAdImages();
						}
					}
				});
			} else {
				downloadAdImages();
			}
		}
	}

	/**
	 * Returns an empty `AdvertItem` with url "" instead of null when no image is cached. Otherwise
	 * it picks uniformly: with 3 cached adverts, `nextInt(3)` yields index 0, 1 or 2.
	 */
	public AdvertItem pickRandomAd() {
		List<AdvertItem> ads = LocalStorage.loadEntranceAdverts(context);
		List<AdvertItem> cached = new ArrayList<EntranceAdvertManager.AdvertItem>();
		for (AdvertItem advert : ads) {
			if (advert.isCached(context)) {
				cached.add(advert);
			}
		}
		int size = cached.size();
		if (size == 0) {
			return new AdvertItem();
		}
		Random r = new Random();
		return cached.get(r.nextInt(size));
	}
}
