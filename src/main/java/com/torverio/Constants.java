package com.torverio;

/**
 * Global constants for the app. Values in the MY_PREF block are preference keys, so renaming one
 * leaves data saved under the old key unread.
 */
public class Constants {


    public final static long animTime = 250L;

    public final static String TAG = "TechDebug";

    // Час в миллисекундах
    public static long HOUR = 3600000;

    // ====================  Настройки SharedPreferences  ======================
    public static final String MY_PREF  = "MY_PREF";        // Имя настроечного файла
    /**
     * Each key names an entry in the MY_PREF preferences file.
     */
    public static final String URL      = "URL";            // Ключ для адреса сервера
    public static final String CSRFTOKEN= "CSRFTOKEN";      // Ключ хранения CSRF токена
    public static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";   // Ключ хранения токена устройства
    public static final String ROUTE    = "ROUTE";          // Ключ для маршрута до объекта
    public static final String PROBE_HOST  = "PROBE_HOST";  // Ключ для адреса проверки связи
    public static final String PROBE_PORT  = "PROBE_PORT";  // Ключ для порта проверки связи
    public static final String MODBUS_HOST = "MODBUS_HOST"; // Ключ для адреса прибора (Modbus TCP)
    public static final String MODBUS_PORT = "MODBUS_PORT"; // Ключ для порта прибора (Modbus TCP)
    /**
     * Scheme prefixes, each ending in "://".
     */
    public static final String  protoHttp = "http://";      // Протокол HTTP
    public static final String  protoHttps= "https://";     // Протокол HTTPS
    public static final int     nearDistanceMeters = 100;   // расстояние в метрах, считающееся близким
    /**
     * Not final, unlike nearDistanceMeters, so it can be reassigned at runtime and every reader
     * sees the latest value.
     */
    public static int           defMinDistance     = 250;   // Минимальное расстояние в метрах
    // =====================  Настройки обработки изображений  ==================
    public final static int     JPG_QUALITY           = 95;   // Качество JPEG картинки при сжатии
    public final static int     MAX_RESOLUTION        = 1024; // Больший размер картинки после ужатия

    // ======== Зум карты ==
    public static final Double  ZOOM = 18.0;

    // ===========  Настройки для уведомлений  ======================
    public final static String NOTIFICATION_ID  = "NOTIFICATION_ID";
    /**
     * 10*60 = 600 seconds, i.e. ten minutes.
     */
    public final static int    FG_GPS_PERIOD    = 10*60;  // Time in seconds
    public final static String CHANNEL_ID       = "SURTech";

    // ==========  Настройки для отладки  ===========================
    public final static boolean ALLOW_REPORTS_EVERYWHERE = false;
    /**
     * Text used by the push notification check; it ends with a space.
     */
    public final static String checkPush = "Проверка работы уведомлений СУР Техник ";

}
