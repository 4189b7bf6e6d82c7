package app.auth.model2

import android.util.Log

import app.auth.model.ErrorDialogEvent
import app.events.EventBus2

import org.json.JSONException
import org.json.JSONObject

data class SharedSecret(val secret: String) {

    companion object Parser {
        /**
         * Returns null when the response is not JSON or has no "secret" key, after showing an
         * error dialog.
         */
        fun parse(eventBus: EventBus2, serverResponse: String): SharedSecret? {
            return try {
                val serverJson = JSONObject(serverResponse)   // Convert this response to JSON.
                // Throws JSONException if the key is absent, which lands in the catch below.
                val secret = serverJson.getString("secret") // Extract secret from JSON.

                SharedSecret(secret)
            } catch (jsonException: JSONException) {
                // The response and the exception text may contain the secret, so neither is logged.
                Log.e("SharedSecret", "Failed to convert server response into a JSONObject")

                eventBus.post(ErrorDialogEvent())
                return null
            }
        }
    }
}
