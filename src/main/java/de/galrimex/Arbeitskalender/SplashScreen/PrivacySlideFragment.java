/*
 * Supplies a custom intro slide that shows the privacy text with a checkbox and lets the intro
 * advance only while the box is checked. onCreateView must run before canMoveFurther, because it
 * is what assigns the checkbox that canMoveFurther reads.
 */
package de.galrimex.Arbeitskalender.SplashScreen;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import de.galrimex.Arbeitskalender.R;

public class PrivacySlideFragment extends SlideFragment {

    /**
     * Assigned in onCreateView and read in canMoveFurther, so it holds the slide's current tick
     * state.
     */
    private CheckBox check;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_slide_fragment, container, false);


        check = view.findViewById(R.id.privacy_slide_check);
        check.setText(R.string.privace_policy_check);

        TextView mTextView = view.findViewById(R.id.privacy_slide_text);
        mTextView.setText(R.string.privacy_police);

        return view;
    }

    @Override
    public int backgroundColor() {
        return R.color.md_blue_500;
    }

    @Override
    public int buttonsColor() {
        return R.color.md_orange_300;
    }


    /**
     * Returns false while the box is unticked, and the intro then shows
     * cantMoveFurtherErrorMessage instead of advancing.
     */
    @Override
    public boolean canMoveFurther() {
        return check.isChecked();
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return getString(R.string.privace_policy_error);
    }

}
