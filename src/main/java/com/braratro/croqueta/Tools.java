/*
 * Static helpers shared across the app; none holds state. They cover creating, copying and
 * deleting files and folders under Configuration.ABS_PATH_APP_STORAGE, loading, scaling, rotating
 * and saving bitmaps, and formatting and parsing dates with a fixed database pattern. Others build
 * GUID and MD5 strings, and run install and version checks backed by the package manager and
 * PreferencesController. Methods that can fail on I/O or parsing mostly log through AppLogger and
 * return null, false or nothing instead of throwing. unlink combines several of them to wipe the
 * local session: preferences, the database, media folders and Application's session state.
 */
package com.braratro.croqueta;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.Window;
import android.view.WindowManager;

import com.braratro.croqueta.Controllers.PreferencesController;
import com.braratro.croqueta.DDBB.DDBBManager;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class Tools {

    /**
     * Creates only the final directory of the path; mkdir fails quietly if a parent is missing,
     * and its result is ignored.
     */
    public static void createRootFolderIfNotExists(){
        File f = new File(Configuration.ABS_PATH_APP_STORAGE);
        if (!f.exists())
            f.mkdir();
    }

    /**
     * The flag makes the window draw the system bar background, which setStatusBarColor needs in
     * order to show the colour.
     */
    public static void changeStatusBarColor(int color, Activity activity){
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * The lower bound is inclusive and the upper exclusive: (2, 5) yields 2, 3 or 4 as a float.
     * max must exceed min, since nextInt rejects a bound of 0 or less.
     */
    public static float randomBetween(int min, int max){
        return new Random().nextInt(max-min) + min;
    }

    public static String getStringAfterLastSlash(String path){
        int n = path.lastIndexOf("/");
        // "a/b/c.png" gives "c.png"; a path that ends in a slash, or has none, gives an empty
        // string.
        return (n != -1) ? path.substring(n + 1, path.length()) : "";
    }

    public static Bitmap getBitmapFromPath(String path){
        try{
            File imageFile = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // decodeFile returns null for a missing or undecodable file rather than throwing, so
            // callers must check for null on both paths.
            return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        }catch (Exception e){
            AppLogger.error("Exception getting bitmap from path "+e.toString());
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getBitmapFromAsset(Context context, String strName){
        AssetManager assetManager = context.getAssets();
        Bitmap bm = null;
        // try-with-resources closes the asset stream; an asset that can't be opened leaves bm
        // null.
        try (InputStream in = assetManager.open(strName)) {
            bm = BitmapFactory.decodeStream(in);
        } catch(IOException e){
            AppLogger.error("Exception getting bitmap from assets "+e.toString());
        }
        return bm;
    }

    public static String getDateFromMillis(long millis, String format){
        // Uses the default locale and time zone; format can be any SimpleDateFormat pattern.
        DateFormat formatter = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return formatter.format(calendar.getTime());
    }

    public static String getCurrentDateForDB(){
        // Uses the same pattern that stringToDate parses, so values written with it read back.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = Calendar.getInstance().getTime();
        return sdf.format(dt);
    }

    public static Date stringToDate(String date){
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt;
        try {
            // Any parse failure, including a string in another pattern, returns null.
            dt = sdf.parse(date);
        } catch (Exception e) {
            AppLogger.error("Exception setting date from string "+e);
            e.printStackTrace();
            return null;
        }

        return dt;
    }

    public static int daysBetweenTwoDates(Date date1, Date date2){
        long diff = date2.getTime() - date1.getTime();
        // Counts whole days, truncated toward zero: 36 hours gives 1, and a date2 before date1
        // gives a negative count.
        return (int) (diff/(1000*60*60*24));

    }

    /**
     * The target is created or overwritten. Copying runs in 1 KB chunks, and failures are only
     * logged, so callers get no result to check.
     */
    public static void copyFileFromFolderToAnother(String sourceLocation, String targetLocation){
        try (InputStream in = new FileInputStream(sourceLocation);
             OutputStream out = new FileOutputStream(targetLocation)) {

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }

        }catch (Exception e){
            AppLogger.error("Exception copying filec "+e.toString());
        }
    }

    /**
     * Removes only the directory's direct entries and then the directory itself. File.delete won't
     * remove a non-empty subfolder, so nested content keeps both in place. A plain file path is
     * deleted directly.
     */
    public static void deleteFolderAndContent(String path){
        File dir = new File(path);
        if (dir.isDirectory())
        {
            File[] files = dir.listFiles();
            for (File file : files)
            {
                file.delete();
            }
        }

        dir.delete();
    }

    /**
     * Depth-first: children are deleted before their parent because a directory must be empty to
     * be deleted.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Reads to the end of the stream and decodes the bytes as UTF-8. The stream is left open for
     * the caller to close. Read errors return null.
     */
    public static String inputStreamToString(InputStream inputStream){
        String result = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);

            }

            result = bos.toString("UTF-8");

            return result;
        }catch (Exception e){
            AppLogger.error("Exception converting inputStream in String "+e.toString());
            e.printStackTrace();
            return null;
        }
    }

/**
 * Joins rootPath and filename with a slash and writes data over any existing content. On failure
 * it deletes the file and returns false.
 */
public static boolean saveByteArrayInPath(String rootPath, String filename, byte[] data){
    File file = new File(rootPath + "/" + filename);

    try{
        if(!file.exists()){
            file.createNewFile();
        }
        try (FileOutputStream fos = new FileOutputStream(file.getPath())) {
            fos.write(data);
        }
        return true;
    }catch (Exception e){
        AppLogger.error("Error saving bytearray");
        file.delete();
        e.printStackTrace();
        return false;
    }
}

    public static void saveBitmapInPath(String rootPath, String filename, Bitmap bitmap){
        File file = new File(rootPath, filename);

        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect; errors are only logged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        }catch (Exception e){
            AppLogger.error("Exception saving bitmap in path "+ e);
            e.printStackTrace();
        }
    }

    public static String generateGuid(){
        // "A-" plus a random UUID string, giving 2 + 36 = 38 characters.
        return "A-"+ UUID.randomUUID().toString();
    }

    /**
     * Scales so the chosen axis ("x" for width, "y" for height, case-insensitive) becomes newSize,
     * and the other side keeps the aspect ratio. For example, 2000x1500 with 1024 and "x" gives
     * ratio 0.512 and 1024x768. Any other axis returns the bitmap unchanged; a null axis throws.
     */
    public static Bitmap getProportionalBitmap(Bitmap bitmap, int newSize, String axis) {

        if (bitmap == null)
            return null;


        if (axis.toLowerCase().equals("x")) {
            float ratio = (float) newSize / bitmap.getWidth();
            int newHeight = (int) (bitmap.getHeight() * ratio);
            bitmap = Bitmap.createScaledBitmap(bitmap, newSize, newHeight, true);

        } else if (axis.toLowerCase().equals("y")) {
            float ratio = (float) newSize / bitmap.getHeight();
            int newWidth = (int) (bitmap.getWidth() * ratio);
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newSize, true);

        }
        return bitmap;
    }

    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        // The longer side becomes maxSize: 4000x3000 with 1000 gives ratio 1.33 and 1000x750. A
        // square or portrait image takes the else branch, so 3000x4000 gives 750x1000. Smaller
        // images are scaled up.
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Decodes the full image and rotates it by orientation degrees (as returned by exifToDegrees).
     * It then scales it to 1024 px tall and saves it as guid_thumb.jpg, JPEG quality 60, in
     * Pictures/Smiles under the app root, which must already exist. Failures are logged, not
     * thrown.
     */
    public static void generateThumb(String path ,String guid, int orientation) {
        try {
            Bitmap realImage;
            try (FileInputStream in = new FileInputStream(path)) {
                realImage = BitmapFactory.decodeStream(in);
            }


            Matrix matrix = new Matrix();
            if(orientation != 0)
                matrix.preRotate(orientation);

            // Rotation is applied here, before scaling, so for 90 or 270 degrees the 1024 px
            // target applies to the rotated height.
            Bitmap rotatedBitmap = Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), matrix, false);


            Bitmap bitmap = getProportionalBitmap(rotatedBitmap, 1024, "y");

            File fileToUpload = new File(Configuration.ABS_PATH_APP_STORAGE+ "Pictures/Smiles/", guid+"_thumb"+".jpg");
            FileOutputStream out;
            try{
                out = new FileOutputStream(fileToUpload);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.close();

            }catch (Exception e){
                AppLogger.error("Exception saving bitmap in path "+ e);
                e.printStackTrace();
            }
        } catch (Exception e) {
            AppLogger.error("Exception generating thumb:" + e);
            e.printStackTrace();
        }
    }

    public static String toMd5(String texto){
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII text the hash depends
            // on it.
            digest.update(texto.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // The 16 digest bytes become 32 lowercase hex characters. & 0xFF turns a signed byte
            // into 0 to 255, and values under 16 get a leading zero, e.g. 10 becomes "0a", so
            // every byte takes two characters.
            for (int i = 0; i < messageDigest.length; i++){
                if ((messageDigest[i] & 0xFF) < 16) {
                    hexString.append("0" + Integer.toHexString(0xFF & messageDigest[i]));

                } else {
                    hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
                }
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if MD5 is unavailable.
        return "";
    }

    /**
     * One try block covers every step, so an exception skips the remaining cleanup and is only
     * logged. Preferences are reset before the database and files are removed.
     */
    public static void unlink(){
        try {
            PreferencesController.setIsLogged(false);
            PreferencesController.cleanAlbums();

            PreferencesController.setClassesCommit(0);
            PreferencesController.setSheetsCommit(0);
            PreferencesController.setSmilesCommit(0);

            DDBBManager.getInstance().clearDatabase();

            Tools.deleteFolderAndContent(Configuration.ABS_PATH_APP_STORAGE + "avatars/");
            Tools.deleteFolderAndContent(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/");
            Tools.deleteFolderAndContent(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Smiles/");
            // This folder is removed with deleteRecursive, so its subfolders go too, unlike the
            // three folders above.
            Tools.deleteRecursive(new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/"));


            Application.getInstance().setSessionId(null);
            Application.getInstance().selectedClass = null;

        }catch (Exception e){
            AppLogger.error("Exception unlink");
            e.printStackTrace();
        }
    }

    /**
     * "landscape.jpeg" is kept in the app's cache folder, and every call overwrites the same file.
     * The input stream is closed on success. On IOException the error is logged and null is
     * returned.
     */
    public static File createFileFromInputStream(InputStream inputStream) {

        try{
            File f = new File(Resources.getContext().getCacheDir(), "landscape.jpeg");
            OutputStream outputStream = new FileOutputStream(f);
            byte buffer[] = new byte[1024];
            int length = 0;

            while((length=inputStream.read(buffer)) > 0) {
                outputStream.write(buffer,0,length);
            }

            outputStream.close();
            inputStream.close();

            return f;
        }catch (IOException e) {
            AppLogger.error("Exception creating file from input stream " + e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true when the stored version differs from the installed versionName or equals
     * "0.0.0", and always stores the installed one afterwards. Stored "1.2" with installed "1.3"
     * gives true, and a second call then gives false.
     */
    public static boolean controlVersion(Context context){
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            AppLogger.error("Exception control version: " + e.toString());
            e.printStackTrace();
        }

        String lastVersion = PreferencesController.getLastVersion();
        boolean result;
        AppLogger.info("last version: "+lastVersion);
        if(lastVersion.equals(versionName) && !lastVersion.equals("0.0.0"))
            result = false;
        else
            result = true;

        AppLogger.info("is other version?  " + result);
        PreferencesController.setLastVersion(versionName);

        return result;
    }

    public static boolean isFirstInstall(Context context) {
        try {
            // Equal first-install and last-update times mean the package has not been updated
            // since it was installed. A failed lookup also counts as a first install.
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime
                    == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime) {
                // probably the first install
                return true;
            } else {
                // may be an update
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return true;
    }

    public static boolean isInstallFromUpdate(Context context) {
        try {
            // The exact inverse of isFirstInstall, including the failure case, which returns false
            // here.
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime
                    == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime) {
                // probably the first install
                return false;
            } else {
                // may be an update
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only the three rotation constants map to degrees. Normal, flipped, transposed and undefined
     * orientations all give 0, which generateThumb treats as no rotation.
     */
    public static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

}
