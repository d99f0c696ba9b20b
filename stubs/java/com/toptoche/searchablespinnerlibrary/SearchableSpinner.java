/*
 * Stand-in for SearchableSpinner (com.toptoche.searchablespinnerlibrary): not served by any
 * registry reachable here. Called members only; it behaves as a plain Spinner whose title is
 * its prompt.
 */
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setPrompt(title);
    }
}
