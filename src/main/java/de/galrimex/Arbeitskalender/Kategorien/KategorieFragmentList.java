/*
 * Minimal fragment: the factory returns a new instance with no arguments, and onCreateView defers
 * entirely to Fragment, adding no layout or state of its own.
 */
package de.galrimex.Arbeitskalender.Kategorien;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class KategorieFragmentList extends Fragment {

    public static KategorieFragmentList newFragment() {

        return new KategorieFragmentList();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
