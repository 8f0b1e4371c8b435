package unnamed;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbetix.como.library.App;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;

public class ImagePagerFragment extends la {

    private View rootView;
    private ImageList imageList;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.a(savedInstanceState);

        /** Inflating the layout for this fragment */
        rootView = inflater.inflate(R.layout.fr_image_pager, container, false);
        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState){
        super.a(savedInstanceState);

        String albumListId = m().getString("albumListId");

        if (App.initApiClient() && App.apiClient.imageLists != null) {
            imageList = App.apiClient.getImageList(albumListId);
        }

    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        if (imageList != null) {
            HackyViewPager mPager = (HackyViewPager) rootView.findViewById(R.id.pager);
            PhotoPagerAdapter adapter = new PhotoPagerAdapter(r());
            mPager.setAdapter(adapter);
            final int extraCurrentItem = m().getInt(ImageViewerExtras.ExtraKeys.IMAGE_POSITION_KEY, 0);
            mPager.setCurrentItem(extraCurrentItem);
        }
    }

    class PhotoPagerAdapter extends qc {

        lb images;
        private PhotoView photoView;

        public PhotoPagerAdapter(lb context) {
            images = context;
        }

        @Override
        public int b() {
            return imageList.getCount();
        }

        @Override
        public Parcelable a() {
            return null;
        }

        @Override
        public Object a(final ViewGroup container, final int position) {
            // Now just add PhotoView to ViewPager and return it
            photoView = new PhotoView(container.getContext());

            App.imageManager.a(imageList.getPicture(position)).b(R.drawable.loading).a(R.drawable.loading).a(photoView, new enq() {
                @Override
                public void a(Exception e) {

                }

                @Override
                public void a() {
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
        public void a(Parcelable state, ClassLoader loader) {
        }


        @Override
        public void a(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public boolean a(View view, Object object) {

            return view.equals(object);
        }

    }
}
