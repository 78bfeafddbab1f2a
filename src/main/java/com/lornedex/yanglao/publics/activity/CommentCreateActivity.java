/*
 * Composes a comment, or a reply to a comment, on a community activity, with up to four photos.
 * Text comes from an emoji keyboard. Photos come from a picker and are compressed to local paths
 * kept in photoPaths, which the grid adapter shows with an extra add cell. Tapping a photo opens a
 * pager that can report deletions. Submitting posts a multipart request, and onResult turns the
 * returned data object into an ActivityComment handed back to the caller under EXTRA_NEWCOMMENT.
 */
package com.lornedex.yanglao.publics.activity;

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
import com.lornedex.yanglao.publics.common.emoji.EmojiKeyboard;
import com.lornedex.yanglao.publics.model.CommunityActivity.ActivityComment;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.ImageUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.util.ViewUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentCreateActivity extends BackActivity implements View.OnClickListener {
    private EmojiKeyboard contentEditor;
    private ImageView addPhotoView;
    private GridView gridView;


    /**
     * Size in pixels, read from a dimension resource in initData, that Glide resizes each
     * thumbnail to before center-cropping.
     */
    private int thumbSize;
    private String acId;
    /**
     * The comment being answered, or null for a new top-level comment. When it is set, the request
     * carries its ids and name, and the title and hint switch to reply mode.
     */
    private ActivityComment replyTo;
    /**
     * Local paths of the compressed photos, in display and upload order. pickPhotos only asks the
     * picker for the slots left out of four.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();

    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (contentEditor.isKeyboardVisible()) {
                contentEditor.hideKeyboard();
            }

            // The text is trimmed before checking, so whitespace-only input counts as empty, and
            // the 1000-character limit applies to the trimmed text.
            String content = contentEditor.inputEdit.getText().toString().trim();
            if (content.isEmpty()) {
                ToastUtil.showBottom(R.string.toast_comment_content_null);
            } else if (content.length() > 1000) {
                ToastUtil.showBottom(R.string.toast_comment_content_max);
            } else {
                showProgress(R.string.waiting);
                RequestParams params = new RequestParams();
                params.put("acId", acId);
                params.put("content", content);
                // For a reply, the target comment's id and its publisher's id and name are sent as
                // commentId, tweetId and tweetName.
                if (replyTo != null) {
                    params.put("commentId", replyTo.commentId);
                    params.put("tweetId", replyTo.publisherId);
                    params.put("tweetName", replyTo.publisherName);
                }
                // Photos are sent as image1, image2 and so on, in list order. A path whose file is
                // missing is logged and skipped, and the comment is still posted.
                for (int i = 0; i < photoPaths.size(); i++) {
                    try {
                        params.put("image" + (i + 1), new File(photoPaths.get(i)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // Multipart encoding is forced, so the request has the same content type whether
                // or not any file was attached.
                params.setForceMultipartEntityContentType(true);
                // onResult picks out this response by comparing its url against this same address.
                postRequest("http://203.0.113.10:10390/api/activity/comment/create", params,
                        "http://203.0.113.10:10390/api/activity/comment/create");
            }
        }
    };
    BaseAdapter imageAdapter = new BaseAdapter() {
        public String getPathAt(int i) {
            return photoPaths.get(i);
        }

        // one extra cell for the "add" button while fewer than 4 photos are picked
        @Override
        public int getCount() {
            return photoPaths.size() > 0 && photoPaths.size() < 4 ? photoPaths.size() + 1 : photoPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return getPathAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The cell at index photoPaths.size() is the add button (type 1). With two photos,
            // getCount is 3 and position 2 gets the add layout; with four photos, no position
            // reaches type 1.
            return position == photoPaths.size() ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each holder is stored on its image view under the gridView id tag. Because there are
            // two view types, a recycled view handed back here has the same type as the position
            // being drawn.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                if (getItemViewType(position) == 0) {
                    holder.image = (ImageView) inflater.inflate(
                            R.layout.image_comment_create, parent, false);
                } else {
                    holder.image = (ImageView) inflater.inflate(
                            R.layout.image_add_comment_create, parent, false);
                }
                holder.image.setTag(R.id.gridView, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.gridView);
            }
            // Only photo cells load an image; the add cell keeps the picture set by its layout.
            if (getItemViewType(position) == 0) {
                final String path = photoPaths.get(position);
                Glide.with(CommentCreateActivity.this)
                        .load(path)
                        .override(thumbSize, thumbSize)
                        .centerCrop()
                        .into(holder.image);
            }
            return holder.image;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // With no photos getCount is 0 and the grid is hidden; with any photo the count is at
            // least 2, so the grid shows.
            gridView.setVisibility(getCount() > 1 ? View.VISIBLE : View.GONE);
        }

        class ViewHolder {
            ImageView image;
        }
    };


    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // On success the returned data object becomes an ActivityComment placed in the result
        // intent, the input is cleared and the screen closes. Any other code shows the API error
        // and keeps the text and photos for another try.
        if ("http://203.0.113.10:10390/api/activity/comment/create".equals(url)) {
            setProgressVisible(false);
            if (code == 200) {
                ToastUtil.showBottom("发表成功");
                ActivityComment newComment = new ActivityComment(json.getJSONObject("data"));

                Bundle results = new Bundle();
                results.putSerializable("EXTRA_NEWCOMMENT", newComment);

                Intent intent = new Intent();
                intent.putExtras(results);

                contentEditor.hideKeyboard();
                contentEditor.clearInput();
                contentEditor.showKeyboard();

                setResult(RESULT_OK, intent);

                finish();
            } else {
                ToastUtil.showBottomApiError(code, json);
            }
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        acId = intent.getStringExtra("EXTRA_ID");
        replyTo = (ActivityComment) intent.getSerializableExtra("EXTRA_COMMENT");
    }

    @Override
    protected void initData() {
        // getView passes thumbSize to Glide, so it is read here before the first refresh in
        // onPostCreate draws any cell.
        thumbSize = (int) getResources().getDimension(R.dimen.image_comment_create_width);

        contentEditor = new EmojiKeyboard(this, submitListener);

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap on the add cell opens the picker. A tap on a photo opens the pager in edit
                // mode at that photo with the whole path list, and its result comes back under
                // imageRequestCode.
                if (position == photoPaths.size()) {
                    pickPhotos();
                } else {
                    Intent intent = new Intent(CommentCreateActivity.this, ImagePagerActivity.class);
                    intent.putExtra("EXTRA_CURRENT_POSITION", position);
                    intent.putExtra("EXTRA_NEED_EDIT", true);
                    intent.putStringArrayListExtra("EXTRA_URLS", photoPaths);
                    startActivityForResult(intent, imageRequestCode);
                }
            }
        });
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the grid closes the soft keyboard. Returning false lets the grid
                // still handle the tap.
                ViewUtil.toggleKeyboard(CommentCreateActivity.this, contentEditor.inputEdit, false);
                return false;
            }
        });

        addPhotoView = (ImageView) findViewById(R.id.iv_addPhoto);
        addPhotoView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_create;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // For the picker result, each returned URI is compressed to a local file and its path
            // is added. If a compression throws, the loop stops there and a toast is shown, but
            // paths already added are kept.
            case 1001:
                if (RESULT_OK == resultCode) {
                    ArrayList<PhotoUri> uris = (ArrayList<PhotoUri>) data.getSerializableExtra("EXTRA_PICK_DATA");
                    try {
                        for (PhotoUri p : uris) {
                            Uri uri1 = Uri.parse(p.path);
                            String photoPath = ImageUtils.compressImageFromUri(getApplicationContext(), uri1);
                            photoPaths.add(photoPath);
                        }
                    } catch (Exception e) {
                        ToastUtil.showCenter("缩放图片失败");
                    }
                    imageAdapter.notifyDataSetChanged();
                }
                break;
            case imageRequestCode:
                // For the pager result, paths listed in EXTRA_DELURLS are removed from photoPaths
                // by string match, and the grid is refreshed after each one.
                if (RESULT_OK == resultCode) {

                    ArrayList<String> delUrls = data.getStringArrayListExtra("EXTRA_DELURLS");
                    for (String delUrl : delUrls) {
                        for (int i = 0; i < photoPaths.size(); i++) {
                            if (photoPaths.get(i).equals(delUrl)) {
                                photoPaths.remove(i);
                            }
                        }
                        imageAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible keyboard; only a second press leaves the screen.
        if (contentEditor.isKeyboardVisible()) {
            contentEditor.hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_addPhoto:
                pickPhotos();
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After recreation, the saved list replaces photoPaths and the text is restored. The
        // adapter is refreshed either way, so the grid's visibility matches the current photos.
        if (savedInstanceState != null) {
            String content = savedInstanceState.getString("content");
            photoPaths = savedInstanceState.getStringArrayList("photoData");

            contentEditor.inputEdit.setText(content);
        }
        imageAdapter.notifyDataSetChanged();

        if (replyTo != null) {
            setActionBarTitle(R.string.title_activity_activity_comment_reply);
            contentEditor.inputEdit.setHint(String.format("回复 %s", replyTo.publisherName));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("content", contentEditor.getInputText());
        outState.putStringArrayList("photoData", photoPaths);
    }

    private final int imageRequestCode = 106;

    private void pickPhotos() {
        // The picker is asked only for the remaining slots: with one photo already added, it may
        // return up to three.
        if (photoPaths.size() >= 4)
            ToastUtil.showBottom(String.format("最多能添加%d张图片", 4));
        else {
            PhotoPickActivity.startPick(this, 4 - photoPaths.size());
        }
    }
}
