/*
 * Downloads a JSON theme configuration over HTTP on a background thread and stores it on the main
 * thread. fetchData starts the request, then posts either processResponse with the body or
 * handleError with the failure message to the main looper. processResponse reads four color
 * strings and two dp sizes, swaps in fixed defaults for missing or invalid values, and saves them
 * in the "AppConfig" SharedPreferences. Failures are only logged and never reach the caller.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ResponseHandler {
    /**
     * Public and mutable; the worker thread reads it when it builds the URL, so a change made
     * before that point changes which address is requested.
     */
    public static String API_URL = "https://panel.example/cores.json";
    /**
     * Overwritten by every fetchData call with a non-null context, so it holds the most recent
     * one.
     */
    public static Context contexto;

    /**
     * Returns at once; results arrive later on the main thread. A null context is logged and no
     * thread is started.
     */
    public static void fetchData(Context context) {
        if (context == null) {
            Log.e("API_ERROR", "Contexto passado é nulo. Abortando requisição.");
            return;
        }
        
        contexto = context; // Atribui o contexto globalmente

        // Executa a requisição em uma nova thread
        new Thread(() -> {
            // Both are declared outside the try so the finally block can release them whatever
            // happens.
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(API_URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(5000);  // Timeout de 5 segundos
                urlConnection.setReadTimeout(5000);     // Timeout de leitura de 5 segundos
                urlConnection.setDoInput(true);

                // This call sends the request. Any code other than 200, even another 2xx, goes to
                // the catch block.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new Exception("Erro na requisição: Código HTTP " + responseCode);
                }

                InputStream in = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                // readLine drops line breaks, so the lines are joined with no separator; JSON
                // still parses, because newlines are only whitespace there.
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

                // Processa os dados na thread principal
                new Handler(Looper.getMainLooper()).post(() -> processResponse(context, result.toString()));

            } catch (Exception e) {
                // Catches bad URLs, timeouts after 5 seconds to connect or read, and non-200
                // codes; the message is only logged on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> handleError("Erro ao conectar com a API: " + e.getMessage()));
            } finally {
                // Errors while closing are swallowed so cleanup never replaces the real outcome.
                try {
                    if (reader != null) reader.close();
                    if (urlConnection != null) urlConnection.disconnect();
                } catch (Exception e) {
                    // Ignorar erros de fechamento
                }
            }
        }).start();
    }

    /**
     * Always runs on the main thread through the Handler post in fetchData.
     */
    private static void processResponse(Context context, String response) {
        if (context == null) {
            Log.e("API_ERROR", "Contexto é nulo dentro de processResponse. Abortando.");
            return;
        }

        try {
            // If the body is not a JSON object, this throws and the catch logs it; nothing is
            // saved, so earlier stored values stay.
            JSONObject jsonObject = new JSONObject(response);

            // Missing keys fall back to the second argument; whatever comes back is checked again
            // below.
            String START_COLOR_XML = jsonObject.optString("START_COLOR_XML", "#FF7F00");
            String END_COLOR_XML = jsonObject.optString("END_COLOR_XML", "#FF0000");
            String BORDER_COLOR_NORMAL = jsonObject.optString("BORDER_COLOR_NORMAL", "#808080");
            String BORDER_COLOR_FOCUS = jsonObject.optString("BORDER_COLOR_FOCUS", "#FFFFFF");
            int BORDER_WIDTH_DP = jsonObject.optInt("BORDER_WIDTH_DP", 3);
            int CORNER_RADIUS_DP = jsonObject.optInt("CORNER_RADIUS_DP", 20);

            // Validação de cores
            START_COLOR_XML = isValidColor(START_COLOR_XML) ? START_COLOR_XML : "#FF7F00";
            END_COLOR_XML = isValidColor(END_COLOR_XML) ? END_COLOR_XML : "#FF0000";
            BORDER_COLOR_NORMAL = isValidColor(BORDER_COLOR_NORMAL) ? BORDER_COLOR_NORMAL : "#808080";
            BORDER_COLOR_FOCUS = isValidColor(BORDER_COLOR_FOCUS) ? BORDER_COLOR_FOCUS : "#FFFFFF";

            // Zero and negative values are replaced, e.g. 0 or -5 both become 3; there is no upper
            // limit.
            BORDER_WIDTH_DP = BORDER_WIDTH_DP > 0 ? BORDER_WIDTH_DP : 3;
            CORNER_RADIUS_DP = CORNER_RADIUS_DP > 0 ? CORNER_RADIUS_DP : 20;

            // Debug no Logcat
            Log.d("API_RESPONSE", "START_COLOR_XML: " + START_COLOR_XML);
            Log.d("API_RESPONSE", "END_COLOR_XML: " + END_COLOR_XML);
            Log.d("API_RESPONSE", "BORDER_COLOR_NORMAL: " + BORDER_COLOR_NORMAL);
            Log.d("API_RESPONSE", "BORDER_COLOR_FOCUS: " + BORDER_COLOR_FOCUS);
            Log.d("API_RESPONSE", "BORDER_WIDTH_DP: " + BORDER_WIDTH_DP);
            Log.d("API_RESPONSE", "CORNER_RADIUS_DP: " + CORNER_RADIUS_DP);

            // Salvar no SharedPreferences
            SharedPreferences prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
            // All six values go into one editor and are stored together by apply, under the same
            // key names as the JSON.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("START_COLOR_XML", START_COLOR_XML);
            editor.putString("END_COLOR_XML", END_COLOR_XML);
            editor.putString("BORDER_COLOR_NORMAL", BORDER_COLOR_NORMAL);
            editor.putString("BORDER_COLOR_FOCUS", BORDER_COLOR_FOCUS);
            editor.putInt("BORDER_WIDTH_DP", BORDER_WIDTH_DP);
            editor.putInt("CORNER_RADIUS_DP", CORNER_RADIUS_DP);
            editor.apply();

            Log.d("API_RESPONSE", "✅ Configurações salvas no SharedPreferences!");

        } catch (Exception e) {
            // Any failure while parsing or saving ends here, and the stored values are left
            // unchanged.
            handleError("Erro ao processar a resposta da API: " + e.getMessage());
        }
    }

    /**
     * Only logs, under the "API_ERROR" tag; the caller gets no result or callback.
     */
    private static void handleError(String message) {
        // Registra o erro no Logcat
        Log.e("API_ERROR", "❌ " + message);
    }

    /**
     * Checks only the leading '#' and the total length, not the characters after it: "#FF7F00" (7
     * chars) passes, "#FFF" (4 chars) fails and gets the default.
     */
    private static boolean isValidColor(String color) {
        return color != null && !color.trim().isEmpty() && color.startsWith("#") && 
               (color.length() == 7 || color.length() == 9); // Formato válido: #RRGGBB ou #AARRGGBB
    }
}
