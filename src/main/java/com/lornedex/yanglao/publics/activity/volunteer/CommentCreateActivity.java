/*
 * Lets the user write a comment on a volunteer activity, or a reply to another comment, with up to
 * four attached images. Picked photos come back on request 1001 and their file paths go into
 * imagePaths. The grid adapter draws those paths plus a trailing add cell. Tapping a thumbnail
 * opens ImagePagerActivity, and the paths it reports as deleted are removed from the list. Sending
 * posts the text, the reply fields and the image files as one multipart request. onResult matches
 * the response by URL, hands the created comment back to the caller as EXTRA_NEWCOMMENT and
 * finishes. The text and image paths survive recreation through onSaveInstanceState and
 * onPostCreate.
 */
package com.lornedex.yanglao.publics.activity.volunteer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorrirex.photopick.PhotoPickActivity;
import com.dorrirex.photopick.PhotoUri;
import com.lornedex.yanglao.publics.ImagePagerActivity;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.VolunteerActivity;
import com.lornedex.yanglao.publics.common.emoji.EmojiKeyboard;
import com.lornedex.yanglao.publics.util.ImageUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.util.ViewUtil;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentCreateActivity extends BackActivity implements View.OnClickListener {

	private String voId;
	/**
	 * When replyTo is null the comment is top-level. When it is set, the send adds commentId,
	 * tweetId and tweetName, and onPostCreate switches the title and the input hint.
	 */
	private VolunteerActivity.ActivityComment replyTo;

	@Override
	protected void handleIntent(Intent intent) {
		voId = intent.getStringExtra("EXTRA_ID");
		replyTo = (VolunteerActivity.ActivityComment) intent.getSerializableExtra("EXTRA_COMMENT");
	}

	private EmojiKeyboard inputBar;

	private GridView gridView;
	/**
	 * Local file paths shared by the grid adapter, the image pager and the upload. Their order
	 * decides the field names image1 to image4.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private ImageView addPhotoView;
	private int imageSize;
	/**
	 * This code keeps the pager's result apart from the picker's 1001 in onActivityResult.
	 */
	private final int requestCode = 106;

	@Override
	protected void initData() {
		// Passed to Glide's override so each thumbnail is decoded at the cell size, not at full
		// resolution.
		imageSize = (int) getResources().getDimension(R.dimen.image_comment_create_width);
		inputBar = new EmojiKeyboard(this, sendClickListener);

		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position imagePaths.size() is the add cell, because getCount appends one cell
				// after the images.
				if (position == imagePaths.size()) {
					addPhotos();
				} else {
					Intent intent = new Intent(CommentCreateActivity.this, ImagePagerActivity.class);
					intent.putExtra("EXTRA_CURRENT_POSITION", position);
					intent.putExtra("EXTRA_NEED_EDIT", true);
					intent.putStringArrayListExtra("EXTRA_URLS", imagePaths);
					startActivityForResult(intent, requestCode);
				}
			}
		});

		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the soft keyboard on any touch in the grid. Returning false leaves the
				// touch unconsumed, so item clicks still fire.
				ViewUtil.toggleKeyboard(CommentCreateActivity.this, inputBar.inputEdit, false);
				return false;
			}
		});

		addPhotoView = (ImageView) findViewById(R.id.iv_addPhoto);
		addPhotoView.setOnClickListener(this);
	}

	private void addPhotos() {
		// The cap is four images, and the picker is told how many slots remain. For example, with
		// one image already attached it may return at most three.
		if (imagePaths.size() >= 4)
			ToastUtil.showBottom(String.format("最多能添加%d张图片", 4));
		else
			PhotoPickActivity.startPick(this, 4 - imagePaths.size());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_comment_create;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//选择图片回调
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				ArrayList<PhotoUri> photos = (ArrayList<PhotoUri>) data
						.getSerializableExtra("EXTRA_PICK_DATA");
				// One try wraps the whole loop. If one photo fails, the photos after it are
				// dropped, the ones already added are kept, and the grid is still refreshed.
				try {
					for (PhotoUri photoUri : photos) {
						Uri uri = Uri.parse(photoUri.path);
						// Stores the file path that ImageUtils.compressImageFromUri returns for
						// each picked URI, so the thumbnails and the upload read that file.
						String filePath = ImageUtils.compressImageFromUri(getApplicationContext(), uri);
						imagePaths.add(filePath);
					}
				} catch (Exception e) {
					ToastUtil.showCenter("缩放图片失败");
				}
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			// Each URL reported by the pager is matched against imagePaths by string equality.
			ArrayList<String> delUrls = data.getStringArrayListExtra("EXTRA_DELURLS");
			for (String url : delUrls) {
				for (int i = 0; i < imagePaths.size(); i++) {
					String path = imagePaths.get(i);
					if (path.equals(url))
						imagePaths.remove(i);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press only hides the emoji keyboard; the next one leaves the screen.
		if (inputBar.isKeyboardVisible()) {
			inputBar.hideKeyboard();
		} else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_addPhoto:
				addPhotos();
				break;
		}
	}

	/**
	 * Shows one cell per image path, followed by an add cell while there are between one and three
	 * images.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		class ViewHolder {
			ImageView imageView;
		}

		@Override
		public int getCount() {
			// one extra cell for the add button while below the limit
			return imagePaths.size() > 0 && imagePaths.size() < 4 ? imagePaths
					.size() + 1 : imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return getImagePath(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Giving the add cell its own view type means recycling never hands it a converted
			// image cell.
			return position == imagePaths.size() ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				if (getItemViewType(position) == 0)
					holder.imageView =
							(ImageView) inflater.inflate(R.layout.image_comment_create, parent, false);
				else
					holder.imageView =
							(ImageView) inflater.inflate(R.layout.image_add_comment_create, parent, false);
				// The holder is stored under the R.id.gridView tag key because the returned view
				// is the ImageView itself.
				holder.imageView.setTag(R.id.gridView, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.gridView);
			}
			// The add cell's content comes from its layout, so only image cells load a picture.
			if (getItemViewType(position) == 0) {
				String path = imagePaths.get(position);
				Glide.with(CommentCreateActivity.this).load(path).override(imageSize, imageSize)
						.centerCrop().into(holder.imageView);
			}
			return holder.imageView;

		}

		public String getImagePath(int position) {
			return imagePaths.get(position);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// The grid shows only when it has at least one image: one image gives 2 cells, and
			// zero images give 0.
			gridView.setVisibility(getCount() > 1 ? View.VISIBLE : View.GONE);
		}

	};

	View.OnClickListener sendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (inputBar.isKeyboardVisible())
				inputBar.hideKeyboard();

			String content = inputBar.inputEdit.getText().toString().trim();

			// Content is trimmed first, so whitespace-only input is rejected just like empty
			// input.
			if (content.isEmpty()) {
				ToastUtil.showBottom(R.string.toast_comment_content_null);
			} else {
				showProgress(R.string.waiting);
				RequestParams params = new RequestParams();
				params.put("voId", voId);
				params.put("content", content);
				if (replyTo != null) {
					params.put("commentId", replyTo.commentId);
					params.put("tweetId", replyTo.publisherId);
					params.put("tweetName", replyTo.publisherName);
				}

				for (int i = 0; i < imagePaths.size(); i++) {
					try {
						// Files are sent as image1, image2 and so on, in list order. A path whose
						// file is missing is only logged and left out.
						params.put("image" + (i + 1), new File(imagePaths.get(i)));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Forces a multipart body even when no file is attached, so the request format
				// stays the same.
				params.setForceMultipartEntityContentType(true);

				String url = "http://203.0.113.10:10390/api/volunteer/activity/comment/create";
				// The URL is also passed as the tag that onResult compares against
				// onCreateCommentUrl.
				postRequest(url, params, url);
			}
		}
	};

	/**
	 * This must equal the URL used in sendClickListener, because onResult routes responses by
	 * string equality.
	 */
	private static final String onCreateCommentUrl = "http://203.0.113.10:10390/api/volunteer/activity/comment/create";

	@Override
	public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
		if (onCreateCommentUrl.equals(url)) {
			setProgressVisible(false);
			if (code == 200) {
				ToastUtil.showBottom("发表成功");
				// The server's data object becomes the comment that CommentListActivity puts at
				// the top of its list.
				VolunteerActivity.ActivityComment comment = new VolunteerActivity.ActivityComment(json.getJSONObject("data"));
				Bundle b = new Bundle();
				b.putSerializable("EXTRA_NEWCOMMENT", comment);
				Intent intent = new Intent();
				intent.putExtras(b);
				inputBar.hideKeyboard();
				inputBar.clearInput();
				inputBar.showKeyboard();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtil.showBottomApiError(code, json);
			}

		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// A saved bundle replaces both the input text and the imagePaths list, under the keys
		// written in onSaveInstanceState.
		if (savedInstanceState != null) {
			String content = savedInstanceState.getString("content");
			imagePaths = savedInstanceState.getStringArrayList("photoData");
			inputBar.inputEdit.setText(content);
		}
		// This also runs without saved state, because the overridden notifyDataSetChanged sets the
		// grid's visibility.
		adapter.notifyDataSetChanged();
		if (replyTo != null) {
			setActionBarTitle(R.string.title_activity_volunteer_activity_comment_reply);
			inputBar.inputEdit.setHint(String.format("回复 %s", replyTo.publisherName));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("content", inputBar.getInputText());
		outState.putStringArrayList("photoData", imagePaths);
	}
}
