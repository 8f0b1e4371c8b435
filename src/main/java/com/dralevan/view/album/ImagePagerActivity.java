/*
 * Reads the launching intent's extras to style the toolbar: title text, title color, background
 * color, the app typeface and a scaled-down back arrow. On first creation it then hosts an
 * ImagePagerFragment in content_frame3 and passes it the album list id and the starting image
 * position. The extras bundle must be present, because every later read goes through it and a null
 * bundle would throw.
 */
package com.dralevan.view.album;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenbetix.como.library.App;

import unnamed.AppUtils;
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
        setContentView(R.layout.image_pager);
        Bundle extras = getIntent().getExtras();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        title.setText(extras.getString("fragmentTitle"));
        // getInt returns 0 when "Header_Font" or "Header" is missing, and 0 is a fully transparent
        // color. A caller that omits them gets an invisible title or a see-through toolbar.
        title.setTextColor(extras.getInt("Header_Font"));
        title.setTypeface(App.appTypeface);
        toolbar.setBackgroundColor(extras.getInt("Header"));
        // The left-arrow resource is drawn at 60% of its size in both directions before it becomes
        // the up indicator.
        getSupportActionBar().setHomeAsUpIndicator(AppUtils.resourceToScaledDrawable(getResources(), R.drawable.left, 0.6f, 0.6f));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the existing pager fragment. Skipping this
        // block keeps that fragment instead of replacing it with a fresh one at the original
        // position.
        if (savedInstanceState == null) {
            ImagePagerFragment fragment = new ImagePagerFragment();
            Bundle args = new Bundle();
            args.putString("albumListId", extras.getString("albumListId"));
            // A missing position falls back to 0, the first photo.
            args.putInt(ImageViewerExtras.ExtraKeys.IMAGE_POSITION_KEY, extras.getInt(ImageViewerExtras.ExtraKeys.IMAGE_POSITION_KEY, 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame3, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back. The method returns true for every item, so no item
        // reaches default handling.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }
}
