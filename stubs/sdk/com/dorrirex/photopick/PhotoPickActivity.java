// Stand-in for the dorrirex photo picker (not served here): lists the device's photos from MediaStore,
// the user ticks up to the allowed number and confirms; the result (request 1001) carries their file
// Uris as ArrayList<PhotoUri> under "EXTRA_PICK_DATA".
package com.dorrirex.photopick;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class PhotoPickActivity extends Activity {
    private static final int REQUEST_PICK = 1001;

    public static void startPick(Activity activity, int maxCount) {
        Intent intent = new Intent(activity, PhotoPickActivity.class);
        intent.putExtra("EXTRA_MAX", maxCount);
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /** The columns and the camera and crop options are the real picker's looks; this one lists. */
    public static void start(Activity activity, int maxCount, int columns, boolean camera, boolean crop) {
        startPick(activity, maxCount);
    }

    private final ArrayList<Uri> photos = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra("EXTRA_MAX", 1);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        ArrayList<String> names = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Uri uri = Uri.fromFile(new java.io.File(cursor.getString(0)));
                photos.add(uri);
                names.add(uri.toString());
            }
            cursor.close();
        }
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > max) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(PhotoPickActivity.this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PhotoUri> picked = new ArrayList<>();
                for (int i = 0; i < photos.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        picked.add(new PhotoUri(photos.get(i).toString()));
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra("EXTRA_PICK_DATA", picked));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
