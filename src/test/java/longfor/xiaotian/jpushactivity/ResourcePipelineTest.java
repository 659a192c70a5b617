/*
 * Checks that built resources resolve at runtime under a plain Application, so none of the app's
 * own start-up runs. It reads the app name through the app's R class and two library R classes,
 * then inflates an AppCompat layout under the app theme to show that library widgets and their
 * attributes resolve.
 */
package longfor.xiaotian.jpushactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.FitWindowsLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's resource pipeline: aapt's R classes, the resource apk and the unpacked AARs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

    @Test
    public void appAndExtraPackageIdsLoadAndAnAarWidgetInflates() {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getString(R.string.app_name);
        assertTrue(name.length() > 0);
        // the SDK's own R packages share the app's id space
        assertEquals(R.string.app_name, com.calsalia.app.maia.webkit.R.string.app_name);
        // Reading the same string through a second library's id must give the same text.
        assertEquals(name, app.getString(com.calreno.cashregistersdk.R.string.app_name));

        ContextThemeWrapper themed = new ContextThemeWrapper(app, R.style.AppTheme);
        // This inflation needs the AppCompat attributes that the layout reads to be present in the
        // app theme.
        View root = LayoutInflater.from(themed).inflate(androidx.appcompat.R.layout.abc_screen_simple, null);
        assertTrue(root instanceof FitWindowsLinearLayout);
    }
}
