/*
 * Shows one help page: create stores the page index in the fragment's arguments, and onCreateView
 * uses it to pick that page's title and text strings from PAGES.
 */
package cn.com.syretix.anyscope.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.syretix.anyscope.R;

/** One page of help: a title and its text. */
public class HelpPageFragment extends Fragment {
    private static final String ARG_PAGE = "page";

    /** Each page's title and text. */
    private static final int[][] PAGES = {
            {R.string.help_connect_title, R.string.help_connect_text},
            {R.string.help_play_title, R.string.help_play_text},
            {R.string.help_capture_title, R.string.help_capture_text},
            {R.string.help_review_title, R.string.help_review_text},
    };

    /**
     * The index goes into the arguments, not a field, so a fragment that the system recreates
     * still knows its page.
     */
    public static HelpPageFragment create(int pageNumber) {
        HelpPageFragment fragment = new HelpPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives the number of rows in PAGES, currently 4, so valid page numbers run from 0 to 3.
     */
    public static int getPageNumbers() {
        return PAGES.length;
    }

    /**
     * Returns 0 when the argument is absent; a value outside 0..3 makes onCreateView throw
     * ArrayIndexOutOfBoundsException.
     */
    public int getPageNumber() {
        return getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_help_page, container, false);
        ((TextView) view.findViewById(R.id.help_page_title_textView)).setText(PAGES[getPageNumber()][0]);
        ((TextView) view.findViewById(R.id.help_page_text_textView)).setText(PAGES[getPageNumber()][1]);
        return view;
    }
}
