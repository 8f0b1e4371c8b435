/*
 * Collects a buyer's personal details for a payment flow hosted by PaymentActivity. onCreateView
 * reads the product and label set from the arguments. It shows the name, phone and address
 * sections only when the product asks for them, and shows the email section only when no member id
 * is stored in the preferences. Labels and hints come from the label set, in the language stored
 * in the preferences. validateAndSubmit checks each shown section, passes accepted values to the
 * host activity and switches the host's preview between its checked and unchecked states; it runs
 * on the email keyboard's Done action and is public for other callers.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import com.dralevan.view.product.LockEditText;
import com.dralevan.view.product.PaymentActivity;

public class PaymentInfoFragment extends TrackedFragment {

    /**
     * Result of the last validateAndSubmit run or setValid call; it stays false until the form has
     * been checked.
     */
    private Boolean valid = false;
    private NestedSettings labelObject;


    private SharedPreferences prefs;
    private LinearLayout infoLayout;
    private ProductData.Product product;
    /**
     * Each edit field stays null unless onCreateView shows its section, so its getter and its
     * validation can only be used when the product enables that section; emailEdit likewise stays
     * null for signed-in members.
     */
    private LockEditText surnameEdit;
    private LockEditText phoneEdit;
    private LockEditText address1Edit;
    private LockEditText address2Edit;
    private LockEditText emailEdit;
    private LockEditText firstNameEdit;



    /**
     * Stores the product and label set under the keys onCreateView reads back, so the framework
     * can recreate the fragment from its arguments alone.
     */
    public static PaymentInfoFragment newInstance(ProductData.Product product, NestedSettings labelObject) {
        PaymentInfoFragment fragment = new PaymentInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("product", product);
        args.putParcelable("LabelObject", labelObject);
        fragment.setArguments(args);
        return fragment;
    }




    private View rootView;

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must have been set through newInstance; both values are read before any
        // section is built because every label and visibility choice depends on them.
        product = getArguments().getParcelable("product");
        labelObject = getArguments().getParcelable("LabelObject");
        // Preferences file named by a string resource; it holds the language, the member id and
        // the member name used below.
        prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY),0);
        rootView = inflater.inflate(R.layout.personal_paymentinfo, container, false);


        infoLayout = (LinearLayout)rootView.findViewById(R.id.personal_linear);
        // When the container itself takes focus, the soft keyboard is hidden using the window
        // token of whichever view currently has focus.
        infoLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( hasFocus){
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                            getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

            }
        });

        LinearLayout info = (LinearLayout)rootView.findViewById(R.id.personal_info);
        TextView infoName = (TextView)rootView.findViewById(R.id.personal_info_name);
        infoName.setText(labelObject.getValue(AppUtils.getLanguage(prefs),
                "@payment_info_personal"));
        LinearLayout nameField = (LinearLayout)rootView.findViewById(R.id.personal_name_field);
        // Name section: hints come from the label set, and for a signed-in member both fields are
        // prefilled from the stored member name.
        if (product.getInputName()) {
            info.setVisibility(View.VISIBLE);

            firstNameEdit = (LockEditText) rootView.findViewById(R.id.card_holder_name_edit);
            firstNameEdit.setHint(labelObject.getValue(AppUtils.getLanguage(prefs),
                    "@payment_info_firstName"));
            // The watchers on all these fields are empty, so typing has no effect until
            // validateAndSubmit reads the text.
            firstNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            surnameEdit = (LockEditText) rootView.findViewById(R.id.card_holder_surname_edit);
            surnameEdit.setHint(labelObject.getValue(AppUtils.getLanguage(prefs),
                    "@payment_info_lastName"));
            surnameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            if ( prefs.getString("Member_id", null) != null ){
                // Last word is the surname, the words before it form the first name
                String name = prefs.getString("Member_Name", "");
                // Example: "Ann Marie Lee" splits into three words, giving surname "Lee" and first
                // name "Ann" with " Marie" added by the loop; a single word such as "Lee" fills
                // both fields with that word, since the first and last entries are the same.
                String[] names = name.split(" ");
                String surname = names[names.length -1];
                String firstName = names[0];
                if ( names.length > 2){
                    for ( int i =1; i<names.length -1; i++){
                        firstName += " "+names[i];
                    }
                }
                firstNameEdit.setText(firstName);
                surnameEdit.setText(surname);
            }
        } else {
            info.setVisibility(View.GONE);
        }


        LinearLayout phoneNumberInfo = (LinearLayout)rootView.findViewById(R.id.card_phone_number);
        TextView phoneNumberInfoName = (TextView)rootView.findViewById(R.id.card_phone_number_name);
        phoneNumberInfoName.setText(labelObject.getValue(AppUtils.getLanguage(prefs),
                "@payment_info_phone"));
        LinearLayout phoneNumberField = (LinearLayout)rootView.findViewById(R.id.card_phone_field);
        // The phone section appears only when the product asks for a phone; its hint uses the same
        // label key as the email hint.
        if (product.getInputPhone()) {
            phoneNumberInfo.setVisibility(View.VISIBLE);
            phoneEdit = (LockEditText) rootView.findViewById(R.id.card_phone_number_edit);
            phoneEdit.setHint(labelObject.getValue(AppUtils.getLanguage(prefs),
                    "@payment_info_must"));
            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            phoneNumberInfo.setVisibility(View.GONE);
        }

        LinearLayout addressInfo = (LinearLayout)rootView.findViewById(R.id.address);
        TextView addressInfoName = (TextView)rootView.findViewById(R.id.address_name);
        addressInfoName.setText(labelObject.getValue(AppUtils.getLanguage(prefs),
                "@payment_info_address"));
        LinearLayout addressField = (LinearLayout)rootView.findViewById(R.id.address_field);
        // The address section has two lines, and validateAndSubmit requires both of them.
        if (product.getInputAddress()) {
            addressInfo.setVisibility(View.VISIBLE);
            address1Edit = (LockEditText) rootView.findViewById(R.id.address_1);
            address1Edit.setHint(labelObject.getValue(AppUtils.getLanguage(prefs),
                    "@payment_info_addr1_must"));
            address1Edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            address2Edit = (LockEditText) rootView.findViewById(R.id.address_2);
            address2Edit.setHint(labelObject.getValue(AppUtils.getLanguage(prefs),
                    "@payment_info_addr2_must"));
            address2Edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            addressInfo.setVisibility(View.GONE);
        }

        LinearLayout email = (LinearLayout)rootView.findViewById(R.id.email);
        // A stored member id hides the email section entirely and leaves emailEdit null; guests
        // must type an email.
        if ( prefs.getString("Member_id", null) != null ){
            email.setVisibility(View.GONE);
        } else {
            email.setVisibility(View.VISIBLE);
            TextView emailName = (TextView)rootView.findViewById(R.id.email_name);
            emailName.setText(labelObject.getValue(AppUtils.getLanguage(prefs),
                    "@payment_info_email"));
            emailEdit = (LockEditText) rootView.findViewById(R.id.email_edit);

            emailEdit.setHint(labelObject.getValue(AppUtils.getLanguage(prefs),
                    "@payment_info_must"));
            // Registers this fragment as the lock listener of the email field, so the class must
            // satisfy the listener type LockEditText expects.
            emailEdit.setLockListener(this);
            emailEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Gaining focus restores the normal colour, undoing the red that validateAndSubmit
            // sets for a bad address.
            emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if ( b ){
                        emailEdit.setTextColor(ContextCompat.getColor(getActivity(),
                                R.color.price_blue));
                    }
                }
            });
            emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                    // Done on the keyboard hides it, drops focus and runs the full validation;
                    // returning false lets the default editor action handling continue.
                    if(i == EditorInfo.IME_ACTION_DONE) {
                        //Clear focus here from edittext
                        AppUtils.hideKeyboard(getActivity());
                        emailEdit.clearFocus();
                        validateAndSubmit();
                    }
                    return false;
                }
            });
        }


        // Applies the same keyboard-hiding rule as the info container to the whole root view.
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( hasFocus){
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                            getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

            }
        });

        return rootView;
    }


    /**
     * Throws if the address section was not shown, since address1Edit is then never assigned.
     */
    public String getAddress1(){
        return address1Edit.getText().toString();
    }




    /**
     * Overrides the stored result without checking any field; the next validateAndSubmit run
     * replaces it.
     */
    public void setValid( boolean valid1){
        valid = valid1;
    }

    public Boolean getValid(){
        return valid;
    }

    /**
     * Starts from valid and clears the flag on any failed section, so every shown section is still
     * checked after an earlier failure and the host receives each accepted value. Example: for a
     * product with name and phone, a filled name and an empty phone send the name to setNameText,
     * then leave valid false and show the unchecked icon. The host activity must be a
     * PaymentActivity.
     */
    public Boolean validateAndSubmit(){
        valid = true;
        if( product.getInputName() ) {
            // Both names are required; when both are filled, the host receives them joined by a
            // single space.
            if ( TextUtils.isEmpty(firstNameEdit.getText().toString()) || TextUtils.isEmpty(surnameEdit.getText().toString()) ){
                valid = false;
            } else {
                ((PaymentActivity)getActivity()).setNameText(firstNameEdit.getText()+" "+surnameEdit.getText());
            }
        }
        if ( product.getInputPhone() ){
            if ( TextUtils.isEmpty(phoneEdit.getText().toString())) {
                valid = false;
            } else {
                ((PaymentActivity)getActivity()).setPhoneText(phoneEdit.getText().toString());
            }
        }
        if( product.getInputAddress() ){
            if ( TextUtils.isEmpty(getAddress1())|| TextUtils.isEmpty(getAddress2())) {
                valid = false;
            } else {
                ((PaymentActivity)getActivity()).setAddressText(getAddress1(), getAddress2());
            }
        }
        // Email is required only for guests, matching the section shown in onCreateView.
        if ( prefs.getString("Member_id", null) == null ){
            if ( TextUtils.isEmpty(emailEdit.getText().toString()) ){
                valid= false;
            } else {
                // A non-empty address that fails AppUtils.isValidEmail turns the text red and
                // shows a short toast; a valid one is given the normal colour and sent to the
                // host.
                if ( AppUtils.isValidEmail(emailEdit.getText().toString())){
                    emailEdit.setTextColor(ContextCompat.getColor(getActivity(),
                            R.color.price_blue));
                    ((PaymentActivity)getActivity()).setEmailText(emailEdit.getText().toString());
                } else {
                    emailEdit.setTextColor(Color.RED);
                    Toast.makeText(getActivity(),
                            "Please check Email field", Toast.LENGTH_SHORT).show();
                    valid = false;
                }
            }
        }


        // The host's preview reflects the outcome: the checked state on success, otherwise a
        // refreshed preview and icon.
        if ( valid ) {
            ((PaymentActivity) getActivity()).showPersonalPreview();
            ((PaymentActivity) getActivity()).setPersonalInfoChecked();
        } else {
            ((PaymentActivity) getActivity()).updatePersonalPreview();
            ((PaymentActivity) getActivity()).setPersonalInfoIcon(getActivity());
        }
        return valid;
    }

    /**
     * Returns an empty string both for members, whose email field does not exist, and for an empty
     * field; each outcome logs a tracking event labelled a or b.
     */
    public String getEmail(){
        if ( emailEdit != null && !emailEdit.getText().toString().equals("")) {
            AppUtils.trackEvent("getemail_edit","a");
            return emailEdit.getText().toString();
        }else {
            AppUtils.trackEvent("getemail_edit","b");
            return "";
        }
    }

    /**
     * Like the other field getters here, this works only after onCreateView has shown the matching
     * section.
     */
    public String getSurname(){
        return surnameEdit.getText().toString();
    }

    public String getAddress2(){
        return address2Edit.getText().toString();
    }

    public String getFirstName(){
        return firstNameEdit.getText().toString();
    }

    public String getPhone(){
        return phoneEdit.getText().toString();
    }




    @Override
    public void onStart() {
        super.onStart();


    }


}
