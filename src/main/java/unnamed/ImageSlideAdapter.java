package unnamed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbetix.como.library.App;

public class ImageSlideAdapter extends qc {

	private Activity activity;
	private ProductData.Product imageSource;
	private ImageView imageView;

	public ImageSlideAdapter(Activity activity, ProductData.Product imageSource, int width,
			int height) {
		this.activity = activity;
		this.imageSource = imageSource;
	}

	@Override
	public Object a(ViewGroup container, final int position) {
		final View itemView = LayoutInflater.from(activity).inflate(R.layout.pager_item,
				container, false);
		imageView = (ImageView) itemView.findViewById(R.id.img_pager_item);
		imageView.setImageResource(R.drawable.loading);

		App.imageManager.a(imageSource.getImages().get(position)).b(R.drawable.loading).a(imageView, new enq() {
			@Override
			public void a(Exception e) {

			}

			@Override
			public void a() {
				final ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0.0f, 1.0f);
				animator.setDuration(800L);
				animator.start();
			}
		});

		 imageView.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {

               AppUtils.showImageDialog(activity, imageSource.getImages().get(position));


			}
		});

		((ViewGroup) container).addView(itemView);

		return itemView;
	}

	@Override
	public void a(ViewGroup container, int position, Object object) {
		container.removeView((LinearLayout) object);

	}

	@Override
	public boolean a(View view, Object object) {
		return view == object;
	}

	@Override
	public int b() {
		return imageSource.getImages().size();

	}
}
