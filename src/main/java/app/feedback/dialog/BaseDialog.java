/*
 * Gives the app's dialogs one default theme; subclasses add their own content and can pass another
 * style through the second constructor.
 */
package app.feedback.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.norvenor.live.wallpapers.R;

/**
 * Base of the app's dialogs. Without a theme it uses CustomDialog: no title bar and a transparent
 * window, so each dialog's layout draws its own card.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        this(context, R.style.CustomDialog);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
