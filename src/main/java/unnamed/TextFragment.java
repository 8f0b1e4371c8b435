/*
 * Shows one block of text: newInstance stores two strings in the fragment's argument Bundle,
 * onCreate copies them into fields, and onCreateView puts the first one into the layout's text
 * view. Because the values travel in the arguments and not in the constructor, they are still
 * there when the fragment is rebuilt through the empty constructor.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Use the {@link TextFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TextFragment extends BaseFragment {
    private static String ARG_PARAM1 = "param1";
    private static String ARG_PARAM2 = "param2";
    private String text;
    private String subtitle;

    /**
     * Kept empty so the framework can recreate the fragment; the data comes from the arguments.
     */
    public TextFragment() { }

    public static TextFragment newInstance(String param1, String param2) {
        TextFragment fragment = new TextFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_text, container, false);
        TextView textBody = (TextView) rootView.findViewById(R.id.textBody);
        // Three line breaks follow the text; if no arguments were set, text is null and the view
        // shows "null".
        textBody.setText(text+"\n\n\n");

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields stay null.
        if (getArguments() != null) {
            text = getArguments().getString(ARG_PARAM1);
            subtitle = getArguments().getString(ARG_PARAM2);
        }
    }
}
