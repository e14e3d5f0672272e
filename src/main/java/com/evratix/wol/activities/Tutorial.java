/*
 * Tutorial screen made of four tabs, each a QuestionFragment showing a question, a short answer, a
 * long answer and an optional read-more text. createTab packs the string resource ids into a
 * Bundle on a tab spec from the TabPager, and the pager creates the fragment class named on the
 * tab with those arguments. The fragment reads the ids back by the same keys, so the key strings
 * in both places must match. onNewIntent only stores the newest intent.
 */
package com.evratix.wol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.NavigationActivity;

import com.evratix.widget.TabPager;
import com.evratix.wol.R;

/**
 * Tutorial screen which explains what Wake On LAN is and how to use this application to wake up
 * hosts.
 */
public class Tutorial extends NavigationActivity {

    public TabPager tabPager;

    public Tutorial() {
        tabPager = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial);
        setCheckedItem(R.id.menu_tutorial);

        // Must be set before any createTab call, because createTab asks the pager for a new tab
        // spec.
        tabPager = (TabPager) findViewById(R.id.tabPager);

        // The tabs appear in the order they are added: what, how, requirements, limitations.
        TabPager.Tab tab = createTab(R.string.tutorial_what_title, R.string.tutorial_what_question,
                R.string.tutorial_what_short_answer, R.string.tutorial_what_long_answer,
                R.string.tutorial_what_read_more);
        tabPager.addTab(tab);

        tab = createTab(R.string.tutorial_how_title, R.string.tutorial_how_question,
                R.string.tutorial_how_short_answer, R.string.tutorial_how_long_answer,
                R.string.tutorial_how_read_more);
        tabPager.addTab(tab);

        tab = createTab(R.string.tutorial_requirements_title, R.string.tutorial_requirements_question,
                R.string.tutorial_requirements_short_answer, R.string.tutorial_requirements_long_answer,
                R.string.tutorial_requirements_read_more);
        tabPager.addTab(tab);

        tab = createTab(R.string.tutorial_limitations_title, R.string.tutorial_limitations_question,
                R.string.tutorial_limitations_short_answer, R.string.tutorial_limitations_long_answer,
                R.string.tutorial_limitations_read_more);
        tabPager.addTab(tab);

        if (savedInstanceState == null)
            onNewIntent(getIntent());
    }

    /**
     * Only resource ids go into the arguments, not text, so the fragment loads the strings itself
     * when it builds its view.
     */
    public final TabPager.Tab createTab(int titleResId, int questionResId, int shortAnswerResId,
                          int longAnswerResId, int readMoreResId) {
        Bundle args = new Bundle();
        args.putInt("questionResId", questionResId);
        args.putInt("shortAnswerResId", shortAnswerResId);
        args.putInt("longAnswerResId", longAnswerResId);
        args.putInt("readMoreResId", readMoreResId);

        TabPager.Tab tab = tabPager.newTabSpec();
        // The title is resolved now through the tab's own context, while the other strings are
        // resolved later by the fragment.
        tab.title = tab.context.getString(titleResId);
        tab.tabClass = QuestionFragment.class;
        tab.tabArgs = args;
        return tab;
    }


    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
    }


    /**
     * Must stay a public static class with a no-argument constructor, so the framework can create
     * it again from its class and arguments after recreation.
     */
    public static class QuestionFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // getInt returns 0 for a missing key, so a tab without a read-more id lands in the
            // hiding branch below.
            Bundle args = getArguments();
            int questionResId = args.getInt("questionResId");
            int shortAnswerResId = args.getInt("shortAnswerResId");
            int longAnswerResId = args.getInt("longAnswerResId");
            int readMoreResId = args.getInt("readMoreResId");

            View view = inflater.inflate(R.layout.tutorial_fragment, container, false);

            TextView questionView = (TextView) view.findViewById(R.id.questionTextView);
            TextView shortAnswerView = (TextView) view.findViewById(R.id.shortAnswerTextView);
            TextView longAnswerView = (TextView) view.findViewById(R.id.longAnswerTextView);
            TextView readMoreLabelView = (TextView) view.findViewById(R.id.readMoreHeaderTextView);
            TextView readMoreView = (TextView) view.findViewById(R.id.readMoreTextView);

            questionView.setText(questionResId);
            shortAnswerView.setText(shortAnswerResId);
            longAnswerView.setText(longAnswerResId);

            // 0 is never a valid resource id, so it marks a missing read-more. Both the label and
            // the text are hidden then, so no empty header is left.
            if (readMoreResId != 0) {
                readMoreView.setText(readMoreResId);
            } else {
                readMoreLabelView.setVisibility(View.GONE);
                readMoreView.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }
}
