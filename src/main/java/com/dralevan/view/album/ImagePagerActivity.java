package com.dralevan.view.album;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.ImagePagerFragment;
import unnamed.ImageViewerExtras;
import unnamed.R;

/**
 * Full-screen pager of an album's photos, opened from the album grid at the photo tapped.
 */
public class ImagePagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame3);
        Bundle extras = getIntent().getExtras();

        setTitle(extras.getString("fragmentTitle"));

        if (savedInstanceState == null) {
            ImagePagerFragment fragment = new ImagePagerFragment();
            Bundle args = new Bundle();
            args.putString("albumListId", extras.getString("albumListId"));
            args.putInt(ImageViewerExtras.ExtraKeys.IMAGE_POSITION_KEY, extras.getInt(ImageViewerExtras.ExtraKeys.IMAGE_POSITION_KEY, 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame3, fragment)
                    .commit();
        }
    }
}
