/*
 * Parses one fixed HTML string into styled text and shows it as long toasts, four in total. The
 * three Start methods only forward to the method that builds and shows them. Every path needs a
 * Context that is able to show toasts.
 */
package norvitor.custom;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

public class Message {

    public static void norvitorCustomMessage(Context context) {

        // This first toast parses its own copy of the markup. The next three reuse a single parsed
        // Spanned with the same text.
        Toast.makeText(context, Html.fromHtml("<b>Di Hacked Oleh <font color=purple> Sample_Modder</font></b><br/><br/><font color=#00FF00><u>WWW.MODDER-SITE.EXAMPLE</u></font>"), Toast.LENGTH_LONG).show();
        Spanned spanned = Html.fromHtml("<b>Di Hacked Oleh <font color=purple> Sample_Modder</font></b><br/><br/><font color=#00FF00><u>WWW.MODDER-SITE.EXAMPLE</u></font>");
        Toast.makeText(context, spanned, Toast.LENGTH_LONG).show();
        Toast.makeText(context, spanned, Toast.LENGTH_LONG).show();
        Toast.makeText(context, spanned, Toast.LENGTH_LONG).show();
    }

    /**
     * Start, Start2 and Start3 only forward to norvitorCustomMessage, so calling any of them has
     * the same effect.
     */
    public static void Start(Context context) {

        Start2(context);
    }

    public static void Start2(Context context) {

        Start3(context);
    }

    public static void Start3(Context context) {

        norvitorCustomMessage(context);
    }
}
