package net.zenritra.twitter;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.zenritra.twitter.adapter.GalleryGridAdapter;
import net.zenritra.twitter.utils.ThemeUtils;

/**
 * Picture picker: a grid of the camera tile, the other-app tile and the device's images, newest
 * first. The choice is returned as this activity's result and is turned into a file path by
 * GalleryActivityResultUtils. Request code 300 is the camera, 301 the other app.
 */
public class GalleryActivity extends AppCompatActivity implements GalleryGridAdapter.GalleryItemListener {

    private final ArrayList<Uri> uris = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getThemeRes(this));
        super.onCreate(savedInstanceState);

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        setContentView(recyclerView);

        loadImageUris();
        GalleryGridAdapter adapter = new GalleryGridAdapter(this, uris);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fills uris with the content uris of the device's images, most recently added first.
     */
    private void loadImageUris() {
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(contentUri,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            uris.add(ContentUris.withAppendedId(contentUri, cursor.getLong(0)));
        }
        cursor.close();
    }

    @Override
    public void onCameraClicked() {
        // Without an output uri the camera app returns a thumbnail bitmap in the "data" extra.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 300);
    }

    @Override
    public void onOtherAppClicked() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 301);
    }

    @Override
    public void onItemClicked(View v, int position) {
        Intent result = new Intent();
        result.setData(uris.get(position));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * A picture from the camera or another app is passed on unchanged as this activity's result.
     * When that app was cancelled the grid stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 300 || requestCode == 301) && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
