/*
 * Keeps process-wide state shared between screens in one lazily created instance: the session id
 * and login flags, the current QR, album, class, student and sheet selections, filter and student
 * lists, the socket, and a smile counter. Only the session fields go through accessors; all others
 * are public and read or written directly. The collections start null and must be assigned by a
 * caller before use.
 */
package com.braratro.croqueta.Utils;

import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Models.AlbumModel;
import com.braratro.croqueta.Models.ClassModel;
import com.braratro.croqueta.Models.SheetModel;
import com.braratro.croqueta.Models.StudentModel;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to save some critical application data using the singleton pattern
 */
public class Application {

    //------------------------- Singleton pattern ------------------------------------------------
    private static Application INSTANCE = null;

    /**
     * Synchronized so that two threads calling at once cannot create two instances; the first call
     * creates the object and later calls return the same one.
     */
    public static synchronized Application getInstance() {

        if (INSTANCE == null)
            INSTANCE = new Application();

        return INSTANCE;
    }
    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private Application() {
    }
    //--------------------------------------------------------------------------------------------

    // Session
    private String sessionId;
    /**
     * Both flags start false until a setter changes them.
     */
    private boolean isLogued = false;
    private boolean isGoogleUser = false;
    public String QR;

    public AlbumModel selectedAlbum;

    public boolean firstTimeLaunched = false;
    public boolean croquetaTime = false;
    public String croquetaWord;
    public String croquetaGuid;
    public String croquetaClass;

    public int smiles = 0;
    public String loginUrl;

    // Select multiple students
    public ArrayList<StudentModel> selectedStudentsToSave;

    // filters
    public ArrayList<Configuration.FILTERS> selectedFilters;

    // Sockets vars
    public Socket socket;

    // Parse Arrays
    public ArrayList<StudentModel> students;
    public ArrayList<ClassModel> classes;


    public HashMap<Integer, Float> faces;

    // temp data
    public ClassModel selectedClass;
    public StudentModel selectedStudent;

    // Composition data
    public SheetModel selectedSheet;
    public ArrayList<SheetModel> expandedSheet;


    // Avatars URLs
    public ArrayList<String> AvatarUrls;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setIsLogued(boolean isLogued) {
        this.isLogued = isLogued;
    }

    public boolean getIsLogued() {
        return isLogued;
    }

    public void setIsGoogleUser(boolean isGoogleUser) {
        this.isGoogleUser = isGoogleUser;
    }

    public boolean isGoogleUser() {
        return isGoogleUser;
    }
}
