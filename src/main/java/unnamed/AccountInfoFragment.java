/*
 * Shows and edits the member's profile (name, gender, birth date, height, weight, email), kept in
 * a private SharedPreferences file. onCreateView inflates the form and builds the birth date
 * picker. onActivityCreated wires the row taps and fills every field from stored values. The
 * toolbar save icon checks the form and starts a MemberRegistration.RegisterMemberTask, which
 * reports back through onResult. Only a true result writes the other fields to preferences and
 * notifies the SaveCallback. Gender works differently: each gender tap commits it to preferences
 * at once, and the save request reads it back from there.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.zenbetix.como.library.App;

import java.util.Calendar;

/**
 * Receives the save task's outcome as a BooleanCallback. The birth fields and isMale are the only
 * form state kept outside the views.
 */
public class AccountInfoFragment extends ToolbarFragment
        implements BooleanCallback {
    /**
     * The save request still in progress, kept so onDestroy can cancel it.
     */
    private MemberRegistration.RegisterMemberTask saveTask;
    /**
     * Birth date with a 1-based month. A 0 in any part means no date has been chosen yet, and both
     * the save check and the birth label test all three parts for 0.
     */
    private int birthYear = 0, birthMonth = 0, birthDay = 0;
    /**
     * Holds which gender the next tap on the whole gender row selects, not the current choice. A
     * row tap writes male when this is true, then flips it. Tapping the male label sets it false
     * and tapping the female label sets it true, so a row tap after either switches to the other
     * gender. It starts true whatever gender is stored.
     */
    private boolean isMale = true;
    private DatePickerDialog birthPicker;
    private PercentRelativeLayout nameRow,
            genderRow,
            birthRow,
            heightRow,
            weightRow,
            emailRow;
    private View rootView;
    private SharedPreferences preferences;
    private ThemeColors theme;
    private SaveCallback saveListener;
    /**
     * Today's date, used only as the picker's starting date.
     */
    private Calendar calendar;
    private String className = getClass().getSimpleName();

    /**
     * Turns the single menu item R.id.talk into a save icon and makes it submit the form.
     */
    private void setupToolbar(View v, String title) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main_single_icon);
        Menu toolbarMenu = toolbar.getMenu();
        MenuItem menuItem = toolbarMenu.findItem(R.id.talk);
        menuItem.setIcon(android.R.drawable.ic_menu_save);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Name, height, weight and all three birth parts must be set, while email may be
                // empty. If the check passes, the texts are sent as typed, without trimming.
                if (item.getItemId() == R.id.talk) {
                    // save it
                    if (!((EditText) rootView.findViewById(R.id.user_name_edit)).getText().toString().isEmpty() &&
                            birthYear != 0 && birthMonth != 0 && birthDay != 0 &&
                            !((EditText) rootView.findViewById(R.id.user_height_edit)).getText().toString().isEmpty() &&
                            !((EditText) rootView.findViewById(R.id.user_weight_edit)).getText().toString().isEmpty()) {
                        // Gender comes from preferences, not from isMale. A stored "male" is sent
                        // as male, and anything else, including nothing stored yet, is sent as
                        // female. The result arrives later in onResult.
                        saveTask = new MemberRegistration.RegisterMemberTask(getActivity(), AccountInfoFragment.this,
                                ((EditText) rootView.findViewById(R.id.user_name_edit)).getText().toString(),
                                preferences.getString("Member_Gender", "").equals("male") ? "male" : "female", // as the gender row shows it
                                birthYear, birthMonth, birthDay,
                                ((EditText) rootView.findViewById(R.id.user_height_edit)).getText().toString(),
                                ((EditText) rootView.findViewById(R.id.user_weight_edit)).getText().toString(),
                                ((EditText) rootView.findViewById(R.id.user_email_edit)).getText().toString());
                        saveTask.execute();
                    } else {
                        Toast.makeText(getActivity(), "Please fill in all fields", Toast.LENGTH_LONG).show();
                    }
                }
                // Reports every menu click as handled, including clicks on other items.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a save that is still running when the fragment goes away, then drops the
        // reference.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The rows are looked up here so the listeners set in onActivityCreated can reach their
        // child fields.
        rootView = inflater.inflate(R.layout.m_general_my_accountinfo_view, container, false);
        nameRow = (PercentRelativeLayout) rootView.findViewById(R.id.user_name);
        genderRow = (PercentRelativeLayout) rootView.findViewById(R.id.user_gender);
        birthRow = (PercentRelativeLayout) rootView.findViewById(R.id.user_birth);
        heightRow = (PercentRelativeLayout) rootView.findViewById(R.id.user_height);
        weightRow = (PercentRelativeLayout) rootView.findViewById(R.id.user_weight);
        emailRow = (PercentRelativeLayout) rootView.findViewById(R.id.user_email);
        calendar = Calendar.getInstance();
        // Built once here and reused for every tap, starting at today's date.
        birthPicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                birthYear = year;
                // DatePicker months run from 0 to 11, so January (0) is stored as 1, which also
                // keeps 0 free to mean unset. The label uses the format year年month月day日, the same
                // one onActivityCreated uses for stored dates.
                birthMonth = month + 1;
                birthDay = dayOfMonth;
                ((TextView) birthRow.findViewById(R.id.user_birth_edit))
                        .setText(birthYear + "年" + birthMonth + "月" + birthDay + "日");
            }
        }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        // Tapping the birth field itself also opens the picker, but unlike the row tap it does not
        // hide the keyboard first.
        birthRow.findViewById(R.id.user_birth_edit).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                birthPicker.show();
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The same preference file, named by R.string.KEY, that holds every Member_ key read and
        // written below.
        preferences = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    /**
     * Must be set before a save succeeds, because onResult calls the listener without a null
     * check.
     */
    public void setSaveListener(SaveCallback listener) {
        this.saveListener = listener;
    }


    /**
     * Called by the save task. On false nothing is stored and the form keeps its edits. On true
     * the fields are written synchronously with commit(), then the listener is told. Gender is not
     * written here because the gender taps already stored it. Birth parts are stored as strings
     * (month 3 becomes "3") so the parseInt calls on load can read them.
     */
    @Override
    public void onResult(Boolean result) {
        if (result) {
            Toast.makeText(getActivity(), "Info saved", Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Member_Name", ((EditText) rootView.findViewById(R.id.user_name_edit)).getText().toString());
            editor.putString("Member_birth_year", String.valueOf(birthYear));
            editor.putString("Member_birth_month", String.valueOf(birthMonth));
            editor.putString("Member_birth_day", String.valueOf(birthDay));
            editor.putString("Member_Height", ((EditText) rootView.findViewById(R.id.user_height_edit)).getText().toString());
            editor.putString("Member_Weight", ((EditText) rootView.findViewById(R.id.user_weight_edit)).getText().toString());
            editor.putString("Member_Email", ((EditText) rootView.findViewById(R.id.user_email_edit)).getText().toString());
            editor.commit();
            saveListener.onSaved();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When restored from saved state the form is not rebuilt. The fragment leaves with a back
        // press, and none of the listeners below are wired.
        if (savedInstanceState != null) {
            getActivity().onBackPressed();
            return;
        }

        theme = App.themeConfig;

        applyTheme(rootView, theme, title);
        setupToolbar(rootView, title);

        ((EditText) nameRow.findViewById(R.id.user_name_edit)).setText(preferences.getString("Member_Name", ""));
        // Tapping anywhere in the row focuses it and toggles the soft keyboard. Because it is a
        // toggle, a second tap can hide the keyboard again.
        nameRow.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                nameRow.requestFocus();
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                        InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        
        // Hides the keyboard first, then selects the gender isMale points to and flips it, so
        // repeated row taps alternate male, female, male.
        genderRow.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if (isMale) {
                    ((TextView) genderRow.findViewById(R.id.male_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
                    ((TextView) genderRow.findViewById(R.id.male_text)).setTypeface(null, Typeface.BOLD);
                    ((TextView) genderRow.findViewById(R.id.female_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    ((TextView) genderRow.findViewById(R.id.female_text)).setTypeface(null, Typeface.NORMAL);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("Member_Gender", "male");
                    editor.commit();

                } else {
                    ((TextView) genderRow.findViewById(R.id.female_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
                    ((TextView) genderRow.findViewById(R.id.female_text)).setTypeface(null, Typeface.BOLD);
                    ((TextView) genderRow.findViewById(R.id.male_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    ((TextView) genderRow.findViewById(R.id.male_text)).setTypeface(null, Typeface.NORMAL);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("Member_Gender", "female");
                    editor.commit();
                }
                isMale = !isMale;
            }
        });

        // Opens the same picker as the birth field, but hides the keyboard first.
        birthRow.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                birthPicker.show();
            }
        });
        
        heightRow.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                heightRow.requestFocus();
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                        InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        
        weightRow.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                weightRow.requestFocus();
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                        InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        
        emailRow.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                emailRow.requestFocus();
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                        InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        // Sets the first highlight from the stored gender: anything but "male", including no
        // value, highlights female. Only colors are set here, not bold.
        if (preferences.getString("Member_Gender", "").equals("male")) {
            ((TextView) genderRow.findViewById(R.id.male_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
            ((TextView) genderRow.findViewById(R.id.female_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        } else {
            ((TextView) genderRow.findViewById(R.id.female_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
            ((TextView) genderRow.findViewById(R.id.male_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        }
        // Choosing male directly sets isMale to false, so the next row tap chooses female.
        genderRow.findViewById(R.id.male_text).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ((TextView) genderRow.findViewById(R.id.male_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
                ((TextView) genderRow.findViewById(R.id.male_text)).setTypeface(null, Typeface.BOLD);
                ((TextView) genderRow.findViewById(R.id.female_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                ((TextView) genderRow.findViewById(R.id.female_text)).setTypeface(null, Typeface.NORMAL);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("Member_Gender", "male");
                editor.commit();
                isMale = false;
            }
        });
        // Mirrors the male label: stores female and sets isMale to true, so the next row tap
        // chooses male.
        genderRow.findViewById(R.id.female_text).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ((TextView) genderRow.findViewById(R.id.female_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
                ((TextView) genderRow.findViewById(R.id.female_text)).setTypeface(null, Typeface.BOLD);
                ((TextView) genderRow.findViewById(R.id.male_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                ((TextView) genderRow.findViewById(R.id.male_text)).setTypeface(null, Typeface.NORMAL);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("Member_Gender", "female");
                editor.commit();
                isMale = true;
            }
        });
        // Missing birth parts default to "0". onResult writes them with String.valueOf, so
        // parseInt reads them back, but a non-numeric stored value would throw
        // NumberFormatException.
        birthYear = Integer.parseInt(preferences.getString("Member_birth_year", "0"));
        birthMonth = Integer.parseInt(preferences.getString("Member_birth_month", "0"));
        birthDay = Integer.parseInt(preferences.getString("Member_birth_day", "0"));
        // A date shows only when all three parts are set. Otherwise an empty year/month/day
        // template is shown.
        if (birthYear != 0 && birthMonth != 0 && birthDay != 0)
            ((TextView) birthRow.findViewById(R.id.user_birth_edit)).
                    setText(birthYear + "年" + birthMonth + "月" + birthDay + "日");
        else
            ((TextView) birthRow.findViewById(R.id.user_birth_edit)).
                    setText("    年  月  日");
        ((EditText) heightRow.findViewById(R.id.user_height_edit)).setText(preferences.getString("Member_Height", ""));
        ((EditText) weightRow.findViewById(R.id.user_weight_edit)).setText(preferences.getString("Member_Weight", ""));
        ((EditText) emailRow.findViewById(R.id.user_email_edit)).setText(preferences.getString("Member_Email", ""));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard when the screen stops, so it does not stay open over the next screen.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
