package lock;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.britenia.entertainment.kids_new_music1.R;

import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The child lock. One flag for the whole app, so every screen sees the same state. Unlocking
 * needs the code shown in the dialog typed back in, which a small child can't do.
 */
public class LockManager {
    private static boolean locked;

    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(boolean value) {
        locked = value;
    }

    /**
     * Shows a random four-digit code. The right code unlocks, closes the dialog and runs
     * onUnlocked; a wrong or empty one shows the wrong-password text and keeps the lock on.
     */
    public static void requestUnlock(Activity activity, Function0<Unit> onUnlocked) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_lock);
        final String code = String.valueOf(1000 + new Random().nextInt(9000));
        ((TextView) dialog.findViewById(R.id.txtCode)).setText(code);
        final EditText input = dialog.findViewById(R.id.edNumber);
        final TextView result = dialog.findViewById(R.id.txtLockResult);
        dialog.findViewById(R.id.btnOk).setOnClickListener(v -> {
            if (code.equals(input.getText().toString().trim())) {
                setLocked(false);
                dialog.dismiss();
                onUnlocked.invoke();
            } else {
                result.setText(R.string.wrong_password);
            }
        });
        dialog.show();
    }
}
