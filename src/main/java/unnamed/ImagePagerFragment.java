/*
 * Shows an album's photos full screen in a swipeable pager of zoomable PhotoView pages. onCreate
 * reads "albumListId" from the arguments and fetches the matching ImageList from App.newsStorage.
 * onActivityCreated attaches a PhotoPagerAdapter and jumps to the page given by
 * IMAGE_POSITION_KEY. Each page is built on demand, loaded through App.imageManager, and faded in
 * once its image arrives.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;
import com.zenbetix.como.library.App;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;

public class ImagePagerFragment extends Fragment {

    private View rootView;
    /**
     * Stays null when storage or its albumPhotos is missing; then no adapter is attached and the
     * pager stays empty.
     */
    private ImageList imageList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /** Inflating the layout for this fragment */
        rootView = inflater.inflate(R.layout.fr_image_pager, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments holding "albumListId".
        String albumListId = getArguments().getString("albumListId");

        if (App.initNewsStorage() && App.newsStorage.albumPhotos != null) {
            imageList = App.newsStorage.getAlbumPhotos(albumListId);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (imageList != null) {
            HackyViewPager mPager = (HackyViewPager) rootView.findViewById(R.id.pager);
            PhotoPagerAdapter adapter = new PhotoPagerAdapter(getActivity());
            mPager.setAdapter(adapter);
            // Without the key the pager opens on the first photo, index 0.
            final int extraCurrentItem = getArguments().getInt(ImageViewerExtras.ExtraKeys.IMAGE_POSITION_KEY, 0);
            mPager.setCurrentItem(extraCurrentItem);
        }
    }

    class PhotoPagerAdapter extends PagerAdapter {

        FragmentActivity activity;

        public PhotoPagerAdapter(FragmentActivity context) {
            activity = context;
        }

        @Override
        public int getCount() {
            // Safe to read here because the adapter is only created when imageList is non-null.
            return imageList.getCount();
        }

        @Override
        public Parcelable saveState() {
            // No page state is saved, and restoreState below ignores whatever it receives.
            return null;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Now just add PhotoView to ViewPager and return it
            final PhotoView photoView = new PhotoView(container.getContext());

            // The loading drawable serves as both placeholder and error image, so a failed load
            // keeps showing it.
            App.imageManager.load(imageList.getPicture(position)).placeholder(R.drawable.loading).error(R.drawable.loading).into(photoView, new Callback() {
                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onSuccess() {
                    // Fades the loaded photo from fully transparent to opaque over 800 ms.
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(photoView, View.ALPHA, 0.0f, 1.0f);
                    animator.setDuration(800L);
                    animator.start();
                }
            });

            container.addView(photoView, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Each page object is its own PhotoView, so removing it as a View matches what
            // instantiateItem added.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Page object and page view are the same instance, so equality identifies them.
            return view.equals(object);
        }

    }
}
