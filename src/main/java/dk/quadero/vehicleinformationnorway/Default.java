package dk.quadero.vehicleinformationnorway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

// Fælles tekster og dialoger
public class Default {

    // Copyright-linjen som HTML
    public static String CopyRight(Context context) {
        // The <br> and &copy; markup only take effect when the caller passes this string through
        // an HTML parser such as Html.fromHtml.
        return "<br>Copyright &copy; Quadero - " + context.getString(R.string.app_name);
    }

    // Bedøm-dialogen er den samme som BilInfoActivity viser fra "Hvad er Nyt!"
    public static void DialogRatemNowV2(Context context, Activity activity) {
        ((BilInfoActivity) activity).DialogBedomNow();
    }

    public static void ShowLicensDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Lisensiering");
        builder.setMessage(Html.fromHtml(context.getString(R.string.licenses)))
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
