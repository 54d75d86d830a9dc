package MyUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manejar los datos guardados de la app
 */
public class PrefLoader {

    public static SharedPreferences Tpdata;
    public static String DataFileName = "IDFU.data";
    public static boolean alreadyUsed = false;
    public static boolean InfoSended = false;
    public static String StoredVarName = "sendedtrue";

    /**
     * Cargar un dato en formato numerico, guardado con anterioridad
     */
    public static int LoadPref(String Data, Context renderContext) {

        int Out;
        // The static Tpdata holds the preferences only for the duration of one call and is reset
        // to null on every path.
        Tpdata = renderContext.getSharedPreferences(DataFileName, Context.MODE_PRIVATE);
        // Numbers are stored as strings. A missing key reads as "0" and gives 0, and text that is
        // not an integer also gives 0 through the catch.
        try {
            // en caso de q pueda leer el archivo y obtener el dato
            Out = Integer.parseInt(Tpdata.getString(Data, "0"));
            Tpdata = null;
        } catch (Exception e) {
            // en caso de q no lo este haciendo
            Tpdata = null;
            Out = 0;
        }
        return Out;
    }

    public static String LoadStringPref(String Data, Context renderContext) {

        String Out;
        Tpdata = renderContext.getSharedPreferences(DataFileName, Context.MODE_PRIVATE);
        // A missing key gives an empty string here, never null.
        try {
            // en caso de q pueda leer el archivo y obtener el dato
            Out = Tpdata.getString(Data, "");
            Tpdata = null;
        } catch (Exception e) {
            // en caso de q no lo este haciendo
            Tpdata = null;
            Out = "";
        }
        return Out;
    }

    /**
     * Insertar o actualizar un dato dentro del fichero.
     */
    public static void SavePref(String Data, String what_to_save, Context renderContext) {
        Tpdata = renderContext.getSharedPreferences(DataFileName, Context.MODE_PRIVATE);
        // Comandos para guardar los datos
        SharedPreferences.Editor editordata = Tpdata.edit();
        //Guardar el parametro
        editordata.putString(Data, what_to_save);
        // commit() writes synchronously on the calling thread, so a load right after sees the new
        // value.
        editordata.commit();
        Tpdata = null;
    }

}
