package hu.calvovio;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: Android calls onPrepareDialog before every showing of a managed dialog;
 * Robolectric calls it only when the dialog is first created.
 */
@Implements(Activity.class)
public class PreparedDialogShadow extends ShadowActivity
{
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args)
    {
        final Dialog created = getDialogById(id);
        if (created != null)
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, created));
        return super.showDialog(id, args);
    }
}
