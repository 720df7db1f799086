package com.Renrivo.android.slitte;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.Renrivo.android.slitte.data.model.Album;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The photos of an album (extra INTENT_EXTRA_ALBUM_DATA) in a grid, under the album's name; a
 * photo opens in the device's image viewer.
 */
public class PhotoAlbumImagesActivity extends AppCompatActivity {

    public static final String INTENT_EXTRA_ALBUM_DATA = "INTENT_EXTRA_ALBUM_DATA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Album album = (Album) getIntent().getSerializableExtra(INTENT_EXTRA_ALBUM_DATA);
        if (album == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_photo_album);
        setTitle(album.getName());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final List<String> images = album.getImageUrls();
        GridView grid = findViewById(R.id.gvAlbumImages);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                int size = grid.getColumnWidth() > 0 ? grid.getColumnWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
                // the grid's own params of a cell that it measured before stay; only the height follows the column
                if (image.getLayoutParams() == null) {
                    image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                } else {
                    image.getLayoutParams().height = size;
                }
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(PhotoAlbumImagesActivity.this).load(getItem(position)).into(image);
                return image;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(images.get(position)), "image/*")));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
