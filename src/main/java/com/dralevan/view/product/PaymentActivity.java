/*
 * Runs a single-product checkout screen. onCreate reads the product, theme, labels, app id and API
 * URL from the launching intent, then builds the toolbar, product row, quantity stepper, payer
 * section and price summary in a fixed order. The quantity buttons recompute subtotal, shipping
 * and total from the product's price source, and the payer section tracks whether contact details
 * and payment method are complete through two flags and their icons. Contact and web payment
 * screens are layered over the layout in overlay frames, which back navigation closes first.
 * Pressing pay checks the network, the card and the contact details, then runs CreateOrderTask,
 * which posts the cart JSON from buildOrderJson, asks for a checkout URL for the new order and
 * shows it in a web payment fragment.
 */
package com.dralevan.view.product;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zenbetix.como.library.App;
import com.devmarvel.creditcardentry.library.CreditCardForm;

import info.hoang8f.widget.FButton;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoginSession;
import unnamed.ResponseHandler;
import com.loopj.android.http.RequestParams;
import unnamed.HttpClient;
import unnamed.ThrottledClickListener;
import unnamed.AppUtils;
import unnamed.BigDecimalCalculator;
import unnamed.CreditCardDialog;
import unnamed.PaymentInfoFragment;
import unnamed.WebPaymentFragment;
import unnamed.NestedSettings;
import unnamed.ProductData;
import unnamed.ThemeColors;
import unnamed.LoadingDialog2;
import unnamed.ColorUtils;
import unnamed.BaseFragment;
import androidx.fragment.app.FragmentTransaction;
import unnamed.R;
import androidx.appcompat.app.ActionBar;
import unnamed.AlertDialogWrapper;
import unnamed.BaseActivity;

/**
 * Holds the views and flags of the checkout form. The contact form fragment and the card dialog
 * call back into its public setters to update the contact preview and the check icons.
 */
public class PaymentActivity extends BaseActivity {

   /**
    * Check icon beside the contact row. Its drawable mirrors personalInfoChecked: the add icon
    * while the step is incomplete, the checked icon once it is complete.
    */
   private ImageView personalInfoIcon;
   private LinearLayout payerInfoLayout;
   private ImageView creditCardIcon;
   /**
    * The product being bought, read from the intent extra "product". Every price, input-field and
    * payment-method decision on this screen reads it.
    */
   private ProductData.Product product;
   /**
    * App preferences opened with the KEY string. A non-null "Member_id" marks a logged-in member,
    * which changes both the contact preview and the customer info sent with the order.
    */
   private SharedPreferences prefs;
   /**
    * Created in setupPayerInfo only when the first payment method needs a card. Otherwise it stays
    * null, and the pay button treats null as no card check needed.
    */
   private CreditCardDialog creditCardDialog;
   /**
    * Contact form fragment shown in content_frame2. Its getters supply the customer and shipping
    * fields of the order JSON, and its valid flag gates submission.
    */
   private PaymentInfoFragment personalInfoForm;
   /**
    * Wraps the product's list of payment methods. It is built in onCreate before setupPayerInfo,
    * which reads it.
    */
   private PaymentMethod paymentMethod;
   /**
    * Title text inside the toolbar. It switches to the contact label while the contact frame is
    * open and back to the product name when back closes that frame.
    */
   private TextView toolbarTitle;
    private ImageView paymentMethodIcon;

   //TextView_FOR_PERSONAL_PREVIEW
   private TextView nameText;
   private TextView addressText;
   private TextView phoneText;
   private TextView emailText;
   //OTHER_VARIABLE

   private Boolean personalInfoChecked = false;
    private Boolean methodChecked = false;
    private Handler handler = new Handler();
    private int defaultValue = 50;
   /**
    * The running order task, kept so that onPause can cancel it. onPause also resets it to null.
    */
   private CreateOrderTask orderTask;
   //Context
   private Context context;
   /**
    * Set to this in onCreate and returned by getActivity, so the listener and task inner classes
    * reach the activity through it.
    */
   private Activity activity;
   private ThemeColors theme;
   private NestedSettings labels;
   /**
    * Taken from the intent. It is sent as the appId order parameter and filled into the checkout
    * query. It is distinct from the app id that setupToolbar and onPreExecute read through
    * AppUtils.
    */
   private String appId;
   /**
    * Base endpoint. The order task appends an action query to it, either createOrder or
    * setExpressCheckout.
    */
   private String apiUrl;
   /**
    * Holds the quantity as plain digits and is the only store of it. The stepper parses it back
    * with Integer.parseInt, and buildOrderJson sends its text as the quantity.
    */
   private TextView quantityText;
   private TextView totalPrice;
   private TextView subTotalPrice;
   /**
    * Shows the shipping fee. buildOrderJson sends this displayed, formatted text as
    * shippingAmount, so the order carries whatever fee the stepper last showed.
    */
   private TextView transportPrice;
   private ScrollView scrollView;

   /**
    * Keeps the method icon and methodChecked in step. setupPayerInfo calls it when only one method
    * exists, since there is then nothing left to choose.
    */
   private void setPaymentMethodChecked(){

       paymentMethodIcon.setImageResource(R.drawable.checked_icon);
       methodChecked = true;
   }

    /**
     * Counterpart of setPaymentMethodChecked. setupPayerInfo uses it when several methods are
     * offered.
     */
    private void setPaymentMethodUnchecked(){

        paymentMethodIcon.setImageResource(R.drawable.add);
        methodChecked = false;
    }

   /**
    * Shows a fragment in the content_frame3 overlay. The overlay covers the window below a top
    * margin equal to the action bar height, so the toolbar stays visible. On first use the overlay
    * layout is inflated and added to the window, and the fragment replaces its contents. If the
    * overlay exists but is hidden, the fragment replaces its contents and the overlay is made
    * visible again. If it is already showing, the fragment is added on top and put on the back
    * stack under its simple class name.
    */
   private void showFrame3(BaseFragment fragment){
      // The height is read at call time, so the action bar must already be laid out. A zero height
      // would put the overlay over the toolbar.
      int margin = this.getSupportActionBar().getHeight();
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      params.gravity = Gravity.BOTTOM;
      params.setMargins(0,margin,0,0);
      View frameLayout = findViewById(R.id.content_frame3);
      FragmentTransaction tranaction;
      if(frameLayout == null)
      {
         getWindow().addContentView(getLayoutInflater().inflate(R.layout.content_frame3,null),params);
         tranaction =getSupportFragmentManager().beginTransaction();
         tranaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
         tranaction.replace(R.id.content_frame3,fragment,fragment.getClass().getSimpleName());
      }else if(frameLayout.getVisibility() == View.INVISIBLE || frameLayout.getVisibility() == View.GONE)
      {
         tranaction = getSupportFragmentManager().beginTransaction();
         tranaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
         tranaction.replace(R.id.content_frame3,fragment,fragment.getClass().getSimpleName());
         tranaction.commit();
         frameLayout.setVisibility(View.VISIBLE);
         // Returns early because this branch commits its own transaction before changing the
         // visibility.
         return;
      }else
      {
         tranaction = getSupportFragmentManager().beginTransaction();
         tranaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
         tranaction.add(R.id.content_frame3,fragment,fragment.getClass().getSimpleName());
         tranaction.addToBackStack(fragment.getClass().getSimpleName());
      }
      // Commits the transaction built by the first-use branch or the already-visible branch.
      tranaction.commit();
   }




   /**
    * Same three-way logic as showFrame3, but for the content_frame2 overlay that hosts the contact
    * form. onBackPressed hides this frame rather than removing it, and the contact click listeners
    * then simply make it visible again, so this method is reached only while the frame does not
    * exist yet.
    */
   private void showFrame2(BaseFragment fragment){
      int margin = this.getSupportActionBar().getHeight();
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      params.gravity = Gravity.BOTTOM;
      params.setMargins(0,margin,0,0);
      View frameLayout = findViewById(R.id.content_frame2);
      FragmentTransaction tranaction;
      if(frameLayout == null)
      {
         getWindow().addContentView(getLayoutInflater().inflate(R.layout.content_frame2,null),params);
         tranaction =getSupportFragmentManager().beginTransaction();
         tranaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
         tranaction.replace(R.id.content_frame2,fragment,fragment.getClass().getSimpleName());
      }else if(frameLayout.getVisibility() == View.INVISIBLE || frameLayout.getVisibility() == View.GONE)
      {
         tranaction = getSupportFragmentManager().beginTransaction();
         tranaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
         tranaction.replace(R.id.content_frame2,fragment,fragment.getClass().getSimpleName());
         tranaction.commit();
         frameLayout.setVisibility(View.VISIBLE);
         return;
      }else
      {
         tranaction = getSupportFragmentManager().beginTransaction();
         tranaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
         tranaction.add(R.id.content_frame2,fragment,fragment.getClass().getSimpleName());
         tranaction.addToBackStack(fragment.getClass().getSimpleName());
      }
      tranaction.commit();
   }
   /**
    * Returns the activity field set in onCreate. The inner listener and task classes call it to
    * reach this activity.
    */
   private Activity getActivity(){
      return this.activity;
   }
   /**
    * Builds the cart JSON that createOrder sends as cartJson. It holds one cart line with
    * productId and the quantity text, a shipping block only when the product asks for an address,
    * customerInfo, the currency, the first payment method's name and the saved language. Example:
    * a guest buying 2 of a product that asks for name and phone gives cart [{productId, quantity
    * "2"}] plus customerInfo {firstName, lastName, email, phone}.
    */
   private JSONObject buildOrderJson() {
      JSONObject cartjon = new JSONObject();
      try {
         JSONArray cart = new JSONArray();
         JSONObject unitToOrder = new JSONObject();
         unitToOrder.put("productId", product.getProductId());
         unitToOrder.put("quantity", quantityText.getText().toString());
         cart.put(unitToOrder);
         cartjon.put("cart", cart);
         if (product.getInputAddress()) {
            JSONObject shipping = new JSONObject();
            shipping.put("shippingAmount", transportPrice.getText().toString());
            shipping.put("shippingAddress1", personalInfoForm.getAddress1());
            shipping.put("shippingAddress2", personalInfoForm.getAddress2());
            cartjon.put("shipping", shipping);
         }
         JSONObject customerInfo = new JSONObject();
         // A member is any non-null Member_id. A member's name comes from preferences with an
         // empty lastName. A guest's name comes from the form, and only when the product asks for
         // it.
         if (prefs.getString("Member_id", null) != null) {
            customerInfo.put("firstName", prefs.getString("Member_Name", ""));
             customerInfo.put("lastName", "");
         }  else {
            if (product.getInputName()) {
               customerInfo.put("firstName", personalInfoForm.getFirstName());
               customerInfo.put("lastName", personalInfoForm.getSurname());
            }
         }
         // Email is always set: from Member_Email for members, and from the form for guests.
         customerInfo.put("email", prefs.getString("Member_id", null) != null ? prefs.getString("Member_Email", "") : personalInfoForm.getEmail());
         if(product.getInputPhone()){
            customerInfo.put("phone",personalInfoForm.getPhone());
         }
         cartjon.put("customerInfo", customerInfo);
         cartjon.put("currency", product.getCurrency());
         cartjon.put("paymentMethod", paymentMethod.getMethodName());
         // The language comes from the same preferences file as prefs, opened again by name.
         cartjon.put("language", AppUtils.getLanguage(this.getActivity().getSharedPreferences(this.getActivity().getString(R.string.KEY), 0)));
         return cartjon;
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return cartjon;
   }
   /**
    * Fills the product row with a square thumbnail, the name, the currency and the unit price. The
    * thumbnail side is 30 percent of the saved screen width. With no screenWidth stored, the
    * default of 720 gives a 216 pixel thumbnail.
    */
   private void setupProductView(){
      RelativeLayout productDetail = (RelativeLayout)findViewById(R.id.payment_product_unit_detail);
      ImageView thumb =((ImageView)productDetail.findViewById(R.id.product_thumb));
      thumb.getLayoutParams().height= (int)(prefs.getInt("screenWidth",720)*0.3);
      thumb.getLayoutParams().width=(int)(prefs.getInt("screenWidth",720)*0.3);
      thumb.requestLayout();
      // Only the first image is used. getImages must hold at least one entry, or get(0) throws.
      App.imageManager.load((String) product.getImages().get(0)).placeholder(R.drawable.loading).error(R.drawable.loading).fit().centerCrop().into(thumb);
      ((TextView)productDetail.findViewById(R.id.product_name)).setText(product.getProductName());
      ((TextView)productDetail.findViewById(R.id.unit_prefix)).setText(product.getCurrency());
      TextView unit_price = (TextView)productDetail.findViewById(R.id.unit_price);
      // The unit price shown follows the product's price source. A source that is neither selling
      // nor marked leaves the field as laid out.
      if(product.getPriceSource()== ProductData.Product.SELLING_PRICE_SOURCE)
      {
         unit_price.setText(AppUtils.formatAmount(BigDecimal.valueOf(product.getSellingPrice())));
      }else if (product.getPriceSource() == ProductData.Product.MARKED_PRICE_SOURCE)
         unit_price.setText(AppUtils.formatAmount(BigDecimal.valueOf(product.getMarkedPrice())));
   }

   /**
    * Wires the minus and plus buttons around the quantity text, which starts at 1. Each press
    * recomputes the subtotal as quantity times the unit price of the product's price source. It
    * drops the delivery charge to zero once the subtotal reaches the free-shipping threshold, then
    * shows subtotal plus fee as the total.
    */
   private void setupQuantityControls() {
      RelativeLayout modifyUnit = (RelativeLayout)findViewById(R.id.payment_product_unit_modify);
      quantityText = ((TextView)modifyUnit.findViewById(R.id.product_quantity));
      quantityText.setText("1");
      ((ImageView)modifyUnit.findViewById(R.id.minus_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(final View pView) {
            // Reads the quantity back from the text view, because no separate counter is kept.
            int quantity = Integer.parseInt(quantityText.getText().toString());
            BigDecimal unitPrice ;
            BigDecimal subTotal = null;
            // Minus does nothing at quantity 1, so the quantity never drops below 1.
            if(quantity>1)
            {
               quantity-=1;
               quantityText.setText(String.valueOf(quantity));
               if(product.getPriceSource()== product.SELLING_PRICE_SOURCE)
               {
                  unitPrice = BigDecimalCalculator.calculate(Double.valueOf(quantity),"x",product.getSellingPrice());
                  subTotal = unitPrice;
               }else if (product.getPriceSource()== product.MARKED_PRICE_SOURCE){
                  unitPrice = BigDecimalCalculator.calculate(Double.valueOf(quantity),"x",product.getMarkedPrice());
                  subTotal = unitPrice;
               }
               AppUtils.trackEvent("subTotal", String.valueOf(subTotal));
               subTotalPrice.setText(String.valueOf(subTotal));
               // Example: with a free-above value of 100, a subtotal of 100 or more sets the fee
               // to zero, while 99.99 keeps the full delivery charge.
               BigDecimal transportFee = BigDecimal.valueOf(product.getDeliveryCharge());
               // shipping is free once the subtotal reaches the threshold
               if(subTotal.compareTo(BigDecimal.valueOf(product.getDeliveryFreeAbove()))>=0){
                  transportFee = BigDecimal.ZERO;
               }
               transportPrice.setText(AppUtils.formatAmount(transportFee));
               totalPrice.setText(AppUtils.formatAmount(BigDecimalCalculator.calculate(subTotal, "+", transportFee)));
            }
         }
      });
      ((ImageView)modifyUnit.findViewById(R.id.add_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(final View pView) {
               // Plus has no upper limit here; each press adds one to the parsed text.
               int quantity = Integer.parseInt(quantityText.getText().toString());
               quantity+=1;
               quantityText.setText(String.valueOf(quantity));
               BigDecimal subTotal = null;
               BigDecimal unitPrice;
               if(product.getPriceSource()== product.SELLING_PRICE_SOURCE)
               {
                  unitPrice = BigDecimalCalculator.calculate(Double.valueOf(quantity),"x",product.getSellingPrice());
                  subTotal = unitPrice;
               }else if (product.getPriceSource()== product.MARKED_PRICE_SOURCE){
                  unitPrice = BigDecimalCalculator.calculate(Double.valueOf(quantity),"x",product.getMarkedPrice());
                  subTotal = unitPrice;
               }
               subTotalPrice.setText(String.valueOf(subTotal));
               BigDecimal transportFee = BigDecimal.valueOf(product.getDeliveryCharge());
               // Same threshold rule as the minus button. compareTo ignores scale, so 100.00
               // against 100 counts as reached.
               if(subTotal.compareTo(BigDecimal.valueOf(product.getDeliveryFreeAbove()))>=0){
                  transportFee = BigDecimal.ZERO;
               }
               transportPrice.setText(AppUtils.formatAmount(transportFee));
               totalPrice.setText(AppUtils.formatAmount(BigDecimalCalculator.calculate(subTotal, "+", transportFee)));
         }
      });
   }

   /**
    * Builds the payer section: the payment method row, the credit card row when the first method
    * needs a card, and the contact row with its preview. The contact form fragment is created on
    * every path, so personalInfoForm is non-null after this runs. For a member, the preview shows
    * the stored name and email. If the product also asks for no phone, the contact step is marked
    * complete and the method returns before any contact click listener is attached.
    */
   private void setupPayerInfo(){
      payerInfoLayout  = (LinearLayout)findViewById(R.id.payer_info);
      LinearLayout selectPaymentField = (LinearLayout) payerInfoLayout.findViewById(R.id.payment_method_field);//select payment method
     paymentMethodIcon = (ImageView) payerInfoLayout.findViewById(R.id.payment_method);//select payment method
      ((TextView)payerInfoLayout.findViewById(R.id.payment_method_text)).setText((labels.getValue(AppUtils.getLanguage(prefs),"@payment_method")));

       ThrottledClickListener selectPaymentclick;
      // With one method, the row is marked done at once and its click does nothing. With several,
      // a click only records the method count as an event.
      if(this.paymentMethod.hasSingleMethod()){
         this.setPaymentMethodChecked();
           selectPaymentclick = new ThrottledClickListener(){
               @Override
               public void onThrottledClick(View view) {
                   //just for indication icon while single method.
               }
           } ;
      } else {
         this.setPaymentMethodUnchecked();
         selectPaymentclick = new ThrottledClickListener(){
               @Override
               public void onThrottledClick(View view) {
                    AppUtils.trackEvent("Number of Payment Method", paymentMethod.getMethodCount()+"");
               }
           } ;

      }
       selectPaymentField.setOnClickListener(selectPaymentclick);
      //setup credit card frame
      RelativeLayout creditCardLayout =  (RelativeLayout)payerInfoLayout.findViewById(R.id.payer_credit_card_field);
      // creditCardDialog is created only here, so the pay button's card check applies only to
      // methods that need a card.
      if(this.paymentMethod.requiresCreditCard()){
         creditCardLayout.setVisibility(View.VISIBLE);
         this.creditCardDialog = new CreditCardDialog();
         creditCardIcon= (ImageView)payerInfoLayout.findViewById(R.id.payer_credit_card);
         creditCardIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
               // The tag lookup and the isAdded check stop a second tap from showing the dialog
               // twice.
               if(getSupportFragmentManager().findFragmentByTag("credit_dialog") == null && creditCardDialog.isAdded() == false)
               {
                  creditCardDialog.show(getSupportFragmentManager(),"credit_dialog");
               }
            }
         });

      }else{
         creditCardLayout.setVisibility(View.GONE);
      }
      LinearLayout infoLayout =  (LinearLayout)payerInfoLayout.findViewById(R.id.payer_personal_field);
      infoLayout.setVisibility(View.VISIBLE);
      this.personalInfoForm =  PaymentInfoFragment.newInstance(product,labels);
      ((TextView)payerInfoLayout.findViewById(R.id.Payer_detail_text)).setText(labels.getValue(AppUtils.getLanguage(prefs),"@payment_contact"));
      personalInfoIcon = (ImageView)payerInfoLayout.findViewById(R.id.payer_personal_info);
      LinearLayout layout = (LinearLayout)payerInfoLayout.findViewById(R.id.pesonal_preview);
      nameText = (TextView)layout.findViewById(R.id.personal_name_field);
      phoneText = (TextView)layout.findViewById(R.id.personal_num_field);
      addressText = (TextView)layout.findViewById(R.id.personal_address_field);
      emailText = (TextView)layout.findViewById(R.id.personal_email_field);
      ThrottledClickListener clickListener ;

      // Logged-in member branch. The same non-null Member_id test is used in buildOrderJson,
      // createOrder and showMemberPreview.
      if(prefs.getString("Member_id",null)!= null)
      {
         layout.setVisibility(View.VISIBLE);
         nameText.setVisibility(View.VISIBLE);
         phoneText.setVisibility(View.GONE);
         addressText.setVisibility(View.GONE);
         emailText.setVisibility(View.VISIBLE);
         emailText.setText(prefs.getString("Member_Email", ""));

         if(prefs.getString("Member_id",null)!= null)
            nameText.setText(prefs.getString("Member_Name", ""));

         // With no phone to collect, the member's stored details are enough, so the form is preset
         // as valid.
         if(product.getInputPhone()==false)
         {
            this.personalInfoForm.setValid(true);
            personalInfoIcon.setImageResource(R.drawable.checked_icon);
            personalInfoChecked = true;
            // Returning here leaves the contact row without a click listener, so the form cannot
            // be opened for this member.
            return;
         }else
         {
            // The member still has to enter a phone, so the form starts invalid and the row opens
            // it.
            this.personalInfoForm.setValid(false);
            personalInfoIcon.setImageResource(R.drawable.add);
            personalInfoChecked = false;
            clickListener = new ThrottledClickListener() {
               @Override
               public void onThrottledClick(View view) {
                  // After the first open, the frame exists but onBackPressed may have hidden it.
                  // In that case it is only made visible again, and the fragment already inside it
                  // stays.
                  View content_frame2 =  (View)findViewById(R.id.content_frame2);
                  toolbarTitle.setText((labels.getValue(AppUtils.getLanguage(prefs),"@payment_contact")));
                  if(content_frame2 != null)
                  {
                     content_frame2.setVisibility(View.VISIBLE);
                  }else{
                     PaymentActivity.this.showFrame2(personalInfoForm);
                  }
               }
            } ;
         }
      }else{
         // Guests always reach the form, whose fields depend on which inputs the product asks for.
         clickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
               View content_frame2 =  (View)findViewById(R.id.content_frame2);
               toolbarTitle.setText((labels.getValue(AppUtils.getLanguage(prefs),"@payment_contact")));
               if(content_frame2 != null)
               {
                  content_frame2.setVisibility(View.VISIBLE);
               }else{
                  PaymentActivity.this.showFrame2(personalInfoForm);
               }
            }
         } ;
      }
      infoLayout.setOnClickListener(clickListener);
   }
   /**
    * Sets the subtotal and shipping rows for quantity 1. The subtotal is the unit price of the
    * product's price source, and the shipping row is shown only when the product offers delivery.
    * The fee starts at the full delivery charge; the free-above rule is applied only by the
    * quantity buttons.
    */
   private void setupSubTotal(){
      LinearLayout subTotal = (LinearLayout)findViewById(R.id.payment);
      ((TextView)subTotal.findViewById(R.id.subTotal)).setText(labels.getValue(AppUtils.getLanguage(prefs),"@payment_subtotal"));
      subTotalPrice = ((TextView)subTotal.findViewById(R.id.subTotal_price));

      if(product.getPriceSource()== ProductData.Product.SELLING_PRICE_SOURCE)
      {
         subTotalPrice.setText(AppUtils.formatAmount(BigDecimal.valueOf(product.getSellingPrice())));
      }else if(product.getPriceSource()== ProductData.Product.MARKED_PRICE_SOURCE)
         subTotalPrice.setText(AppUtils.formatAmount(BigDecimal.valueOf(product.getMarkedPrice())));
      RelativeLayout feeLayout = (RelativeLayout)subTotal.findViewById(R.id.transport_layout);
      feeLayout.setVisibility(product.getDelivery()?View.VISIBLE:View.GONE);
      ((TextView)subTotal.findViewById(R.id.transport)).setText(labels.getValue(AppUtils.getLanguage(prefs),"@payment_transport_fee"));
      transportPrice = ((TextView)subTotal.findViewById(R.id.transport_price));
      transportPrice.setText(AppUtils.formatAmount(BigDecimal.valueOf(product.getDeliveryCharge())));
      ((TextView)subTotal.findViewById(R.id.subTotal_currency)).setText(String.valueOf(product.getCurrency()));
      ((TextView)subTotal.findViewById(R.id.transport_currency)).setText(String.valueOf(product.getCurrency()));


   }

   /**
    * Sets the content view, so it must run first in onCreate: every other setup step finds its
    * views in this layout. It also themes the toolbar title and background, picks the back arrow
    * drawable, and from API 21 darkens the header colour for the status bar.
    */
   private void setupToolbar() {
      setContentView(R.layout.payment);
      Toolbar toolBar = (Toolbar)findViewById(R.id.toolbar);
      this.toolbarTitle = ((TextView)toolBar.findViewById(R.id.toolbar_title));
      this.setSupportActionBar(toolBar);
      toolbarTitle.setText(product.getProductName());
      toolbarTitle.setTextColor(this.theme.getColor("Header_Font"));
      toolbarTitle.setTypeface(App.appTypeface);
      toolBar.setBackgroundColor(this.theme.getColor("Header"));
      ActionBar actionBar = this.getSupportActionBar();
      int res;
      String appId = AppUtils.getAppId(this);
      // Maps the running app id to a code. Only code 0 changes anything, selecting a different
      // back arrow drawable; every other id uses the default arrow.
      switch (appId) {
         case "com.zenbetix.demo.appbuilder":
            res = 1;
            break;
         case "com.zenbetix.appbuilder.manager":
            res = 2;
            break;
         case "com.appone.mobilebuilder.manager":
            res = 3;
            break;
         case "com.zenbetix.sports.reformabit":
            res = 0;
            break;
         default:
            res = -1;
      }

      if(res == 0) {
         actionBar.setHomeAsUpIndicator(AppUtils.resourceToScaledDrawable(this.getResources(), R.drawable.stat_back, 0.6F, 0.6F));
      } else {
         actionBar.setHomeAsUpIndicator(AppUtils.resourceToScaledDrawable(this.getResources(), R.drawable.left, 0.6F, 0.6F));
      }
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(false);
      // setStatusBarColor needs API 21, hence the version check.
      if (Build.VERSION.SDK_INT >= 21) {
         int color = Color.parseColor(this.theme.getColorHex("Header"));
         color = AppUtils.darkenColor(color);
         getWindow().setStatusBarColor(color);
      }


   }
   /**
    * Marks the contact step incomplete, with the add icon tinted red. The bitmap is decoded from
    * the given activity's resources.
    */
   public void setPersonalInfoIcon(Activity activity2){
      Bitmap brightCircle = AppUtils.tintBitmap(BitmapFactory.decodeResource(activity2.getResources(), R.drawable.add), Color.RED);
      personalInfoIcon.setImageBitmap(brightCircle);
      personalInfoChecked = false;
   }

   public void onCreditCardChanged(CreditCardForm form, String expMonth, String expYear, String cvc) {
      if (expMonth.length() == 1) {
         int m = Integer.parseInt(expMonth);
         if (m > 0 && m < 10) {
            String month = "0" + m;
         }
      }
   }

   /**
    * This setter and the three below let the contact form push its entered values into the preview
    * rows. showPersonalPreview decides which of those rows are visible.
    */
   public void setNameText(String name){
      nameText.setText(name);
   }
   /**
    * Both address lines are joined with a newline into the one preview field.
    */
   public void setAddressText(String address1, String address2){
      addressText.setText(address1+"\n"+address2);
   }
   public void setPhoneText(String phoneNumber){
      phoneText.setText(phoneNumber);
   }
   public void setEmailText(String email){
      emailText.setText(email);
   }
   /**
    * Called when the contact step is complete. Together with methodChecked, this enables the
    * scroll to the bottom in onBackPressed.
    */
   public void setPersonalInfoChecked(){
      this.personalInfoIcon.setImageResource(R.drawable.checked_icon);
      personalInfoChecked = true;
   }
   // the form is incomplete: show only what is known without it (the member preview, or nothing)
   public void updatePersonalPreview(){
      showMemberPreview();
   }

   /**
    * Back closes overlays before leaving. The web payment frame is removed from the window
    * outright, and the contact frame is validated and hidden. Only when neither is showing does
    * the activity go back normally.
    */
   @Override
   public void onBackPressed() {
      View frameContainer3 = (View)findViewById(R.id.content_frame3);
      // Removing content_frame3 means the next showFrame3 call inflates the overlay anew.
      if(frameContainer3!=null){
         ((ViewGroup)frameContainer3.getParent()).removeView(frameContainer3);
      }else {
         View frameContainer2 = (View) findViewById(R.id.content_frame2);
         if (frameContainer2 != null && frameContainer2.getVisibility() != View.GONE) {
            // validateAndSubmit runs before the check flags are read below, so any flag it changes
            // is already seen.
            if (this.personalInfoForm.isAdded()) {
               this.personalInfoForm.validateAndSubmit();
               toolbarTitle.setText(this.product.getProductName());
               frameContainer2.setVisibility(View.GONE);
               if (personalInfoChecked && methodChecked){
                  // The scroll waits 500 milliseconds and is then posted to the scroll view's
                  // queue, so it runs after the contact frame has been hidden.
                  new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        scrollView.post(new Runnable() {
                           @Override
                           public void run() {
                              scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                           }
                        });
                     }
                  },500);
               }
            }

         } else {
            super.onBackPressed();
         }
      }
   }
   /**
    * Reads the extras and runs the setup steps in order. setupToolbar comes first because it sets
    * the layout. prefs and paymentMethod are ready before the payer section is built. The quantity
    * listeners use the subtotal, transport and total views only when clicked, after all of them
    * exist. Then the terms link, the initial total and the pay button are wired.
    */
   @Override
   public void onCreate(Bundle savedInstanceState){
      super.onCreate(savedInstanceState);
      this.context = this;
      this.activity =this;
      Bundle buddle= this.getIntent().getExtras();
      // getExtras returns null when the intent has no extras, and this line then throws, so the
      // screen must be started with a product extra.
      this.product =buddle.getParcelable("product");
      this.theme = buddle.getParcelable("ThemeObject");
      this.labels = buddle.getParcelable("LabelObject");
      this.appId =  buddle.getString("appId");
      this.apiUrl = buddle.getString("apiUrl");
      // The first payment method decides whether a card is needed and which method name is sent
      // with the order.
      this.paymentMethod = new PaymentMethod(this.product.getPaymentMethods());
      AppUtils.trackEvent("current_product_item",this.product.getProductId()+"   "+this.product.getProductName());
      this.prefs=this.getActivity().getSharedPreferences(this.getActivity().getString(R.string.KEY),0);
      // Both are reset here and refilled by setupPayerInfo below, which creates the form on every
      // path and the dialog only for card methods.
      this.creditCardDialog = null;
      this.personalInfoForm =null;
      setupToolbar();
      setupProductView();
      setupQuantityControls();
      setupPayerInfo();
      setupSubTotal();
      //set terms and agreement
      scrollView = (ScrollView)findViewById(R.id.scrollView1);
      TextView tnc = (TextView) findViewById(R.id.terms);
      tnc.setClickable(true);
      tnc.setText(labels.getValue(AppUtils.getLanguage(prefs),"@payment_t_and_c"));
      tnc.setOnClickListener(new ThrottledClickListener() {
         @Override
         public void onThrottledClick(View view) {
            AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(PaymentActivity.this.getActivity());
            builder.setTitle(labels.getValue(AppUtils.getLanguage(prefs),"@payment_t_and_c"));
            builder.setMessage(product.getTermsAndConditions());
            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
               }
            });
            builder.show();
         }
      });
      //setup final subTotalPrice
      LinearLayout subTotalPriceLayout = (LinearLayout)findViewById(R.id.subTotalLayout);
      ((TextView)subTotalPriceLayout.findViewById(R.id.total_amount)).setText(labels.getValue(AppUtils.getLanguage(prefs),"@payment_total"));
      ((TextView)subTotalPriceLayout.findViewById(R.id.total_amount_currency)).setText(product.getCurrency());
      totalPrice= (TextView) subTotalPriceLayout.findViewById(R.id.total_amount_price);
      // The initial total, for quantity 1, is the unit price plus the full delivery charge.
      if(product.getPriceSource()== ProductData.Product.SELLING_PRICE_SOURCE)
         totalPrice.setText(AppUtils.formatAmount(BigDecimalCalculator.calculate(product.getSellingPrice(),"+",product.getDeliveryCharge())));
      else if(product.getPriceSource()== ProductData.Product.MARKED_PRICE_SOURCE)
            totalPrice.setText(AppUtils.formatAmount(BigDecimalCalculator.calculate(product.getMarkedPrice(),"+",product.getDeliveryCharge())));

      //set shadow separator between total price and submit button
      findViewById(R.id.buttonShadow).setBackgroundColor(Color.parseColor("#f2f2f2"));
      //prepare to submit
      FButton submitButton = (FButton)findViewById(R.id.submitButton);
      submitButton.setText(labels.getValue(AppUtils.getLanguage(prefs),"@payment_btn_pay"));
      submitButton.setTypeface(App.appTypeface);
      submitButton.setTextColor(this.theme.getColor("Button_Pri_Font"));
      submitButton.setButtonColor(this.theme.getColor("Button_Pri"));
      submitButton.setShadowColor(this.theme.getColor("Button_Sdw"));
      submitButton.setShadowEnabled(true);
      submitButton.setShadowHeight(2);
      submitButton.setCornerRadius(12);
      // Pay runs only while online. It submits only when the card (for a card method) and the
      // contact form are both valid. Each failed check shows its own warning, so both warnings can
      // appear on one press.
      submitButton.setOnClickListener(new ThrottledClickListener() {
         private void startOrder() {

            // A new task is made on every submit, because an AsyncTask instance can execute only
            // once.
            orderTask = new CreateOrderTask();
            orderTask.execute();
         }

         private void submit()
         {
            this.startOrder();
         }
         @Override
         public void onThrottledClick(View view) {

            if(AppUtils.isOnline(getActivity()))//user has internet connection
            {
               Boolean isCardValid = false;
               Boolean isPersonalInfoValid = false;
               // A null dialog means the method needs no card, so the card check passes.
               if(creditCardDialog != null)
               {
                  if(creditCardDialog.isCardValid())
                  {
                     isCardValid = true;
                  }else{
                     new  LoadingDialog2(activity, 3).setTitleText(labels.getValue(AppUtils.getLanguage(prefs),"@payment_warning_creditInfo")).show();
                     isCardValid = false;
                  }
               }else{
                  isCardValid = true;
               }
               // isPersonalInfoValid starts false, so submission depends on the form existing and
               // reporting valid.
               if(personalInfoForm != null){
                  if(personalInfoForm.getValid() )
                  {
                     isPersonalInfoValid = true;
                  }else{
                     isPersonalInfoValid = false;
                     new  LoadingDialog2(activity, 3).setTitleText(labels.getValue(AppUtils.getLanguage(prefs),"@payment_warning_personalInfo")).show();
                  }
               }
               if(isCardValid && isPersonalInfoValid)
               {
                  this.submit();
               }
            }
            else {
               new  LoadingDialog2(activity, 3).setTitleText(labels.getValue(AppUtils.getLanguage(prefs),"@payment_warning_network")).show();
            }
         }
      });

   }

   /**
    * Hides the keyboard before handling any menu item. The home arrow goes through onBackPressed,
    * so it closes overlays the same way the back key does.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      View v = this.getCurrentFocus();
      if (v != null)
         ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
               .hideSoftInputFromWindow(v.getWindowToken(), 0);
      if (item.getItemId() == android.R.id.home)
         this.onBackPressed();
      else
         return super.onOptionsItemSelected(item);
      return true;
   }
   /**
    * Cancels a running order task when the screen is paused and drops the reference. A later pay
    * press starts a new task.
    */
   @Override
   public void onPause() {
      super.onPause();
      if(orderTask!=null){
         orderTask.cancel(true);
         orderTask = null;
      }
   }

   /**
    * The card dialog calls this and setCreditCardUnchecked to flip the card row icon. No flag is
    * kept for the card. creditCardIcon is assigned only when a card method set up the card row.
    */
   public void setCreditCardChecked(){
      creditCardIcon.setImageResource(R.drawable.checked_icon);
   }

   public void setCreditCardUnchecked(){
      creditCardIcon.setImageResource(R.drawable.add);
   }

   /**
    * Shows the preview with one row for each field the product asks for. The email row's
    * visibility is left as it was.
    */
   public void showPersonalPreview(){
      ((LinearLayout)payerInfoLayout.findViewById(R.id.pesonal_preview)).setVisibility(View.VISIBLE);
      if(product.getInputName()){
         nameText.setVisibility(View.VISIBLE);
      }else{
         nameText.setVisibility(View.GONE);
      }
      if(product.getInputPhone()){
         phoneText.setVisibility(View.VISIBLE);
      }else{
         phoneText.setVisibility(View.GONE);
      }
      if(product.getInputAddress()){
         addressText.setVisibility(View.VISIBLE);
      }else{
         addressText.setVisibility(View.GONE);
      }
   }

   /**
    * For a member, only the email row stays visible. For a guest, the whole preview is hidden.
    */
   public void showMemberPreview(){
      LinearLayout layout = (LinearLayout)payerInfoLayout.findViewById(R.id.pesonal_preview);
      if(prefs.getString("Member_id",null)!= null){
         layout.setVisibility(View.VISIBLE);
         nameText.setVisibility(View.GONE);
         phoneText.setVisibility(View.GONE);
         addressText.setVisibility(View.GONE);
         emailText.setVisibility(View.VISIBLE);
      }else{
         layout.setVisibility(View.GONE);
      }
   }

   /**
    * Wraps the product's list of payment method names. Only the first entry sets methodName and
    * the card requirement, while the list size drives the single-method check. An empty list makes
    * the constructor throw on get(0).
    */
   class PaymentMethod{

      ArrayList<String> methods;
      public boolean creditCard = false;
      String methodName;
      public PaymentMethod(ArrayList<String> methods){
         this.methods = methods;
         // Example: for [paypal, card], methodName is paypal, no card is required and
         // hasSingleMethod is false.
         this.methodName = methods.get(0);
         // every method other than paypal needs the credit card field
         switch (methods.get(0)) {
            case "paypal":
               this.creditCard = false;
               break;
            default:
               this.creditCard = true;
         }

      }
      public boolean requiresCreditCard(){
         return this.creditCard;
      }

      public boolean hasSingleMethod(){
         return this.methods.size() == 1;
      }

      public int getMethodCount(){
         return this.methods.size();
      }

      public String getMethodName(){
         return this.methodName;
      }
   }
   /**
    * Creates the order off the UI thread, then opens the returned checkout page. onPreExecute
    * shows a loading dialog and clears the ids, the URL and the success flag. doInBackground calls
    * createOrder, and onPostExecute hands the Boolean result to handleResult. The response
    * handlers write customerId, orderId, paypalUrl and success into shared fields that
    * handleResult later reads.
    */
   class CreateOrderTask extends AsyncTask {
      String customerId;
      String orderId;
      String orderUrl;
      String paypalUrl;
      String link;
      //other variables
      Boolean success;
      LoadingDialog2 progressDialog;

      /**
       * The data object of the createOrder response. It is a field so the UI-thread runnable can
       * read its error array.
       */
      JSONObject data;


      /**
       * Requests a checkout URL for orderId, with a 60 second timeout. A true status stores the
       * url field in paypalUrl. A missing status, unparsable JSON or an HTTP failure sets success
       * false.
       */
      private void setExpressCheckOut(){
         // Fills the two placeholders. Example: with appId A1 and orderId 42, the query ends in
         // action=setExpressCheckout&appId=A1&orderId=42.
         this.link = (apiUrl+"?action=setExpressCheckout&appId=:app_id&orderId=:orderId").replace(":app_id",appId).replace(":orderId",orderId);
         AppUtils.trackEvent("link",this.link);
         HttpClient client  = new HttpClient();
         client.setTimeout(60000);
         client.get(this.link, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
               final String str = new String(responseBody);
               AppUtils.trackEvent("str",str);
               try {
                  final JSONObject obj2 = new JSONObject(str);
                  if (!obj2.isNull("status")) {
                     success = obj2.getBoolean("status");
                     if (success) {
                        paypalUrl = obj2.getString("url");
                     }
                  } else {
                     success = false;
                  }
               }catch (JSONException e) {
                  e.printStackTrace();
                  success = false;
               }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
               success = false;
            }
         });


         AppUtils.trackEvent("endUser_paypal_LINK",this.link);
      }

      /**
       * Posts the cart to the createOrder action with appId, the cartJson string and login fields.
       * Members send loginType FB, plus the current session's user id and token when a session
       * exists; guests send loginType uuid with the Android id. A success response without an
       * error carries customerId and orderId, which lead to setExpressCheckOut. The returned value
       * is the success field as it stands when client.post returns, and false when offline.
       */
      protected Boolean createOrder(Object...params) {
         // create order
         if(AppUtils.isOnline(getActivity()))
         {
            final JSONObject main = buildOrderJson();
            RequestParams cartParams = new RequestParams();
            cartParams.put("appId", appId);
            cartParams.put("cartJson",main.toString());
            if(prefs.getString("Member_id",null)!= null)
            {
               cartParams.put("loginType","FB");
               if(LoginSession.getCurrent()!=null){
                  cartParams.put("loginId",LoginSession.getCurrent().getUserId());
                  cartParams.put("accessToken",LoginSession.getCurrent().getToken());
               }
            } else {
               cartParams.put("loginType","uuid");
               cartParams.put("uuid",AppUtils.getAndroidId(getActivity()));
            }
            AppUtils.trackEvent("URLEncoder.encode(main.toString())!!!!!!",main.toString());
            orderUrl = apiUrl+"?action=createOrder";
            AppUtils.trackEvent("link!!!!!!",orderUrl);
            HttpClient client = new HttpClient();
            client.post(orderUrl, cartParams,new ResponseHandler(){


               @Override
               public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                  final String str = new String(responseBody);
                  AppUtils.trackEvent("str",str);
                  try {
                     final JSONObject obj = new JSONObject(str);
                     AppUtils.trackEvent("obj",obj.toString());
                     if (!obj.isNull("status")) {
                        success = obj.getBoolean("status");
                        if (success) {
                           data = obj.getJSONObject("data");
                           // An error entry in data has its first message shown as a toast on the
                           // UI thread, and the order is marked failed.
                           if (!data.isNull("error")
                                 && data.getJSONObject("error") != null) {
                              runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                    try {
                                       Toast.makeText(
                                             getActivity(),
                                             data.getJSONArray("error").getString(0),
                                             Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                       e.printStackTrace();
                                       success = false;
                                    }
                                 }
                              });
                              success = false;
                           }
                           else {
                              customerId = data.getString("customerId");
                              orderId = data.getString("orderId");
                              AppUtils.trackEvent("orderId",orderId);
                              // setExpressCheckout
                              if (customerId != null && orderId != null) {
                                 setExpressCheckOut();
                              } else {
                                 success = false;
                              }
                           }
                        } else {
                           success =false;
                        }
                     } else {
                        success = false;
                     }
                  } catch (JSONException e) {
                     e.printStackTrace();
                     success =false;
                  }
               }


               @Override
               public void onFailure(
                     final int statusCode,
                     final Header[] headers,
                     final byte[] responseBody,  Throwable e) {
                  success = false;
               }
            });
            return success;
         }else
         {
            return false;
         }

      }
      /**
       * Runs on the UI thread through onPostExecute and first closes the loading dialog. Only when
       * success is true and a checkout URL arrived does it go on. Then, while online with both ids
       * present, it shows the URL in a WebPaymentFragment inside the content_frame3 overlay;
       * otherwise it shows an error. A false result only closes the dialog.
       */
      protected void handleResult(Boolean success) {
         super.onPostExecute(success);
         if(getActivity()!=null )
         {
            if(this.progressDialog.isShowing())
            {
               progressDialog.cancel();
            }
            if(success && paypalUrl!=null) {
               if(AppUtils.isOnline(getActivity()))
               {
                  if(customerId!=null && orderId!=null){
                     AppUtils.trackEvent("endUser_paypal_LINK", (apiUrl+"?action=setExpressCheckout&appId=:app_id&orderId=:orderId").replace(":order_id",orderId));
                     WebPaymentFragment fragment = WebPaymentFragment.newInstance(paypalUrl);
                     showFrame3(fragment);
                  }else{
                     new  LoadingDialog2(activity, 1)
                           .setTitleText("Oops...")
                           .setContentText("Something went wrong! Please try again.")
                           .show();
                  }
               }else {
                  // Offline, the existing loading dialog is switched to an alert with a network
                  // message instead of a new dialog being opened.
                  progressDialog.changeAlertType(1);
                  progressDialog.setTitleText("Oops...!").setContentText("Please check your network.").setConfirmText("OK");
               }
            }
         }
      }

      /**
       * Runs on a background thread. The Object params are passed through to createOrder.
       */
      @Override
      protected Object doInBackground(Object[] params) {
         return createOrder(params);
      }

      @Override
      protected void onPostExecute(Object obj) {
         Boolean result = (Boolean) obj;
         this.handleResult(result);

      }

      /**
       * Runs on the UI thread before the background work. Resetting the fields here stops
       * handleResult from reading values left by an earlier run.
       */
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         progressDialog = new LoadingDialog2(activity,5).setTitleText("Loading");
         String appId = AppUtils.getAppId(getActivity());
         // One specific app id gets its own progress bar colour.
         if (appId.equals("com.zenbetix.sports.reformabit")) {
            progressDialog.getProgressHelper().setBarColor(ColorUtils.getColor(activity, R.color.text_reformabit)  );
         }
         progressDialog.show();
         customerId =null;
         orderId =null;
         paypalUrl =null;
         success = false;
      }
   }

}
