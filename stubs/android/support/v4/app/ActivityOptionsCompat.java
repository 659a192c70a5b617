// Stand-in for the support library's ActivityOptionsCompat, the type arouter-api 1.5.2's
// Postcard.withOptionsCompat takes (an Android build rewrites it to androidx with Jetifier): the
// options are made by androidx's ActivityOptionsCompat, and toBundle hands them to ARouter.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class ActivityOptionsCompat {

    private final androidx.core.app.ActivityOptionsCompat mOptions;

    private ActivityOptionsCompat(androidx.core.app.ActivityOptionsCompat options) {
        mOptions = options;
    }

    public static ActivityOptionsCompat makeCustomAnimation(Context context, int enterResId, int exitResId) {
        return new ActivityOptionsCompat(androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(context, enterResId, exitResId));
    }

    public static ActivityOptionsCompat makeSceneTransitionAnimation(Activity activity, View sharedElement, String sharedElementName) {
        return new ActivityOptionsCompat(androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElement, sharedElementName));
    }

    public Bundle toBundle() {
        return mOptions.toBundle();
    }
}
