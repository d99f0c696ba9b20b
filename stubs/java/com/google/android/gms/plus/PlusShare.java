/*
 * Stand-in for the Google+ share API (play-services-plus): the library is withdrawn and needs
 * the Google Play services app, which the Robolectric host lacks. Called members only; the
 * intent is a plain ACTION_SEND text share.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;

public final class PlusShare {

    private PlusShare() {
    }

    public static class Builder {

        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Context context) {
            intent.setType("text/plain");
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
