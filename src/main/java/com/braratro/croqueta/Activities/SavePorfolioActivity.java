/*
 * Saves a portfolio page image kept in app storage into an album for chosen students. The user
 * picks or creates an album and picks students; tapping save then calls
 * PorfolioController.saveSheet. onCreate binds the views, wires the listeners, loads albums from
 * preferences, then reads and consumes any pending QR from Application, whose parsed value becomes
 * the preselected album. Students travel through Application.selectedStudentsToSave:
 * checkSelectedStudent seeds it with Application.selectedStudent, PorfolioStudentsToSaveActivity
 * replaces it, and onActivityResult redraws the grid from it.
 */
package com.braratro.croqueta.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Adapters.AdapterStudent;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.PorfolioController;
import com.braratro.croqueta.Controllers.PreferencesController;
import com.braratro.croqueta.CustomViews.AutofitRecyclerView;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;

import java.util.ArrayList;
import java.util.Set;

public class SavePorfolioActivity extends BaseActivity {

    @BindView(R.id.iv_porfolio_preview_to_save)
    ImageView ivPreview;

    @BindView(R.id.tv_save_porfolio)
    TextView tvSave;

    @BindView(R.id.rl_save_porfolio_toolbar)
    RelativeLayout rlPorfolio;

    @BindView(R.id.iv_back_from_save_porfolio)
    ImageView ivBack;

    @BindView(R.id.iv_background_back_from_save_porfolio)
    ImageView ivBackgroundBack;

    @BindView(R.id.tv_select_album_to_save)
    TextView tvSelectAlbum;

    @BindView(R.id.et_album_name)
    EditText etAlbumName;

    @BindView(R.id.ll_new_album_container)
    LinearLayout llNewAlbum;

    @BindView(R.id.tv_save_new_album)
    TextView tvSaveNewAlbum;

    @BindView(R.id.tv_cancel_new_album)
    TextView tvCancelNewAlbum;

    @BindView(R.id.ll_create_new_album)
    LinearLayout llOpenCreateNewAlbum;

    @BindView(R.id.rl_open_album_selector)
    RelativeLayout llOpenAlbumSelector;

    @BindView(R.id.tv_album_name)
    TextView tvAlbumName;

    @BindView(R.id.ll_album_selector_container)
    LinearLayout llAlbumSelector;

    @BindView(R.id.lv_porfolio_class_selector)
    ListView lvAlbums;

    @BindView(R.id.btn_open_student_picker)
    Button btnOpenStudentPicker;

    @BindView(R.id.iv_unknown_student)
    ImageView ivUnknown;

    @BindView(R.id.rv_selected_students)
    AutofitRecyclerView rvStudents;

    @BindView(R.id.ll_save_porfolio_students_selector)
    LinearLayout llStudentContainer;

    /**
     * Raw ArrayAdapter of album names; names typed into the new-album box are appended here before
     * they are ever stored.
     */
    private ArrayAdapter adapter;
    /**
     * Request code for the student picker, matched in onActivityResult.
     */
    private final int PORFOLIO = 1;
    private PorfolioController porfolioController;
    /**
     * Kept from Application.QR so it can still be passed to saveSheet after the shared copy is
     * cleared.
     */
    private String qr;
    /**
     * Set from the parsed QR or by tapping a row of the album list; saving is refused while it is
     * null.
     */
    private String selectedAlbum;
    /**
     * Last name typed in the new-album box; it is written to preferences only when a save goes
     * through.
     */
    private String tempAlbum;
    private AdapterStudent adapterStudent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources.setRotation(this);
        setContentView(R.layout.activity_save_porfolio);
        Tools.changeStatusBarColor(ContextCompat.getColor(this, R.color.blue_porfolio), this);
        ButterKnife.bind(this);
        setFonts();
        initViews();
        initAlbumList();
        porfolioController = new PorfolioController(this);

        // The QR is used once: nulling Application.QR keeps a later onCreate from parsing it
        // again.
        if (Application.getInstance().QR != null) {
            qr = Application.getInstance().QR;
            selectedAlbum = porfolioController.parseQR(qr);
            tvAlbumName.setText(selectedAlbum);
            Application.getInstance().QR = null;
        }

        checkSelectedStudent();
    }

    /**
     * Drops the pending student selection and opens ScanActivity with a slide-in animation;
     * super.onBackPressed is not called, so this activity stays in the back stack.
     */
    @Override
    public void onBackPressed() {
        if (Application.getInstance().selectedStudentsToSave != null)
            Application.getInstance().selectedStudentsToSave.clear();
        Intent intent = new Intent(SavePorfolioActivity.this, ScanActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
    }

    private void setFonts() {
        tvSave.setTypeface(Configuration.RobotoSlabBold);
        tvSelectAlbum.setTypeface(Configuration.RobotoSlabBold);
        btnOpenStudentPicker.setTypeface(Configuration.RobotoSlabBold);
    }

    private void initViews() {

        // Raises the toolbar above its siblings so the preview image cannot cover it.
        rlPorfolio.bringToFront();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ivBackgroundBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The path is fixed, so the preview always shows whatever temp.jpg holds at the time.
        Bitmap bitmap = Tools.getBitmapFromPath(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/temp.jpg");
        ivPreview.setImageBitmap(bitmap);

        llOpenAlbumSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llAlbumSelector.setVisibility(View.VISIBLE);
            }
        });

        llOpenCreateNewAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llNewAlbum.setVisibility(View.VISIBLE);
            }
        });

        tvCancelNewAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llNewAlbum.setVisibility(View.GONE);
                Resources.hideKeyboard(SavePorfolioActivity.this);
            }
        });

        // The typed name only joins the list; it becomes selectedAlbum once the user taps it
        // there, and it reaches preferences on a successful save.
        tvSaveNewAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tempAlbum = etAlbumName.getText().toString();
                adapter.add(tempAlbum);
                adapter.notifyDataSetChanged();
                llNewAlbum.setVisibility(View.GONE);
                Resources.hideKeyboard(SavePorfolioActivity.this);
            }
        });

        // The button and the placeholder image below both open the student picker with request
        // code PORFOLIO.
        btnOpenStudentPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SavePorfolioActivity.this, PorfolioStudentsToSaveActivity.class);
                startActivityForResult(intent, PORFOLIO);
            }
        });

        ivUnknown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SavePorfolioActivity.this, PorfolioStudentsToSaveActivity.class);
                startActivityForResult(intent, PORFOLIO);
            }
        });

        // Saving needs at least one student and a chosen album, for example one student plus the
        // album from the QR; with zero students or no album a toast is shown instead.
        // Application.selectedClass must be set, since its guid is read.
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Application.getInstance().selectedStudentsToSave == null) {
                    Application.getInstance().selectedStudentsToSave = new ArrayList<>();
                }

                if (Application.getInstance().selectedStudentsToSave.size() > 0 && selectedAlbum != null) {

                    if (tempAlbum != null) {
                        PreferencesController.addAlbum(tempAlbum);
                    }

                    // The shared student list is cleared only after saveSheet returns, so it is
                    // still filled while the call runs.
                    porfolioController.saveSheet(Application.getInstance().selectedClass.getGuid(), selectedAlbum, qr);
                    Application.getInstance().selectedStudentsToSave.clear();
                } else {
                    Resources.showToast(SavePorfolioActivity.this, getResources().getString(R.string.error_no_students_selected));
                }
            }
        });

        RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.activity_vertical_margin);
        rvStudents.addItemDecoration(itemDecoration);
        // Not fixed size, because the grid's content is swapped each time a selection comes back.
        rvStudents.setHasFixedSize(false);
    }

    private void initAlbumList() {

        // Albums come as a Set, so the list follows the set's iteration order; a null set gives an
        // empty list.
        Set<String> albums = PreferencesController.getAlbums();

        ArrayList<String> strings = new ArrayList<>();

        if (albums != null) {
            for (String album : albums) {
                strings.add(album);
            }
        }

        adapter = new ArrayAdapter<>(this, R.layout.layout_album, strings);
        lvAlbums.setAdapter(adapter);

        lvAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                llAlbumSelector.setVisibility(View.GONE);
                // Each row is a TextView, so its text is shown in the header, now in black, and
                // also kept as selectedAlbum.
                tvAlbumName.setText(((TextView) view).getText());
                tvAlbumName.setTextColor(SavePorfolioActivity.this.getResources().getColor(R.color.black));
                selectedAlbum = ((TextView) view).getText().toString();
            }
        });
    }

    /**
     * When a student was chosen before this screen opened, it is appended to the shared list, and
     * the grid takes the place of the placeholder image.
     */
    private void checkSelectedStudent() {

        if (Application.getInstance().selectedStudent != null) {

            if (Application.getInstance().selectedStudentsToSave == null) {
                Application.getInstance().selectedStudentsToSave = new ArrayList<>();
            }

            Application.getInstance().selectedStudentsToSave.add(Application.getInstance().selectedStudent);

            ivUnknown.setVisibility(View.GONE);
            rvStudents.setVisibility(View.VISIBLE);

            adapterStudent = new AdapterStudent(this, Application.getInstance().selectedStudentsToSave);
            rvStudents.setAdapter(adapterStudent);
        }
    }

    /**
     * Same equal four-side padding as in the student picker, so neighbouring cards sit twice the
     * dimension apart.
     */
    private class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        ItemOffsetDecoration(Context context, int itemOffsetId) {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the picker shows the grid; on cancel, the placeholder or the
        // earlier grid stays as it was.
        if (requestCode == PORFOLIO) {
            if (resultCode == RESULT_OK) {

                ivUnknown.setVisibility(View.GONE);
                rvStudents.setVisibility(View.VISIBLE);

                // A new adapter is built because the picker puts a different list object into
                // Application.selectedStudentsToSave.
                adapterStudent = new AdapterStudent(this, Application.getInstance().selectedStudentsToSave);
                rvStudents.setAdapter(adapterStudent);
            }
        }
    }
}
