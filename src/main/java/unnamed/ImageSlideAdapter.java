/*
 * Pages through one product's images in a ViewPager. Each page is inflated from pager_item, loaded
 * through App.imageManager, faded in once loaded, and opens a larger image dialog when tapped.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;
import com.zenbetix.como.library.App;

public class ImageSlideAdapter extends PagerAdapter {

	private Activity activity;
	private ProductData.Product imageSource;
	private ImageView imageView;

	public ImageSlideAdapter(Activity activity, ProductData.Product imageSource, int width,
			int height) {
		this.activity = activity;
		this.imageSource = imageSource;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final View itemView = LayoutInflater.from(activity).inflate(R.layout.pager_item,
				container, false);
		imageView = (ImageView) itemView.findViewById(R.id.img_pager_item);
		// Shows the loading drawable at once, before the image request starts.
		imageView.setImageResource(R.drawable.loading);

		App.imageManager.load(imageSource.getImages().get(position)).placeholder(R.drawable.loading).into(imageView, new Callback() {
			@Override
			public void onError(Exception e) {

			}

			@Override
			public void onSuccess() {
				final ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0.0f, 1.0f);
				animator.setDuration(800L);
				animator.start();
			}
		});

		 imageView.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {

               // The final position is captured, so each page opens the dialog for its own image.
               AppUtils.showImageDialog(activity, imageSource.getImages().get(position));


			}
		});

		((ViewGroup) container).addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast expects pager_item's root view to be a LinearLayout.
		container.removeView((LinearLayout) object);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		// One page per image, e.g. three images give pages 0 to 2.
		return imageSource.getImages().size();

	}
}
