/*
 * Binds a list of purchased orders to cards. Each card shows the order image, number, dates, plan
 * name and class counts. Tapping a card opens an OrderDetailFragment for that order through the
 * host activity. createOrderViewHolder builds holders from the card layout, and bindViewHolder
 * fills them, starting an asynchronous image load on each bind that fades the bitmap in when it
 * arrives.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;

public class OrderListAdapter extends RecyclerView.Adapter {
	private ArticleList orders;
	private ThemeColors userData;
	private Activity activity;

	public OrderListAdapter(ArticleList orders, ThemeColors colors,
							Activity activity) {
		this.orders = orders;
		this.userData = colors;
		this.activity = activity;
	}

	@Override
	public int getItemCount() {
		// The count follows the ArticleList passed to the constructor.
		return orders.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int pos) {
		return createOrderViewHolder(group, pos);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindViewHolder((OrderViewHolder) viewHolder, position);
	}

	public void bindViewHolder(final OrderViewHolder holder,
							   final int position) {

		// A new target on each bind receives the loaded bitmap for this holder's image view.
		ImageTarget serviceImageTarget = new ImageTarget() {

			@Override
			public void onBitmapLoaded(Bitmap loadedBitmap, ImageLoader.LoadSource loadedFrom) {
				ObjectAnimator objectAnimator;
				// A bitmap not served from memory gets a 400 ms fade-out and then a 600 ms
				// fade-in. The bitmap is set at once, so the new image is the one that fades out
				// and back over 1000 ms in all.
				if (ImageLoader.LoadSource.MEMORY != loadedFrom) {
					objectAnimator = ObjectAnimator.ofFloat(holder.serviceImage, View.ALPHA, 1f, 0f);
					objectAnimator.setDuration(400);
					objectAnimator.start();
					holder.serviceImage.setImageBitmap(loadedBitmap);
					objectAnimator = ObjectAnimator.ofFloat(holder.serviceImage, View.ALPHA, 0f, 1f);
					objectAnimator.setDuration(600);
					objectAnimator.setStartDelay(400); // after the fade-out
					objectAnimator.start();
				} else {
					// A memory hit skips the fade-out and just fades in from transparent over 600
					// ms.
					holder.serviceImage.setImageBitmap(loadedBitmap);
					objectAnimator = ObjectAnimator.ofFloat(holder.serviceImage, View.ALPHA, 0f, 1f);
					objectAnimator.setDuration(600);
					objectAnimator.start();
				}
			}

			@Override
			public void onBitmapFailed(Exception e, Drawable placeHolderDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				holder.serviceImage.setImageResource(R.drawable.loading);

			}
		};

		// Storing the target in the view's tag keeps it reachable from the view while the load is
		// pending.
		holder.serviceImage.setTag(serviceImageTarget);

		App.imageManager.load(orders.get(position).getImageUrl()).noFade().into(serviceImageTarget);

		holder.orderNumber.setText(orders.get(position).getOrderNumber());
		holder.buyDate.setText(orders.get(position).getBuyDate());
		holder.planName.setText(orders.get(position).getPlanName());
		holder.dueDate.setText(orders.get(position).getDueDate());
		holder.totalClass.setText(orders.get(position).getTotalClasses());
		holder.usedClass.setText(orders.get(position).getUsedClasses());

		// position is captured at bind time, so a tap opens the order that was at that index when
		// the card was bound.
		holder.cardView.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				// The cast throws if the activity does not implement NavigationListener; the null
				// check only covers a null activity.
				NavigationListener navigator = (NavigationListener) activity;
				if (navigator != null) {
					OrderDetailFragment bookingFragment = new OrderDetailFragment();
					bookingFragment.setTitle("訂單詳情");
					bookingFragment.setOrder(orders.get(position));
					navigator.onNavigate(true, bookingFragment, 0);
				}
			}
		});
	}

	/**
	 * The view-type argument is ignored; every item uses the same card layout.
	 */
	public OrderViewHolder createOrderViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.my_order_card, viewGroup, false);
		OrderViewHolder svh = new OrderViewHolder(v);
		return svh;
	}

	public static class OrderViewHolder extends RecyclerView.ViewHolder {

		private CardView cardView;
		ImageView serviceImage;
		public TextView orderNumber;
		public TextView buyDate;
		public TextView detail;

		public TextView planName;
		public TextView usedClass;
		public TextView totalClass;
		public TextView dueDate;

		public OrderViewHolder(View itemView) {
			super(itemView);
			cardView = (CardView) itemView.findViewById(R.id.card_view);
			serviceImage = (ImageView) itemView.findViewById(R.id.service_image);
			orderNumber = (TextView) itemView.findViewById(R.id.order_number);
			buyDate = (TextView) itemView.findViewById(R.id.buy_date);
			detail = (TextView) itemView.findViewById(R.id.detail);
			planName = (TextView) itemView.findViewById(R.id.serive_plan_name);
			dueDate = (TextView) itemView.findViewById(R.id.due_date);
			totalClass = (TextView) itemView.findViewById(R.id.total_class);
			usedClass = (TextView) itemView.findViewById(R.id.used_class);
		}
	}
}
