/*
 * Runs the app's main menu screen. It opens feature screens from icon taps, toggles a profile menu
 * and a language picker, and signs the user out when needed. Session state comes from the
 * Application singleton (the session id and the firstTimeLaunched flag) and from
 * PreferencesController. The order in onCreate matters: views are bound before checkIfNeedToUnlink
 * and setFonts use them, and authPreferences exists before its stored version is read. With no
 * session it starts a discovery. With a session it may reset the classes commit and then requests
 * classes.
 */
package com.braratro.croqueta.Activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.ClassesController;
import com.braratro.croqueta.Controllers.PreferencesController;
import com.braratro.croqueta.Controllers.UserController;
import com.braratro.croqueta.CustomViews.CroquetaDialog;
import com.braratro.croqueta.Interfaces.UserInterface;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AuthPreferences;
import com.braratro.croqueta.Utils.ConnectionManager;
import com.braratro.croqueta.Utils.AppLogger;

public class MainActivity extends BaseActivity implements ConnectionManager.Listener, UserInterface {

    private UserController userController;
    private ClassesController classesController;
    /**
     * Holds the stored version code that checkIfNeedToUnlink reads and then overwrites with the
     * installed versionCode.
     */
    private AuthPreferences authPreferences;
    private CroquetaDialog dialog;

    @BindView(R.id.iv_croqueta_main)        ImageView ivDebug;
    @BindView(R.id.iv_avatar)               ImageView ivAvatar;
    @BindView(R.id.ll_profile_menu_container) LinearLayout llProfileContainer;
    @BindView(R.id.ll_change_language)      LinearLayout llChangeLanguage;
    @BindView(R.id.ll_close_session)        LinearLayout llCloseSession;
    @BindView(R.id.rl_language_fade)        RelativeLayout rlLanguageFade;
    @BindView(R.id.ll_language_selector)    LinearLayout llLanguageSelector;
    @BindView(R.id.rl_spanish)              RelativeLayout rlSpanish;
    @BindView(R.id.tv_spanish)              TextView tvSpanish;
    @BindView(R.id.rl_valencian)            RelativeLayout rlValencian;
    @BindView(R.id.tv_valencian)            TextView tvValencian;
    @BindView(R.id.rl_galician)             RelativeLayout rlGalician;
    @BindView(R.id.tv_galician)             TextView tvGalician;
    @BindView(R.id.iv_porfolio_item)        ImageView ivPorfolio;
    @BindView(R.id.tv_porfolio_item)        TextView tvPorfolio;
    @BindView(R.id.iv_applau_item)          ImageView ivApplause;
    @BindView(R.id.tv_applau_item)          TextView tvApplause;
    @BindView(R.id.iv_camera_item)          ImageView ivCamera;
    @BindView(R.id.tv_camera_item)          TextView tvCamera;
    @BindView(R.id.iv_word_item)            ImageView ivWord;
    @BindView(R.id.tv_word_item)            TextView tvWord;
    @BindView(R.id.iv_smile_item)           ImageView ivSmile;
    @BindView(R.id.tv_smile_item)           TextView tvSmile;
    @BindView(R.id.iv_box_item)             ImageView ivBox;
    @BindView(R.id.tv_box_item)             TextView tvBox;
    @BindView(R.id.tv_version)              TextView tvVersion;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources.setRotation(this);
        setContentView(R.layout.activity_main);
        AppLogger.info("MainActivity Oncreate");
        // Binding has to follow setContentView so the ids resolve. Until this line every @BindView
        // field is null, and setFonts, initViewListeners and checkIfNeedToUnlink all dereference
        // them.
        ButterKnife.bind(this);

        // Created before checkIfNeedToUnlink, which both reads and writes the stored version
        // through it.
        if(authPreferences == null) authPreferences = new AuthPreferences(this);


        userController = new UserController(this, this);
        classesController = new ClassesController(this);

        dialog = new CroquetaDialog(this);

        checkIfNeedToUnlink();
        setFonts();
        initViewListeners();

        // Without a session id, discovery is started here. The classes request below runs only
        // when a session id is already present.
        if(Application.getInstance().getSessionId() == null) userController.doDiscover(true);


        try {
            // A versionName such as "1.4" is shown as "v1.4". If the package lookup throws, the
            // exception is swallowed and the label keeps its layout text.
            tvVersion.setText("v"+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        }catch (Exception e){}


        // This is set after initViewListeners, so the check at the start of that method sees the
        // earlier value. On any later onCreate, such as after recreate() from a language choice,
        // the flag is already true and the connection listener is not added again.
        Application.getInstance().firstTimeLaunched = true;

        //Comprobar version para cuando se acutaliza la app
        //para luego saber si tiene que recargar el listado completo de clases
        if(Application.getInstance().getSessionId() != null){
            // The reset to 0 happens before requestClasses is called, and only when
            // Tools.controlVersion returns true.
            if(Tools.controlVersion(this))PreferencesController.setClassesCommit(0);

            classesController.requestClasses();
        }
    }

    /**
     * Applies Configuration.typeDog to the six feature labels and the three language labels. It
     * depends on the views already being bound.
     */
    private void setFonts(){
        tvPorfolio.setTypeface(Configuration.typeDog);
        tvApplause.setTypeface(Configuration.typeDog);
        tvCamera.setTypeface(Configuration.typeDog);
        tvWord.setTypeface(Configuration.typeDog);
        tvSmile.setTypeface(Configuration.typeDog);
        tvBox.setTypeface(Configuration.typeDog);

        tvSpanish.setTypeface(Configuration.typeDog);
        tvValencian.setTypeface(Configuration.typeDog);
        tvGalician.setTypeface(Configuration.typeDog);
    }



    private void initViewListeners(){
        // The connection listener is registered only while firstTimeLaunched is still false.
        if(!Application.getInstance().firstTimeLaunched){
            ConnectionManager.getSingleton(this).addListener(this);
        }

        // Registered through a static setter, so the listener is held at class level rather than
        // by this userController instance. avatarUpdated is the UserInterface callback implemented
        // below.
        UserController.setUserListener(this);

        // Loads the saved avatar from a fixed path under the app storage root, and falls back to
        // the default user drawable when none exists.
        if(userController.existAvatar()){
            ivAvatar.setImageBitmap(Tools.getBitmapFromPath(Configuration.ABS_PATH_APP_STORAGE + "avatars/avatar.png"));
        }else {
            ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.user_default));
        }

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(llProfileContainer.getVisibility() == View.VISIBLE){
                    llProfileContainer.setVisibility(View.GONE);
                }else {
                    // bringToFront makes the menu draw above its sibling views before it becomes
                    // visible. A second tap on the avatar hides it again.
                    llProfileContainer.bringToFront();
                    llProfileContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        llChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the profile menu, then shows the fade overlay and the language selector
                // together so that one tap on the overlay can dismiss both.
                llProfileContainer.setVisibility(View.GONE);
                rlLanguageFade.setVisibility(View.VISIBLE);
                llLanguageSelector.setVisibility(View.VISIBLE);
            }
        });
        rlLanguageFade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlLanguageFade.setVisibility(View.GONE);
                llLanguageSelector.setVisibility(View.GONE);
            }
        });
        rlSpanish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.info("click on spanish");
                // Stores the language code, hides the picker, then calls recreate(). The activity
                // is rebuilt and onCreate runs again under the new setting. The Valencian and
                // Galician handlers follow the same steps with "ca" and "gl".
                PreferencesController.setLanguage("es");
                rlLanguageFade.setVisibility(View.GONE);
                llLanguageSelector.setVisibility(View.GONE);
                recreate();
            }
        });
        rlValencian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.info("click on valencian");
                PreferencesController.setLanguage("ca");
                rlLanguageFade.setVisibility(View.GONE);
                llLanguageSelector.setVisibility(View.GONE);
                recreate();
            }
        });
        rlGalician.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.info("click on galician");
                PreferencesController.setLanguage("gl");
                rlLanguageFade.setVisibility(View.GONE);
                llLanguageSelector.setVisibility(View.GONE);
                recreate();
            }
        });


        llCloseSession.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // The session is unlinked first, then the login screen opens. finish() is not
                // called, so this activity stays on the back stack beneath it.
                Tools.unlink();

                llProfileContainer.setVisibility(View.GONE);
                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(i);

            }
        });

        ivPorfolio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PorfolioActivity2.class));
            }
        });
        ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, ScanActivity.class);
                startActivity(i);
            }
        });
        ivSmile.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SmileInitialActivity.class));
            }
        });
        ivWord.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SecretWordActivity.class));
            }
        });
        ivBox.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LightBoxInitialActivity.class));
            }
        });
        ivApplause.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ApplauseActivity.class));
            }
        });
        ivDebug.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Tapping the main logo image lists all preference keys.
                PreferencesController.listAllKeys();
            }
        });
    }

    //CONNECTION MANAGER CALLBACK
    @Override
    public void notifyConnectionChange(boolean isOnline) {
        AppLogger.info("notifyConnectionChange: "+isOnline);
        // Only a change to online acts. It recreates the controller if it is missing and always
        // rediscovers, whatever the current session.
        if(isOnline){
            if(userController == null) userController = new UserController(this, this);
            userController.doDiscover(true);
        }
    }


    @Override public void avatarUpdated() {
        // Reloads the avatar from the same fixed path used in initViewListeners, so the image
        // reflects the newest saved file.
        ivAvatar.setImageBitmap(Tools.getBitmapFromPath(Configuration.ABS_PATH_APP_STORAGE + "avatars/avatar.png"));
    }


    // Back navigation is disabled on the main screen
    @Override public void onBackPressed() {
    }


    /**
     * Signs the user out and opens login only when all three conditions hold: this is not a first
     * install, the install came from an update, and no version was stored (-1). The current
     * versionCode is saved right after the check. For example, stored -1 on an update leads to
     * unlink, while stored 12 skips it, and every later launch then finds a stored value.
     */
    private void checkIfNeedToUnlink(){
        AppLogger.info("NEED TO UNLINK? isFirstInstall: "+Tools.isFirstInstall(this));
        AppLogger.info("NEED TO UNLINK? isInstallFromUpdate: "+Tools.isInstallFromUpdate(this));
        AppLogger.info("NEED TO UNLINK? VERSION STORAGED: "+authPreferences.getVersion());

        if(!Tools.isFirstInstall(this) && Tools.isInstallFromUpdate(this) && authPreferences.getVersion() == -1){
            Tools.unlink();
            // Hides the profile menu before the login screen opens. This activity is not finished
            // here either.
            llProfileContainer.setVisibility(View.GONE);
            startActivity(new Intent(this, LoginActivity.class));
        }

        //save VERSION AFTER VALIDATE
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The code is written on every launch, after the check, so the -1 condition can hold
            // at most once per stored state.
            authPreferences.setVersion(pInfo.versionCode);
        }catch (Exception e){
            AppLogger.error("Exception setting version "+e);
            e.printStackTrace();
        }

    }


}
