/*
 * Holds app-wide constants: server URLs and endpoint names, request field keys, SharedPreferences
 * keys, build flags, typefaces and local storage paths. Most members are compile-time constants.
 * The Typeface and path fields instead run code when the class is initialized, and that code reads
 * the Context that Resources.onCreate stores. So Configuration must not be touched before the
 * Application object has been created; otherwise getContext() returns null and initializing this
 * class throws.
 */
package com.braratro.croqueta;

import android.graphics.Typeface;

import java.io.File;

public class Configuration {

    /**
     * *********************** SERVER CONFIG
     *****************************/
    public static final boolean DEV_SERVER = false;

    /**
     * Each enum's constant order fixes its ordinal() values, so new constants appended at the end
     * leave the existing ordinals unchanged while inserted ones shift them.
     */
    public enum REQUEST {
        CREATE_SCAN,
        CREATE_DRAWING,
        CREATE_HIGHLIGHT,
        UPDATE_DRAWING,
        UPDATE_HIGHLIGHT,
        DELETE_SCAN,
        CREATE_SMILE,
        DELETE_SMILE
    }

    public enum STATUS {
        CREATED,
        MODIFIED,
        DELETED
    }

    public enum FILTERS {
        ALL,
        SCENARIOS,
        CHARACTERS,
        OBJECTS
    }

    /**
     * Same string as CROQUETA_PROD. It ends with a slash and the endpoint names below start
     * without one, so plain concatenation joins them.
     */
    public static final String BASE_URL = "https://api.example/api/";
    public static final String DISCOVER_ENDPOINT = "discover-i2c.php";
    public static final String LOGIN_ENDPOINT = "login";
    public static final String SHOW_ENDPOINT = "show";
    public static final String CROQUETA_START = "croqueta-start";
    public static final String CROQUETA_END = "croqueta-end";
    public static final String CROQUETA_PROGRESS = "croqueta-progress";
    public static final String CROQUETA_APLAUSOMETRO = "aplausometro";
    public static final String CROQUETA_SONRISOMETRO = "sonrisometro";
    public static final String CROQUETA_PALABRA_SECRETA = "palabra_secreta";
    public static final String CLASSROOM_ENDPOINT = "classrooms";
    public static final String SHEET_ENDPOINT = "sheets";
    /**
     * Unlike its neighbours, this name ends with a slash, so a further path segment can be
     * appended to it directly.
     */
    public static final String AVATAR_ENDPOINT = "avatars/";
    public static final String CROQUETA_ENDPOINT = "croqueta";
    public static final String SMILES_ENDPOINT = "smiles";
    public static final String IMAGE_ENDPOINT = "images";
    public static final String PARAM_FROM_COMMIT = "fromCommit";

    /**
     * Field key strings; each must match, character for character, the key expected by whatever
     * reads the data.
     */
    public static final String FIELD_ALBUM_NAME = "album_name";
    public static final String FIELD_COMPONENT_GUID = "component_guid";
    public static final String FIELD_MIME_TYPE = "mimetype";
    public static final String FIELD_IMAGE_TYPE = "image_type";
    public static final String FIELD_CREATED_AT = "created_at";
    public static final String FIELD_GUID_CLASS = "guid_class";
    public static final String FIELD_GUID = "guid";
    public static final String FIELD_DRAWING = "drawing";
    public static final String FIELD_HIGHLIGHT = "highlight";
    public static final String FIELD_QR = "qr";
    public static final String FIELD_SCAN = "scan";

    public static final String FIELD_REQUEST = "request";
    public static final String FIELD_FILENAME = "filename";
    public static final String FIELD_URL = "url";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_STUDENTS_GUID = "students_guid";
    public static final String FIELD_MODIFIED_AT = "modified_at";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_COMMIT = "commit";


    /**
     * Production and development base URLs, paired by suffix.
     */
    public static final String CROQUETA_PROD = "https://api.example/api/";
    public static final String CROQUETA_DEV = "https://api-dev.example/api/";

    public static final String DISCOVER_PROD = "https://discover.example/";
    public static final String DISCOVER_DEV = "https://discover-dev.example/";

    public static final String GOOGLE_PASS = "GOOGLE_PASS_PLACEHOLDER";

    public static final String HEADER_SESSION = "session";
    public static final String SESSION = "guid-s-3";
    public static final boolean LOGIN_WITH_SESSION = false;

    /**
     * As static final booleans these are compile-time constants, so code guarded by them is fixed
     * when it is compiled and a change needs every user rebuilt.
     */
    public static final boolean LOG_TO_FILE = false;
    public static final boolean DEBUG_MODE = false;

    public static final String DDBB = "mydb";

    /**
     * SharedPreferences keys; renaming one leaves values already saved under the old key unread on
     * existing installs.
     */
    public static final String SHARED_PREFERENCES_USER = "user";
    public static final String SHARED_PREFERENCES_PASS = "pass";
    public static final String SHARED_PREFERENCES_IS_LOGGED = "is_logged";
    public static final String SHARED_PREFERENCES_LANGUAGE = "language";
    public static final String SHARED_PREFERENCES_ALBUMS = "albums";
    public static final String SHARED_PREFERENCES_CLASSES_COMMIT = "classes_commit";
    public static final String SHARED_PREFERENCES_SHEETS_COMMIT = "sheets_commit";
    public static final String SHARED_PREFERENCES_LAST_VERSION = "last_version";
    public static final String SHARED_PREFERENCES_SHEET_URLS = "sheet_urls";
    public static final String SHARED_PREFERENCES_SMILES_COMMIT = "smiles_commit";

    //Croqueta Typefaces
    public static final Typeface typeDog = Typeface.createFromAsset(Resources.getContext().getAssets(), "fonts/GoodDog.otf");
    /**
     * Like typeDog above, each typeface is loaded from assets once, when the class is initialized,
     * and then shared. A missing font file makes createFromAsset throw, which fails the
     * initialization of the whole Configuration class.
     */
    public static final Typeface RobotoLight = Typeface.createFromAsset(Resources.getContext().getAssets(), "fonts/Roboto-Light.ttf");
    public static final Typeface RobotoRegular = Typeface.createFromAsset(Resources.getContext().getAssets(), "fonts/Roboto-Regular.ttf");

    public static final Typeface RobotoSlabRegular = Typeface.createFromAsset(Resources.getContext().getAssets(), "fonts/RobotoSlab-Regular.ttf");
    public static final Typeface RobotoSlabBold = Typeface.createFromAsset(Resources.getContext().getAssets(), "fonts/RobotoSlab-Bold.ttf");

    //Local paths

    public static final String ABS_PATH_SD = Resources.getContext().getExternalFilesDirs(null)[0].getAbsolutePath() + File.separator;
    /**
     * Textual order matters here. ABS_PATH_SD, the first external files directory followed by a
     * separator, is initialized on the line above, so this yields that directory plus "Croqueta/".
     * Placed above it, the qualified read would still see null and produce "nullCroqueta/".
     */
    public static final String ABS_PATH_APP_STORAGE = Configuration.ABS_PATH_SD + "Croqueta" + File.separator;

    /**
     * Relative folder names that each end with "/" so they chain by concatenation. For example,
     * ABS_PATH_APP_STORAGE + REL_PATH_PICTURES + REL_PATH_PICTURES_SMILES ends in
     * "Croqueta/Pictures/Smiles/".
     */
    public final static String REL_PATH_PICTURES = "Pictures/";
    public final static String REL_PATH_PICTURES_TEMP_COMPOSITION_LIGHTBOX = "temp/";
    public final static String REL_PATH_PICTURES_AVATARS = "avatars/";
    public final static String REL_PATH_PICTURES_LIGHTBOX = "Caja de luz/";
    public final static String REL_PATH_PICTURES_SMILES = "Smiles/";
    public final static String REL_PATH_PICTURES_PORFOLIOS = "Porfolios/";

}
