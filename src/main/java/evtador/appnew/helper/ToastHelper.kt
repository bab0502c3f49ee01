/*
 * Shows a short toast from a string resource using the app-wide context, so callers need no
 * Context of their own.
 */
package evtador.appnew.helper

import android.widget.Toast
import evtador.appnew.app.App

class ToastHelper {
    companion object {
        fun show(textResId: Int) {
            Toast.makeText(App.context, textResId, Toast.LENGTH_SHORT).show()
        }
    }
}
