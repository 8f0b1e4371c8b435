/*
 * Turns a JSON product response into a list of Product entries, picking each localized text by the
 * given language key, and lets callers narrow that list by category id. The constructor reads the
 * top-level status and terms, then walks the "data" array, building one Product per element and
 * appending it to itself in array order. Product is a Parcelable value holder whose parcel
 * constructor reads fields in exactly the order writeToParcel writes them. filterByCategoryId
 * reads the categoryIds that the constructor fills from each product's localized category list.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because the class is itself an ArrayList, the parsed products are reached through the usual list
 * methods such as get and size.
 */
public class ProductData extends ArrayList<ProductData.Product> {
    /**
     * Set to the length of the data array before the loop and used as its bound, so it equals
     * size() after a construction that completes.
     */
    private int count = 0;
    private Boolean status;
    /**
     * Localized terms taken from the top-level termsAndConditions object for the constructor's
     * language. It is null when absent, and every product gets it.
     */
    private String termsAndConditions;

    private int getCount() {
        return count;
    }


    // Id "0" returns the full list, any other id only the products in that category
    public ArrayList<ProductData.Product> filterByCategoryId(String id) {
        // id must be non-null, since equals is called on it. For "0" the list itself is returned,
        // not a copy, so changes to the result change this list.
        if (id.equals("0")) {

            // Each branch reports which kind of result it returns through AppUtils.trackEvent
            // before returning it.
            AppUtils.trackEvent("ProductFullList", "return ProductFullList");
            return this;
        } else {
            AppUtils.trackEvent("Temp", "return Temp");
            ArrayList<Product> filteredList = new ArrayList<Product>();
            for (int i = 0; i < this.size(); i++) {
                // Products with null category ids are skipped. A match needs exact, case-sensitive
                // equality with one of the ids. Example: ids {"3","7"} match id "7" but not "07".
                if (this.get(i).getCategoryIds() != null && Arrays.asList(this.get(i).getCategoryIds()).contains(id)) {
                    filteredList.add(this.get(i));
                }
            }
            // A new list in the original order, empty when no product matches.
            return filteredList;
        }
    }


    /**
     * Plain holder for one product's fields. Fields stay null unless set, except the two delivery
     * amounts, which start at 0.0, and priceSource, which starts at NO_PRICE_SOURCE.
     */
    public static class Product implements Parcelable {
        //start of nested class

        Double deliveryCharge = 0.0;
        Double deliveryFreeAbove = 0.0;
        /**
         * Records which price setter ran last. setMarkedPrice makes it MARKED_PRICE_SOURCE,
         * setSellingPrice makes it SELLING_PRICE_SOURCE, and it stays NO_PRICE_SOURCE if neither
         * ran.
         */
        int priceSource = NO_PRICE_SOURCE;

        String[] categoryNames = null;
        /**
         * Parallel arrays filled by the ProductData constructor. Index j of each comes from the
         * j-th category object, and an entry stays null when that object lacks a name or id.
         */
        String[] categoryIds = null;


        /**
         * Possible values of priceSource: 0 for none, 1 for selling, 2 for marked.
         */
        public static int NO_PRICE_SOURCE = 0;
        public static int SELLING_PRICE_SOURCE = 1;
        public static int MARKED_PRICE_SOURCE = 2;
        String productId;
        Double markedPrice;
        Double sellingPrice;
        String currency;
        String content;
        String termsAndConditions;
        String buttonName;


        public String getProductName() {
            return productName;
        }

        public void setDelivery(Boolean delivery) {
            this.delivery = delivery;
        }

        /**
         * Also overwrites priceSource, so the final source depends on whether this or
         * setSellingPrice was called last.
         */
        public void setMarkedPrice(Double markedPrice) {
            this.markedPrice = markedPrice;
            this.priceSource = MARKED_PRICE_SOURCE;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setImages(ArrayList<String> images) {
            this.images = images;
        }

        public void setInputName(boolean inputName) {
            this.inputName = inputName;
        }

        public void setCategoryNames(String[] categoryNames) {
            this.categoryNames = categoryNames;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        public void setSellingPrice(Double sellingPrice) {
            this.sellingPrice = sellingPrice;
            this.priceSource = SELLING_PRICE_SOURCE;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setPaymentMethods(ArrayList<String> paymentMethods) {
            this.paymentMethods = paymentMethods;
        }

        public void setInputPhone(boolean inputPhone) {
            this.inputPhone = inputPhone;
        }

        public void setCategoryIds(String[] categoryIds) {
            this.categoryIds = categoryIds;
        }

        public void setDeliveryCharge(Double deliveryCharge) {
            this.deliveryCharge = deliveryCharge;
        }

        public void setButtonName(String buttonName) {
            this.buttonName = buttonName;
        }

        public void setInputAddress(boolean inputAddress) {
            this.inputAddress = inputAddress;
        }

        public String[] getCategoryIds() {
            return categoryIds;
        }

        public double getMarkedPrice() {
            return markedPrice;
        }



        public void setDeliveryFreeAbove(Double deliveryFreeAbove) {
            this.deliveryFreeAbove = deliveryFreeAbove;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setInputRemark(boolean inputRemark) {
            this.inputRemark = inputRemark;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Double getSellingPrice() {
            return sellingPrice;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getContent() {
            return content;
        }

        public void setTermsAndConditions(String termsAndConditions) {
            this.termsAndConditions = termsAndConditions;
        }

        public String getButtonName() {
            return buttonName;
        }

        public String getProductId() {
            return productId;
        }

        public Boolean getInputName() {
            return inputName;
        }

        public Boolean getInputAddress() {
            return inputAddress;
        }

        public Boolean getInputPhone() {
            return inputPhone;
        }

        public Double getDeliveryCharge() {
            return deliveryCharge;
        }

        public String getCurrency() {
            return currency;
        }

        public ArrayList<String> getPaymentMethods() {
            return paymentMethods;
        }

        public Double getDeliveryFreeAbove() {
            return deliveryFreeAbove;
        }

        public String getTermsAndConditions() {
            return termsAndConditions;
        }

        public int getPriceSource() {
            return priceSource;
        }

        public static Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {

            // This simply calls the Parcel constructor and
            // passes along the unmarshalled `Parcel`, and then returns the new object!
            @Override
            public Product createFromParcel(Parcel in) {
                return new Product(in);
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };

        public Boolean getDelivery() {
            return delivery;
        }

        String productName;
        ArrayList<String> images;
        ArrayList<String> paymentMethods;
        Boolean inputName;
        Boolean inputPhone;
        Boolean inputAddress;
        Boolean delivery;
        Boolean inputRemark;

        public Product() {
        }

        /**
         * Must read values in the same order and with the same types that writeToParcel writes
         * them. Reordering one side without the other shifts every later field. Boxed numbers and
         * booleans go through readValue, so a null written by writeValue comes back as null.
         */
        protected Product(Parcel in) {
            this.markedPrice = (Double) in.readValue(Double.class.getClassLoader());
            this.sellingPrice = (Double) in.readValue(Double.class.getClassLoader());
            this.deliveryCharge = (Double) in.readValue(Double.class.getClassLoader());
            this.deliveryFreeAbove = (Double) in.readValue(Double.class.getClassLoader());
            this.priceSource = in.readInt();
            this.productId = in.readString();
            this.productName = in.readString();

            this.currency = in.readString();
            this.buttonName = in.readString();
            this.content = in.readString();
            this.termsAndConditions = in.readString();
            // Lists and arrays are rebuilt as new instances from the parcel data.
            this.images = in.createStringArrayList();
            paymentMethods = in.createStringArrayList();

            this.delivery = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.inputName = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.inputPhone = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.inputAddress = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.inputRemark = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.categoryNames = in.createStringArray();
            this.categoryIds = in.createStringArray();
        }

        /**
         * Writes every field in the order the parcel constructor reads them. The flags argument is
         * not used.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(markedPrice);
            dest.writeValue(sellingPrice);
            dest.writeValue(deliveryCharge);
            dest.writeValue(deliveryFreeAbove);
            dest.writeInt(priceSource);
            dest.writeString(productId);
            dest.writeString(productName);
            dest.writeString(currency);
            dest.writeString(buttonName);
            dest.writeString(content);
            dest.writeString(termsAndConditions);
            dest.writeStringList(images);
            dest.writeStringList(paymentMethods);
            dest.writeValue(delivery);
            dest.writeValue(inputName);
            dest.writeValue(inputPhone);
            dest.writeValue(inputAddress);
            dest.writeValue(inputRemark);
            dest.writeStringArray(categoryNames);
            dest.writeStringArray(categoryIds);
        }


    }
    //end of nested class

    public ProductData(JSONObject jObjectProductData, String language) throws JSONException {
        // Status and terms are optional, and a missing or null key leaves them null. Terms are an
        // object keyed by language, so a language with no entry also leaves them null.
        if (!jObjectProductData.isNull("status")) {
            this.status = jObjectProductData.getBoolean("status");
        }
        if (!jObjectProductData.isNull("termsAndConditions")) {
            JSONObject termsAndConditionsJObject = jObjectProductData.getJSONObject("termsAndConditions");
            if (!termsAndConditionsJObject.isNull(language)) {
                this.termsAndConditions = termsAndConditionsJObject.getString(language);
            }
        }
        // data is required: a missing key throws JSONException. Its string form is parsed as a
        // JSON array.
        String data = jObjectProductData.getString("data");
        JSONArray jArrayProducts = new JSONArray(data);
        this.count = jArrayProducts.length();
        for (int i = 0; i < this.getCount(); i++) {
            Product product = new Product();
            JSONObject jObjectProduct = jArrayProducts.getJSONObject(i);
            // Each product gets the list-level terms, set before any per-product field.
            product.setTermsAndConditions(this.termsAndConditions);
            if (!jObjectProduct.isNull("productId")) {
                product.setProductId(jObjectProduct.getString("productId"));
            }
            if (!jObjectProduct.isNull("productName")) {
                // Unlike the category block, localized fields such as productName, buttonName and
                // content are not checked for the language key. A product object that lacks that
                // language throws JSONException and ends the whole construction.
                product.setProductName(jObjectProduct.getJSONObject("productName").getString(language));
            }
            if (!jObjectProduct.isNull("currency")) {
                product.setCurrency(jObjectProduct.getString("currency"));
            }
            // markedPrice is applied before sellingPrice. A product with both therefore ends with
            // priceSource SELLING_PRICE_SOURCE, and one with only markedPrice ends with
            // MARKED_PRICE_SOURCE.
            if (!jObjectProduct.isNull("markedPrice")) {
                product.setMarkedPrice(jObjectProduct.getDouble("markedPrice"));
            }
            if (!jObjectProduct.isNull("sellingPrice")) {
                product.setSellingPrice(jObjectProduct.getDouble("sellingPrice"));
            }
            if (!jObjectProduct.isNull("buttonName")) {
                product.setButtonName(jObjectProduct.getJSONObject("buttonName").getString(language));
            }
            // The JSON key is the singular paymentMethod. Each element is read as a string in
            // array order.
            if (!jObjectProduct.isNull("paymentMethod")) {
                JSONArray jPaymentMethod = jObjectProduct.getJSONArray("paymentMethod");
                ArrayList<String> methods = new ArrayList<String>();
                for (int j = 0; j < jPaymentMethod.length(); j++) {
                    methods.add(jPaymentMethod.getString(j));
                }
                product.setPaymentMethods(methods);
            }
            if (!jObjectProduct.isNull("delivery")) {
                product.setDelivery(jObjectProduct.getBoolean("delivery"));
            }
            // A missing or null delivery amount becomes 0.0 rather than null. Example:
            // {"deliveryCharge": 5} gives 5.0, and no key gives 0.0.
            product.setDeliveryCharge(jObjectProduct.isNull("deliveryCharge") ? 0 : jObjectProduct.getDouble("deliveryCharge"));
            product.setDeliveryFreeAbove(jObjectProduct.isNull("deliveryFreeAbove") ? 0 : jObjectProduct.getDouble("deliveryFreeAbove"));
            if (!jObjectProduct.isNull("inputName")) {
                product.setInputName(jObjectProduct.getBoolean("inputName"));
            }
            if (!jObjectProduct.isNull("inputPhone")) {
                product.setInputPhone(jObjectProduct.getBoolean("inputPhone"));
            }
            if (!jObjectProduct.isNull("inputAddress")) {
                product.setInputAddress(jObjectProduct.getBoolean("inputAddress"));
            }
            if (!jObjectProduct.isNull("inputRemark")) {
                product.setInputRemark(jObjectProduct.getBoolean("inputRemark"));
            }
            if (!jObjectProduct.isNull("content")) {
                product.setContent(jObjectProduct.getJSONObject("content").getString(language));
            }
            if (!jObjectProduct.isNull("image")) {
                JSONArray jImages = jObjectProduct.getJSONArray("image");
                ArrayList<String> images = new ArrayList<String>();
                for (int l = 0; l < jImages.length(); l++) {
                    images.add(jImages.getString(l));
                }
                product.setImages(images);
            }
            // Categories are localized arrays of name/id objects. Without an entry for the
            // language, the product keeps null category arrays, so filterByCategoryId never
            // matches it.
            if (!jObjectProduct.isNull("category")) {
                JSONObject jObjectSelectMenuCategory = jObjectProduct.getJSONObject("category");
                if (!jObjectSelectMenuCategory.isNull(language)) {

                    JSONArray jSelectMenuData = jObjectSelectMenuCategory.getJSONArray(language);

                    JSONArray jLanguage = jSelectMenuData;
                    int count = jSelectMenuData.length();
                    // Both arrays are sized to the array length, so index j lines up between names
                    // and ids.
                    String[] category = new String[jSelectMenuData.length()];
                    String[] categoryIds = new String[jSelectMenuData.length()];
                    for (int j = 0; j < count; j++) {

                        JSONObject jCategory = jLanguage.getJSONObject(j);
                        if (!jCategory.isNull("name")) {
                            category[j] = jCategory.getString("name");
                        }
                        if (!jCategory.isNull("id")) {
                            categoryIds[j] = jCategory.getString("id");
                        }
                    }

                    product.setCategoryNames(category);
                    product.setCategoryIds(categoryIds);

                }
            }
            // Products are appended in the order of the data array.
            this.add(product);
        }


    }
}
