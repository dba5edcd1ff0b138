package utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, shared by the main and songs screens.
 */
public class ToastHelper {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
