/*
 * Shows a form that creates a new collaborator, or edits one when the static userData is set
 * before the activity starts. On save, verifyData checks the fields and then sends either a signup
 * request or an update request. After that it may send a role-permission request, and finally it
 * may upload the photo, with or without a face crop first. The server type from ServerConfig
 * changes three things: which spinner labels are used, how spinner positions map to role codes,
 * and which image path runs. State is shared with other screens through static fields: image and
 * initCamera for the camera result, changeSave for the caller, and
 * AddWorkAreaSeniorActivity.listIdsWA for supervised areas.
 */
package com.app.attendancesolutions.Activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.app.attendancesolutions.Adapters.ListViewUsers;
import com.app.attendancesolutions.AntiSpoofing.mtcnn.MTCNN;
import com.app.attendancesolutions.Dialogs.DialogSelectReaders;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.CallbackUpload;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Model.Users;
import com.app.attendancesolutions.PrincipalActivity;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Spinner.MultipleSelectionSpinner;
import com.app.attendancesolutions.Utils.App;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.Request;
import com.app.attendancesolutions.Utils.ServerConfig;
import com.app.attendancesolutions.realTimeReconigtion.data.TAFace;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.mlkit.vision.face.Face;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several public static fields act as a channel between this screen and the activities it opens or
 * is opened from. They outlive any single instance, which is why the back and destroy paths reset
 * them.
 */
public class RegisterUsrActivity extends AppCompatActivity  {

    /**
     * Holds the photo currently shown in img. It is filled by viewImgUrl, or picked up in onResume
     * when initCamera is set. It is replaced by each rotation and read by methodImageCrop and
     * uploadImageNormal.
     */
    public static Bitmap image;
    /**
     * Request code passed to requestPermissions when the camera or storage permission is not yet
     * granted.
     */
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    /**
     * When non-null the form works in edit mode: request copies its values into the views. It must
     * be assigned before onCreate runs, because request reads it there. Every exit path sets it
     * back to null.
     */
    public static Users userData = null;
    /**
     * Read once in onResume. When it is true and image is non-null, the picture is shown,
     * updateImage is set, and the flag is reset to false so the same picture is not applied again.
     */
    public static boolean initCamera;

    /**
     * Prefix used to zero-pad single-digit days and months in the date pickers.
     */
    private static final String CERO = "0";

    /**
     * Separator used to join the year, month and day parts of dateA and dateB.
     */
    private static final String GUION = "-";

    private CoordinatorLayout coordinatorLayout;
    private EditText name, phone, rfc, address, nss, birthday, admission,
            user, password, noEmploye, idLoginEdt, job;
    private TextView nameTw, phoneTw, rfcTw, addressTw, nssTw, birthdayTw, admissionTw,
            userTw, passwordTw, noEmployeTw, jobTw, addWorksSenior;

    private RadioButton male, female;

    private CheckBox chkBxConfig, chkBxWorkArea, chkBxAdmin, chkBxAttendance, chkBxReport, chkBxAttPhoto;

    private RelativeLayout userRl, pwdRl, jobRl;

    private ImageView checkPwd;

    private LinearLayout llPermission;

    private CircleImageView img ;

    private FloatingActionButton fabCamera, fabRotate;

    private Spinner typeUser, workArea, typeAdd;

    private DialogSelectReaders dialogSelectReaders;

    /**
     * The permission ints are 0 or 1, mirrored from the checkboxes in inputs, and sent by
     * queryPostRH. sex is 0 when male is checked and 1 when female is checked.
     */
    private int configPermission = 0,
            attendancePermission = 0, workAreaPermission = 0, reportPermission = 0, reportRealPermission = 0,
            adminPermission = 0, sex = 0;

    /**
     * fecha de nacimiento
     */
    private String dateB = "";

    /**
     * fecha de admisión
     */
    private String dateA = "";

    /**
     * True while the password is shown as plain text. It is toggled by onClickViewPassword.
     */
    private boolean check = false;

    /**
     * Sent as the handbook parameter. The mapping is inverted: the listener sets 1 when
     * chkBxAttPhoto is unchecked and 0 when it is checked. The field starts at 0.
     */
    private int handBook = 0;

    /**
     * The calendar is captured when the activity object is built. Both date pickers therefore open
     * on that day, not on a date already chosen.
     */
    public final Calendar c = Calendar.getInstance();
    private Loader loader;
    /**
     * The month is zero-based, as DatePickerDialog expects, so it can be passed straight to the
     * dialog.
     */
    final int mes = c.get(Calendar.MONTH);
    final int dia = c.get(Calendar.DAY_OF_MONTH);
    final int anio = c.get(Calendar.YEAR);


    /**
     * 0 means no account exists yet, so verifyData chooses signup; any other value chooses update.
     * After a successful signup it holds the returned id, so the later rol and image requests
     * refer to the new account.
     */
    private int idLogin = 0;

    /**
     * Becomes true once a picture is loaded from the server or from the camera. Every save path
     * checks it to decide whether to run the image steps or finish straight away.
     */
    private boolean updateImage = false;

    /**
     * Face bitmap returned by TAFace detection. queryUploadImage sends it as the image parameter.
     */
    private Bitmap imageCrop;

    /**
     * Built from the app assets in onCreate. It stays null if loading throws IOException.
     */
    private MTCNN mtcnn;

    /**
     * Role code sent as rol. It is set from the typeUser position through the mappings in
     * dataGurpa, and positions are not equal to codes; for example, position 5 gives role 3 in
     * server type 0.
     */
    private int typeRolUsr = 0;

    private Uri uriPath;

    /**
     * listAreasId and listAreasName are parallel lists, so index i of one matches index i of the
     * other. When onResume fills them, index 0 holds the placeholder id "0". The Sup lists hold
     * the same areas without the placeholder. Example: one area with id "7" named A gives
     * listAreasId ["0","7"] and listAreasIdSup ["7"].
     */
    private List<String> listAreasId = new ArrayList<>(),
            listAreasName = new ArrayList<>(), listAreasIdSup = new ArrayList<>(),
            listAreasNameSup = new ArrayList<>();

    private MultipleSelectionSpinner selectionSpinner;

    /**
     * Points at the live instance, and is assigned in onCreate.
     */
    public static RegisterUsrActivity registerUsrActivity;

    /**
     * Set to true just before AddWorkAreaSeniorActivity is opened from this screen.
     */
    public static boolean listAreasSenior;

    /**
     * JSON entries for the areas already assigned to roles 6 and 7. It is cleared when edit mode
     * starts and on the back paths.
     */
    public static List<JSONObject> listAreas = new ArrayList<>();

    /**
     * Counts quarter turns applied by onClickRotate, cycling 0, 1, 2, 3 and back to 0.
     */
    private int count = 0;

    /**
     * Set to true on every successful save path just before finish. It is public and static, so
     * other code can see that a save happened.
     */
    public static boolean changeSave = false;

    /**
     * listAreasAsingSup holds the area ids sent as the group parameter in server type 1.
     * listAreasAsingSupAdd holds the matching names, used only to preselect the multiple-selection
     * spinner.
     */
    private List<String> listAreasAsingSup = new ArrayList<>(), listAreasAsingSupAdd = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups in finds need the layout set first, so setContentView must come before
        // any of the setup calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_usr);
        // Registers this activity and its context with the helper classes. Request.executeTimeout
        // and TAFace.get() are later called without a context and depend on this step.
        AttendanceSolutions.setActivity(this);
        Request.context(this);
        Request.context(this);
        registerUsrActivity = this;
        TAFace.get(this);
        // On API 26 and above, autofill is switched off for the whole view tree, so the user,
        // password and personal fields are not offered saved values.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        // Keeps the soft keyboard closed when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        try {
            // If the assets cannot be read the error is only printed and the form keeps working,
            // with mtcnn left null.
            mtcnn = new MTCNN(getAssets());
        } catch (IOException e) {
            e.printStackTrace();
        }


        loader = new Loader(this);

        // In server type 0 only the main area lists are taken over; type 1 also takes the
        // supervisor lists. These are assignments, not copies, so the later clear and add calls in
        // onResume change the principal activity's lists too. When the source is empty, the new
        // empty lists are kept and onResume fills them.
        if (ServerConfig.Instance().getType() == 0) {
            if (PrincipalActivity.listAreasId.size() > 0) {
                listAreasName = PrincipalActivity.listAreasName;
                listAreasId = PrincipalActivity.listAreasId;
            }
        }else{
            if (PrincipalGurpaActivity.listAreasId.size() > 0) {
                listAreasName = PrincipalGurpaActivity.listAreasName;
                listAreasId = PrincipalGurpaActivity.listAreasId;
                listAreasNameSup = PrincipalGurpaActivity.listAreasNameSup;
                listAreasIdSup = PrincipalGurpaActivity.listAreasIdSup;
            }
        }
        // The order matters: finds binds the views that inputs, dataGurpa and request all use.
        // request must also come after dataGurpa, because the typeUser selections it makes rely on
        // the adapter and listener set up there.
        finds();
        inputs();
        dataGurpa();

        request();


    }

    @SuppressLint("RestrictedApi")
    private void dataGurpa(){
        // Server type 1 hides the add-type spinner and the rotate button. In edit mode the camera
        // button switches to a face icon and opens the reader dialog; for a new user it is hidden,
        // because onClickCamera needs userData in that mode.
        if (ServerConfig.Instance().getType() == 1) {
            typeAdd.setVisibility(View.GONE);
            fabRotate.setVisibility(View.GONE);
            if (userData != null){
                fabCamera.setImageDrawable(getResources().getDrawable(R.drawable.ic_facerecognition));
            }else {
                fabCamera.setVisibility(View.GONE);
            }
            
            // Server type 1 replaces the typeUser entries with the type_user_gurpa array, which
            // has five positions (0 to 4).
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.type_user_gurpa, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeUser.setAdapter(adapter);

            typeUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Mapping for server type 1: positions 0 to 3 give roles 0 to 3, and position
                    // 4 gives role 8. Roles 1, 2 and 3 show the user and password rows, which
                    // verifyData then requires.
                    switch (position) {
                        // Position 0 is the unselected state: it hides every role-specific
                        // section, and verifyData rejects it.
                        case 0:
                            typeRolUsr = 0;
                            userRl.setVisibility(View.GONE);
                            pwdRl.setVisibility(View.GONE);
                            workArea.setVisibility(View.GONE);
                            selectionSpinner.setVisibility(View.GONE);
                            llPermission.setVisibility(View.GONE);
                            addWorksSenior.setVisibility(View.GONE);
                            chkBxAttPhoto.setVisibility(View.GONE);
                            break;
                        case 1:
                            typeRolUsr = 1;
                            userRl.setVisibility(View.VISIBLE);
                            pwdRl.setVisibility(View.VISIBLE);
                            workArea.setVisibility(View.GONE);
                            selectionSpinner.setVisibility(View.GONE);
                            chkBxAttPhoto.setVisibility(View.GONE);
                            llPermission.setVisibility(View.GONE);
                            addWorksSenior.setVisibility(View.GONE);
                            break;
                        case 2:
                            typeRolUsr = 2;
                            chkBxAttPhoto.setVisibility(View.GONE);
                            userRl.setVisibility(View.VISIBLE);
                            pwdRl.setVisibility(View.VISIBLE);
                            workArea.setVisibility(View.GONE);
                            selectionSpinner.setVisibility(View.GONE);
                            // Only the role-2 position shows the permission checkboxes. The save
                            // callbacks send those flags through queryPostRH when position 2 is
                            // selected.
                            llPermission.setVisibility(View.VISIBLE);
                            addWorksSenior.setVisibility(View.GONE);
                            break;
                        case 3:
                            typeRolUsr = 3;
                            userRl.setVisibility(View.VISIBLE);
                            pwdRl.setVisibility(View.VISIBLE);
                            // Role 3 in this mode shows both the single work-area spinner and the
                            // multiple-selection spinner for the group areas.
                            workArea.setVisibility(View.VISIBLE);
                            selectionSpinner.setVisibility(View.VISIBLE);
                            llPermission.setVisibility(View.GONE);
                            addWorksSenior.setVisibility(View.GONE);
                            break;
                        case 4:
                            typeRolUsr = 8;
                            userRl.setVisibility(View.GONE);
                            pwdRl.setVisibility(View.GONE);
                            workArea.setVisibility(View.VISIBLE);
                            selectionSpinner.setVisibility(View.GONE);
                            llPermission.setVisibility(View.GONE);
                            addWorksSenior.setVisibility(View.GONE);
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }else{
            // Server type 0 keeps the layout's typeUser entries. The mapping is 0 to 0, 1 to 1, 2
            // to 2, 3 to 7, 4 to 6, 5 to 3, 6 to 4 and 7 to 5, which is why the cases below are
            // not in position order.
            typeUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            typeRolUsr = 0;
                            userRl.setVisibility(View.GONE);
                            pwdRl.setVisibility(View.GONE);
                            workArea.setVisibility(View.GONE);
                            llPermission.setVisibility(View.GONE);
                            addWorksSenior.setVisibility(View.GONE);
                            chkBxAttPhoto.setVisibility(View.GONE);
                            break;
                        case 1:
                            typeRolUsr = 1;
                            userRl.setVisibility(View.VISIBLE);
                            pwdRl.setVisibility(View.VISIBLE);
                            workArea.setVisibility(View.GONE);
                            chkBxAttPhoto.setVisibility(View.GONE);
                            llPermission.setVisibility(View.GONE);
                            addWorksSenior.setVisibility(View.GONE);
                            break;
                        case 2:
                            typeRolUsr = 2;
                            chkBxAttPhoto.setVisibility(View.GONE);
                            userRl.setVisibility(View.VISIBLE);
                            pwdRl.setVisibility(View.VISIBLE);
                            workArea.setVisibility(View.GONE);
                            llPermission.setVisibility(View.VISIBLE);
                            addWorksSenior.setVisibility(View.GONE);
                            break;
                        case 5:
                            typeRolUsr = 3;
                            userRl.setVisibility(View.VISIBLE);
                            pwdRl.setVisibility(View.VISIBLE);
                            workArea.setVisibility(View.VISIBLE);
                            llPermission.setVisibility(View.GONE);
                            // Only roles 3 and 4 show chkBxAttPhoto.
                            chkBxAttPhoto.setVisibility(View.VISIBLE);
                            if (userData != null) {
                                // An unchecked box means handBook 1 in the listener set in inputs,
                                // so a stored handbook of 1 is shown as unchecked.
                                if (userData.getHandbook() == 1) {
                                    chkBxAttPhoto.setChecked(false);
                                }
                            }
                            addWorksSenior.setVisibility(View.GONE);
                            break;
                        case 6:
                            typeRolUsr = 4;
                            chkBxAttPhoto.setVisibility(View.VISIBLE);
                            if (userData != null) {
                                if (userData.getHandbook() == 1) {
                                    chkBxAttPhoto.setChecked(false);
                                }
                            }
                            userRl.setVisibility(View.GONE);
                            pwdRl.setVisibility(View.GONE);
                            workArea.setVisibility(View.VISIBLE);
                            llPermission.setVisibility(View.GONE);
                            addWorksSenior.setVisibility(View.GONE);
                            break;

                        case 7:
                            typeRolUsr = 5;
                            userRl.setVisibility(View.VISIBLE);
                            pwdRl.setVisibility(View.VISIBLE);
                            workArea.setVisibility(View.GONE);
                            chkBxAttPhoto.setVisibility(View.GONE);
                            addWorksSenior.setVisibility(View.GONE);
                            llPermission.setVisibility(View.GONE);
                            break;

                        case 4:
                            typeRolUsr = 6;
                            userRl.setVisibility(View.VISIBLE);
                            pwdRl.setVisibility(View.VISIBLE);
                            workArea.setVisibility(View.GONE);
                            // Roles 6 and 7 show the link that opens AddWorkAreaSeniorActivity.
                            // Their supervised areas travel as dataSups.
                            addWorksSenior.setVisibility(View.VISIBLE);
                            llPermission.setVisibility(View.GONE);
                            chkBxAttPhoto.setVisibility(View.GONE);
                            break;
                        case 3:
                            typeRolUsr = 7;
                            userRl.setVisibility(View.VISIBLE);
                            pwdRl.setVisibility(View.VISIBLE);
                            workArea.setVisibility(View.GONE);
                            addWorksSenior.setVisibility(View.VISIBLE);
                            llPermission.setVisibility(View.GONE);
                            chkBxAttPhoto.setVisibility(View.GONE);
                            break;

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    private void request(){

        // The adapters are bound to whatever the lists hold right now, which may be empty.
        // onResume rebinds them after fetching the areas.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,listAreasName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        workArea.setAdapter(adapter);

        selectionSpinner.setItems(listAreasNameSup, 0);

        /**
         * se llenan los campos con los datos del colaborador recibidos
         */
        if(userData != null){
            // listAreas is emptied before roles 6 and 7 add their entries again below, so
            // reopening in edit mode does not duplicate them.
            listAreas.clear();
            idLoginEdt.setText(userData.getId() + "");
            idLogin = userData.getId();
            // An image path containing "default" counts as no photo. Any other path is downloaded,
            // and viewImgUrl then sets updateImage, so saving afterwards runs the image steps too.
            if (!userData.getImage().contains("default")) {

                viewImgUrl(userData.getImage());

            }

            name.setText(userData.getName());
            nameTw.setVisibility(View.VISIBLE);

            noEmploye.setText(userData.getNoEmploye());
            noEmployeTw.setVisibility(View.VISIBLE);

            phone.setText(userData.getPhone());
            phoneTw.setVisibility(View.VISIBLE);

            rfc.setText(userData.getRfc());
            rfcTw.setVisibility(View.VISIBLE);

            address.setText(userData.getAddress());
            addressTw.setVisibility(View.VISIBLE);

            nss.setText(userData.getNss());
            nssTw.setVisibility(View.VISIBLE);

            admission.setText(userData.getDateAdmission());
            // The stored strings are kept unchanged in dateA and dateB and are sent back as they
            // are, unless the user picks a new date.
            dateA = userData.getDateAdmission();
            addressTw.setVisibility(View.VISIBLE);

            birthday.setText(userData.getDateBirthday());
            dateB = userData.getDateBirthday();
            birthdayTw.setVisibility(View.VISIBLE);

            jobTw.setVisibility(View.VISIBLE);
            job.setText(userData.getJob());

            // Only types 1 and 2 pick a typeAdd position. Any other value leaves position 0, which
            // verifyData rejects in server type 0.
            if (userData.getType() == 1) {
                typeAdd.setSelection(1);
            }else if(userData.getType() == 2){
                typeAdd.setSelection(2);
            }

            // Any value other than 0 is treated as female (1). toggle fires the radio listener,
            // which sets sex as well.
            if (userData.getSex() == 0) {
                male.toggle();
                sex = 0;
            }else{
                female.toggle();
                sex = 1;
            }
            user.setText(userData.getUser());
            try {
                // The stored password is decoded before it is shown. If decoding throws, the error
                // is printed and the field stays empty, so verifyData will ask for it when the row
                // is visible.
                password.setText(Methods.revertB64(userData.getPassword()));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // Reverse of the mappings in dataGurpa, from stored role to typeUser position. The
            // selection change reaches the listener, which then sets typeRolUsr and the section
            // visibility.
            if(userData.getRol() == 1){
                typeUser.setSelection(1);
            }else if(userData.getRol() == 2){
                typeUser.setSelection(2);

                // Checking a box fires its listener in inputs, so each permission int becomes 1
                // without being set directly.
                if (userData.getRolC() == 1 ) {
                    chkBxConfig.setChecked(true);
                }
                if (userData.getRolAtt() == 1 ) {
                    chkBxAttendance.setChecked(true);
                }
                if (userData.getRolWA() == 1) {
                    chkBxWorkArea.setChecked(true);
                }
                if (userData.getRolR() == 1 ) {
                    chkBxReport.setChecked(true);
                }
                if (userData.getRolAd() == 1 ) {
                    chkBxAdmin.setChecked(true);
                }



            }else if(userData.getRol() == 3){
                if (ServerConfig.Instance().getType() == 0) {
                    // Role 3 sits at position 5 in the server type 0 list and at position 3 in the
                    // type 1 list.
                    typeUser.setSelection(5);
                }else {
                    typeUser.setSelection(3);
                }
                // Finds the position whose id equals the stored area id. If nothing matches, the
                // spinner keeps its current position. This only matches ids already loaded when
                // request runs.
                for(int i=0; i<listAreasId.size(); i++){

                    if(listAreasId.get(i).equals(userData.getWorkArea())){
                        workArea.setSelection(i);
                    }
                }

                // For each stored group id, the id goes into listAreasAsingSup and the name at the
                // same index of the Sup lists goes into listAreasAsingSupAdd. Example: stored
                // ["7"], with Sup ids ["5","7"] and names ["A","B"], gives ids ["7"] and names
                // ["B"].
                if (userData.getListSupsAreasGurpa() != null ) {

                    for(int i=0; i< userData.getListSupsAreasGurpa().length(); i++){

                        listAreasAsingSup.add(userData.getListSupsAreasGurpa().optString(i));

                        for (int x = 0; x<listAreasIdSup.size();x++){
                            if (userData.getListSupsAreasGurpa().optString(i).equals(listAreasIdSup.get(x))){
                                listAreasAsingSupAdd.add(listAreasNameSup.get(x));
                            }
                        }

                    }
                    
                }
                // Preselects the group areas by name, so the selection depends on the Sup lists
                // being filled at this point.
                selectionSpinner.setSelection(listAreasAsingSupAdd);
                
            }else if(userData.getRol() == 4){
                typeUser.setSelection(6);
                // A stored area of "0" means none and selects the placeholder at position 0.
                // Otherwise the matching id is searched for, as for role 3.
                if(!userData.getWorkArea().equals("0")){

                    for (int i = 0; i < listAreasId.size(); i++) {
                        if (listAreasId.get(i).equals(userData.getWorkArea())) {
                            workArea.setSelection(i);
                        }
                    }
                }else{
                    workArea.setSelection(0);
                }
 
            }else if(userData.getRol() == 5){
                typeUser.setSelection(7);
            }else if(userData.getRol() == 6){
                typeUser.setSelection(4);
                if (userData.getListSups() != null ){

                   // Each supervised entry is kept whole in listAreas, and its nested area id goes
                   // into AddWorkAreaSeniorActivity.listIdsWA. That list is not cleared here; only
                   // the back paths and onDestroy clear it.
                   for(int i=0; i< userData.getListSups().length(); i++){

                        listAreas.add(userData.getListSups().optJSONObject(i));
                        AddWorkAreaSeniorActivity.listIdsWA.add(userData.getListSups().optJSONObject(i).optJSONObject("area").optInt("id"));
                   }

                }

            }else if(userData.getRol() == 7){
                typeUser.setSelection(3);
                if (userData.getListSups() != null ){
                    for(int i=0; i< userData.getListSups().length(); i++){

                        listAreas.add(userData.getListSups().optJSONObject(i));
                        AddWorkAreaSeniorActivity.listIdsWA.add(userData.getListSups().optJSONObject(i).optJSONObject("area").optInt("id"));
                    }
                }


            }else if (userData.getRol() == 8){

                // Role 8 only exists in the server type 1 list, where position 4 maps back to role
                // 8.
                typeUser.setSelection(4);
                if (!userData.getWorkArea().equals("0")){
                    
                    
                    for (int i = 0; i < listAreasId.size(); i++) {
                        if (listAreasId.get(i).equals(userData.getWorkArea())) {
                            workArea.setSelection(i);
                        }
                    }
                    
                }else {
                    workArea.setSelection(0);
                }



            }



        }


    }
    private void inputs(){

        // The link text is rendered underlined from HTML.
        addWorksSenior.setText(Html.fromHtml("<u>Asigna áreas de trabajo</u>"));
        // Each watcher below follows the same pattern: the label above a field is shown while the
        // field has text and hidden when it is emptied. This keeps the labels in step with both
        // user edits and the values set in request.
        noEmploye.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    noEmployeTw.setVisibility(View.VISIBLE);
                } else {
                    noEmployeTw.setVisibility(View.GONE);
                }
            }
        });
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    nameTw.setVisibility(View.VISIBLE);
                } else {
                    nameTw.setVisibility(View.GONE);
                }
            }
        });

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    phoneTw.setVisibility(View.VISIBLE);
                } else {
                    phoneTw.setVisibility(View.GONE);
                }
            }
        });

        rfc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    rfcTw.setVisibility(View.VISIBLE);
                } else {
                    rfcTw.setVisibility(View.GONE);
                }
            }
        });

        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    addressTw.setVisibility(View.VISIBLE);
                } else {
                    addressTw.setVisibility(View.GONE);
                }
            }
        });

        nss.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    nssTw.setVisibility(View.VISIBLE);
                } else {
                    nssTw.setVisibility(View.GONE);
                }
            }
        });

        birthday.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    birthdayTw.setVisibility(View.VISIBLE);
                } else {
                    birthdayTw.setVisibility(View.GONE);
                }
            }
        });

        admission.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    admissionTw.setVisibility(View.VISIBLE);
                } else {
                    admissionTw.setVisibility(View.GONE);
                }
            }
        });

        user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    userTw.setVisibility(View.VISIBLE);
                } else {
                    userTw.setVisibility(View.GONE);
                }
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    passwordTw.setVisibility(View.VISIBLE);
                } else {
                    passwordTw.setVisibility(View.GONE);
                }
            }
        });

        job.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    jobTw.setVisibility(View.VISIBLE);
                } else {
                    jobTw.setVisibility(View.GONE);
                }
            }
        });

        // Only the checked state is acted on. Checking one radio button unchecks the other, and
        // the newly checked one sets sex.
        male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    sex = 0;
                }
            }
        });
        female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    sex = 1;
                }
            }
        });
        // Each permission checkbox stores 1 or 0 in its int. These ints are what queryPostRH
        // sends, not the checkbox states.
        chkBxConfig.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    configPermission = 1;
                }else {
                    configPermission = 0;
                }
            }
        });
        chkBxWorkArea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    workAreaPermission = 1;
                }else {
                    workAreaPermission = 0;
                }
            }
        });
        chkBxReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    reportPermission = 1;
                }else {
                    reportPermission = 0;
                }
            }
        });
        chkBxAttendance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    attendancePermission = 1;
                }else {
                    attendancePermission = 0;
                }
            }
        });
        chkBxAdmin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    adminPermission = 1;
                }else {
                    adminPermission = 0;
                }
            }
        });

        // Inverted on purpose: checked gives handBook 0 and unchecked gives 1. This is the same
        // mapping request relies on when it unchecks the box for a stored handbook of 1.
        chkBxAttPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    handBook = 1;
                }else if(isChecked){
                    handBook = 0;
                }
            }
        });
    }

    /**
     * Binds every view field from activity_register_usr. It must run before any other method
     * touches a view, or those fields are still null.
     */
    private void finds(){


        selectionSpinner = findViewById(R.id.registerWorkSpinnerMultipleAreas);

        fabCamera = findViewById(R.id.registerCamera);
        fabRotate = findViewById(R.id.registerRotate);
        idLoginEdt = findViewById(R.id.registerIdloginEditTxt);
        typeAdd = findViewById(R.id.registerTypeAddSpinner);
        job = findViewById(R.id.registerJobEditTxt);
        jobTw = findViewById(R.id.registerJobTw);
        jobRl = findViewById(R.id.registerJobRl);
        addWorksSenior = findViewById(R.id.registerAddWorkSenior);
        chkBxAttPhoto = findViewById(R.id.registerChckBxAttendancePhoto);
        llPermission = findViewById(R.id.registerPermissionLl);


        coordinatorLayout = findViewById(R.id.registerCoL);
        img = findViewById(R.id.registerImg);
        checkPwd = findViewById(R.id.registerPwdImg);

        name = findViewById(R.id.registerNameEditTxt);
        phone = findViewById(R.id.registerPhoneEditTxt);
        rfc = findViewById(R.id.registerRfcEditTxt);
        address = findViewById(R.id.registerAddressEditTxt);
        nss = findViewById(R.id.registerNssEditTxt);
        birthday = findViewById(R.id.registerDateBirthdayEditTxt);
        admission = findViewById(R.id.registerDateAdmissionEditTxt);
        user = findViewById(R.id.registerUserEditTxt);
        password = findViewById(R.id.registerPwdEdtTxt);
        noEmploye = findViewById(R.id.registerNoEmployeEditTxt);

        nameTw = findViewById(R.id.registerNameTw);
        phoneTw = findViewById(R.id.registerPhoneTw);
        rfcTw = findViewById(R.id.registerRfcTw);
        addressTw = findViewById(R.id.registerAddressTw);
        nssTw = findViewById(R.id.registerNssTw);
        birthdayTw = findViewById(R.id.registerDateBirthdayTw);
        admissionTw = findViewById(R.id.registerDateAdmissionTw);
        userTw = findViewById(R.id.registerUserTw);
        passwordTw = findViewById(R.id.registerPwdTw);
        noEmployeTw = findViewById(R.id.registerNoEmployeTw);

        userRl = findViewById(R.id.registerUserRl);
        pwdRl = findViewById(R.id.registerPwdRl);

        male = findViewById(R.id.registerSelectMale);
        female = findViewById(R.id.registerSelectFemale);

        typeUser = findViewById(R.id.registerTypeUsrSpinner);
        workArea = findViewById(R.id.registerWorkAreaSpinner);

        chkBxConfig = findViewById(R.id.registerConfigChckBx);
        chkBxAttendance = findViewById(R.id.registerAttendanceChckBx);
        chkBxAdmin = findViewById(R.id.registerAdminChckBx);
        chkBxReport = findViewById(R.id.registerReportChckBx);
        chkBxWorkArea = findViewById(R.id.registerWorkAreaChckBx);


    }

    /**
     * Called from the layout when the camera button is tapped. The behaviour depends on the server
     * type.
     */
    public void onClickCamera(View view) {
        
        if (ServerConfig.Instance().getType() == 0) {
            // Server type 0 needs both the camera and the external-storage permission before
            // TakePictureActivity is opened. The picture is later picked up in onResume through
            // the static image and initCamera.
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(RegisterUsrActivity.this, TakePictureActivity.class));
            }else{
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_CAMERA_PERMISSION_CODE);
            }
        }else {
            
            // Server type 1 uses the reader dialog for the employee number instead. userData must
            // be non-null here, which dataGurpa ensures by hiding the button for new users.
            dialogSelectReaders = new DialogSelectReaders(this);
            dialogSelectReaders.setData(userData.getNoEmploye());
            dialogSelectReaders.show();
            dialogSelectReaders.setListener(new Close() {
                @Override
                public void onClose() {
                    dialogSelectReaders.dismiss();

                    Toast.makeText(RegisterUsrActivity.this,
                            "Registro facial detectado correctamente", Toast.LENGTH_SHORT).show();

                    // Reload the registered image from the server after 3 seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Fetches the freshly registered face image by employee number from
                            // the logged-in server. viewImgUrl shows it and sets updateImage.
                            viewImgUrl(Login.Instance().getServer()+"/test/?getImage&id=" + userData.getNoEmploye());
                        }
                    }, 3000);
                   
                }
            });
            
        }

    }

    public void onClickSave(View view) {
        
        // The loader is shown before validation, so every failing check and every network callback
        // below must dismiss it.
        loader.show();
        
        verifyData();
    }

    /**
     * The checks run in this order: required fields and selections, then the server type 1 area
     * choice, then whether the account exists. A new account (idLogin 0) goes to queryPostUsr, and
     * an existing one goes to queryUpdateUsr.
     */
    private void verifyData(){
        // A work-area position below 0 means nothing is selected, for example when the areas
        // failed to load and the adapter is empty. Rejecting it here also keeps listAreasId.get
        // from being called with a negative index later.
        if (typeUser.getSelectedItemPosition()==0||
                name.getText().toString().isEmpty()||noEmploye.getText().toString().isEmpty()||
                rfc.getText().toString().isEmpty()||!(male.isChecked()||female.isChecked())||
                job.getText().toString().isEmpty() || (ServerConfig.Instance().getType() == 0 && typeAdd.getSelectedItemPosition()==0) ||
                workArea.getSelectedItemPosition() < 0){
            loader.dismiss();
            Methods.SnackB.message(coordinatorLayout, "Alguno de los campos esta vacio o no esta seleccionado", Color.BLACK, Color.WHITE, Snackbar.LENGTH_SHORT);
        }else if (ServerConfig.Instance().getType() != 0 && workArea.getSelectedItemPosition()==0){
            loader.dismiss();
            Methods.SnackB.message(coordinatorLayout, "Selecciona una área para este colaborador", Color.BLACK, Color.WHITE, Snackbar.LENGTH_SHORT);
        }else if (idLogin == 0){

            // The user name and password are only required when both rows are visible, which
            // depends on the selected role.
            if (userRl.getVisibility() == View.VISIBLE && pwdRl.getVisibility() == View.VISIBLE) {
                if (user.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
                    loader.dismiss();
                    Methods.SnackB.message(coordinatorLayout, "Es importante agregar un usuario, contraseña y área laboral para este usuario", Color.BLACK, Color.WHITE, Snackbar.LENGTH_SHORT);
                }else{
                    queryPostUsr();
                }

            }else{
                queryPostUsr();
            }
            
        }else{
            if (userRl.getVisibility() == View.VISIBLE && pwdRl.getVisibility() == View.VISIBLE) {
                if (user.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
                    loader.dismiss();
                    Methods.SnackB.message(coordinatorLayout, "Es importante agregar un usuario, contraseña y área laboral para este usuario", Color.BLACK, Color.WHITE, Snackbar.LENGTH_SHORT);
                }else{
                    queryUpdateUsr();
                }

            }else{
                queryUpdateUsr();
            }
        }
        
    }

    /**
     * Update user
     */
    private void queryUpdateUsr() {

        // Builds a form-style parameter string. Free-text fields are passed through Uri.encode,
        // while dates, numbers and ids are appended as they are. When the credential rows are
        // hidden, the user and password fall back to the encoded name, with '=' replaced by a
        // block character and newlines removed. dataSups is the List toString form, such as "[3,
        // 5]". group is added only in server type 1, as a JSON array such as ["7","9"].
        String data = "post&idLogin=" + idLogin +
                "&user=" + (userRl.getVisibility() == View.VISIBLE ? Uri.encode(user.getText().toString()) : Methods.convertB64(name.getText().toString()).replace("=", "█").replace("\n", "")) +
                "&password=" + (pwdRl.getVisibility() == View.VISIBLE ? Methods.convertB64(password.getText().toString()).replace("=", "█").replace("\n", "") : Methods.convertB64(name.getText().toString()).replace("=", "█").replace("\n", ""))
                +
                "&rol=" + typeRolUsr +
                "&name=" + Uri.encode(name.getText().toString()) +
                "&noEmploye=" + Uri.encode(noEmploye.getText().toString()) +
                "&tel=" + Uri.encode(phone.getText().toString()) +
                "&rfc=" + Uri.encode(rfc.getText().toString()) +
                "&birthday=" + dateB +
                "&dateOfAdmission=" + dateA +
                "&address=" + Uri.encode(address.getText().toString()) +
                "&nss=" + Uri.encode(nss.getText().toString()) +

                "&workArea=" + listAreasId.get(workArea.getSelectedItemPosition()) +
                "&sex=" + sex +
                "&handbook=" + handBook +
                "&dataSups=" + AddWorkAreaSeniorActivity.listIdsWA.toString() +
                "&type=" + typeAdd.getSelectedItemPosition() +
                "&job=" + Uri.encode(job.getText().toString()) + (ServerConfig.Instance().getType() == 1 ? 

               "&group="+ new JSONArray(listAreasAsingSup).toString() : "");


        // The response body is not read here; any result counts as success. What runs next depends
        // on the typeUser position, the server type and typeRolUsr.
        Request.executeTimeout("user", data, new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                
                // Position 2 means role 2 in both server types, so its permissions are sent next.
                // queryPostRH then handles the image.
                if (typeUser.getSelectedItemPosition()==2){

                    queryPostRH();

                }else{
                    if(ServerConfig.Instance().getType() == 1){

                        // In server type 1 any loaded image goes through face detection and
                        // cropping. uploadImageNormal then finishes without sending the full
                        // photo.
                        if (updateImage){
                            methodImageCrop();
                        }else{
                            loader.dismiss();
                            changeSave = true;
                            finish();
                        }
                    }else {
                        // In server type 0, roles 3, 4 and 8 send a face crop followed by the full
                        // photo. Roles 1, 6 and 7 send only the full photo. Other roles finish
                        // without uploading, even if an image is loaded.
                        if (updateImage && (typeRolUsr == 3 || typeRolUsr == 4 || typeRolUsr == 8)) {
                            methodImageCrop();
                        } else if (updateImage && (typeRolUsr == 1 || typeRolUsr == 6 || typeRolUsr == 7)) {
                            uploadImageNormal();
                        } else {
                            loader.dismiss();
                            changeSave = true;
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onError() {
                loader.dismiss();
                Methods.SnackB.message(coordinatorLayout, "Error de red, vuelve a intentarlo", Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
            }
        });
    }

    private void queryPostUsr() {
        // Uses the same parameter layout as queryUpdateUsr, without idLogin and with the signup
        // action.
        String data = "signup&user=" + (userRl.getVisibility() == View.VISIBLE ? Uri.encode(user.getText().toString()) : Methods.convertB64(name.getText().toString()).replace("=", "█").replace("\n", "")) +
                "&password=" + (pwdRl.getVisibility() == View.VISIBLE ? Methods.convertB64(password.getText().toString()).replace("=", "█").replace("\n", "") : Methods.convertB64(name.getText().toString()).replace("=", "█").replace("\n", "")) +
                "&rol=" + typeRolUsr +
                "&name=" + Uri.encode(name.getText().toString()) +
                "&noEmploye=" + Uri.encode(noEmploye.getText().toString()) +
                "&tel=" + Uri.encode(phone.getText().toString()) +
                "&rfc=" + Uri.encode(rfc.getText().toString()) +
                "&birthday=" + dateB +
                "&dateOfAdmission=" + dateA +
                "&address=" + Uri.encode(address.getText().toString()) +
                "&nss=" + Uri.encode(nss.getText().toString()) +
                "&workArea=" + listAreasId.get(workArea.getSelectedItemPosition()) +
                "&sex=" + sex +
                "&handbook=" + handBook +
                "&dataSups=" + AddWorkAreaSeniorActivity.listIdsWA.toString() +
                "&type=" + typeAdd.getSelectedItemPosition() +
                "&job=" + Uri.encode(job.getText().toString()) + (ServerConfig.Instance().getType() == 1 ? 

                        "&group="+ new JSONArray(listAreasAsingSup).toString() : "");

        Request.executeTimeout("OAuth", data, new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                // A success key carries the new account id, which is stored in idLogin before the
                // next requests use it. A response without that key is reported as an
                // already-registered user, and the flow stops there.
                if (response.has("success")) {
                    idLogin = response.optInt("success");

                    if (typeUser.getSelectedItemPosition()==2){

                        queryPostRH();

                    }else{
                        // Here roles 3, 4 and 1 take the face-crop path, and roles 6 and 7 take
                        // the plain upload. Role 8 in server type 1 falls through to finishing
                        // without an image.
                        if (updateImage && (typeRolUsr == 3 || typeRolUsr == 4 || typeRolUsr == 1)) {

                            methodImageCrop();

                        }else if(updateImage && (typeRolUsr == 6 || typeRolUsr == 7)){
                            uploadImageNormal();
                        }else{
                            loader.dismiss();
                            changeSave = true;
                            finish();
                        }
                    }
                }else{
                    loader.dismiss();
                    Methods.SnackB.message(coordinatorLayout, "El usuario que intenta registrar ya se encuentra en el sistema", Color.BLACK, Color.WHITE, Snackbar.LENGTH_SHORT);
                }

            }

            @Override
            public void onError() {
                loader.dismiss();
                Methods.SnackB.message(coordinatorLayout, "Error de red, vuelve a intentarlo", Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);

            }
        });
    }

    private void queryUploadImage(Face face){

        // The face rectangle is packed as left, right, top, bottom, which is not the Rect field
        // order. Example: a box with left 10, top 20, right 110 and bottom 140 is sent as
        // [10,110,20,140].
        int[] array = new int[4];
        array[0] = face.getBoundingBox().left;//X1
        array[1] = face.getBoundingBox().right;//X2
        array[2] = face.getBoundingBox().top;//Y1
        array[3] = face.getBoundingBox().bottom;//Y2

        String arrayRect = "";

        // If the array cannot be wrapped, the error is printed and rect is sent as an empty
        // string.
        try {
            arrayRect = new JSONArray(array).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends the cropped face for the account in idLogin. idModified is the id of the logged-in
        // user, and '=' in the converted image is replaced by a block character.
        String data = "post_2&idLogin=" +idLogin+"&idModified=" + Login.Instance().getId() +
                "&image=" + Methods.convert(imageCrop).replace("=", "█") + "&rect=" + arrayRect;

        Request.executeTimeout("image", data, new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                Methods.Attendance.Log(" face success");
                // After the face upload succeeds, the full photo follows. uploadImageNormal ends
                // the flow by finishing in server type 1 and by uploading in type 0.
                uploadImageNormal();
            }

            @Override
            public void onError() {
                Methods.Attendance.Log(" face error");
                loader.dismiss();
                Methods.SnackB.message(coordinatorLayout, "Error de red, vuelve a intentarlo", Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
            }
        });
    }

    /**
     * This is the last step of every image path: it either finishes the activity or shows an error
     * and leaves the form open for another try.
     */
    private void uploadImageNormal() {
        if(ServerConfig.Instance().getType() == 1){
            loader.dismiss();
            changeSave = true;
            finish();
        } else {
            // Uploads the current static image, which may have been rotated, under the account id
            // as a string.
            Methods.upload(image, String.valueOf(idLogin), new CallbackUpload() {
                @Override
                public void fail() {
                    loader.dismiss();
                    Methods.SnackB.message(coordinatorLayout, "Error al cargar la fotografia, por favor intenta nuevamente", Color.BLACK, Color.WHITE, Snackbar.LENGTH_SHORT);

                }

                @Override
                public void success() {
                    loader.dismiss();
                    changeSave = true;
                    finish();
                }
            });
        }
    }

    private void queryPostRH() {

        // Sends the six permission flags for the account in idLogin. It runs after the account
        // request succeeds, so idLogin already holds the real id.
        String objectRHData = "postRH&idLogin=" + idLogin +
                "&config=" + configPermission +
                "&attendance=" + attendancePermission +
                "&workArea=" + workAreaPermission +
                "&report=" + reportPermission +
                "&reportReal=" + reportRealPermission +
                "&admin=" + adminPermission;


        Request.executeTimeout("rol", objectRHData, new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                // After the permissions are saved, server type 0 uploads only the full photo,
                // while type 1 goes through face cropping.
                if (updateImage) {
                    if (ServerConfig.Instance().getType() == 0) {
                        uploadImageNormal();
                    }else{
                        methodImageCrop();
                    }
                }else{
                    loader.dismiss();
                    changeSave = true;
                    finish();
                }
            }

            @Override
            public void onError() {
                loader.dismiss();
                Methods.SnackB.message(coordinatorLayout, "Error de red, vuelve a intentarlo", Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void onClickDateAdmission(View view) {
        admissionTw.setVisibility(View.VISIBLE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(RegisterUsrActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker reports zero-based months, so 1 is added before padding. Example: day
                // 5 and month index 2 in year Y give dateA Y-03-05 and the text 05/03/Y.
                month = month + 1;
                String sDiaA;
                String sMesA;
                if (dayOfMonth < 10) {
                    sDiaA = CERO + dayOfMonth;
                } else {
                    sDiaA = String.valueOf(dayOfMonth);
                }

                if (month < 10) {
                    sMesA = CERO + month;

                } else {
                    sMesA = String.valueOf(month);
                }

                // The value sent to the server is year-month-day, while the field shows
                // day/month/year.
                dateA = year + GUION + sMesA + GUION + sDiaA;
                admission.setText(sDiaA + "/" + sMesA + "/" + year);
            }

        }, anio, mes, dia);
        datePickerDialog.show();
    }

    @SuppressLint("SetTextI18n")
    public void onClickDateBirthday(View view) {
        birthdayTw.setVisibility(View.VISIBLE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(RegisterUsrActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Same conversion as the admission picker: the month is made one-based, and the
                // day and month are padded to two digits before being stored in dateB.
                month = month + 1;
                String sDiaB;
                String sMesB;
                if (dayOfMonth < 10) {
                    sDiaB = CERO + dayOfMonth;
                } else {
                    sDiaB = String.valueOf(dayOfMonth);
                }

                if (month < 10) {
                    sMesB = CERO + month;

                } else {
                    sMesB = String.valueOf(month);
                }
                dateB = year + GUION + sMesB + GUION + sDiaB;
                birthday.setText(sDiaB + "/" + sMesB + "/" + year);
            }

        }, anio, mes, dia);
        datePickerDialog.show();
    }

    /**
     * Resets the shared static state and then goes through onBackPressed, which clears it again
     * before the activity closes.
     */
    public void onClickBack(View view) {
        userData = null;
        listAreas.clear();
        AddWorkAreaSeniorActivity.listIdsWA.clear();
        AddWorkAreaSeniorActivity.addWorksAreaArrayList.clear();
        onBackPressed();
    }

    /**
     * Clears the static edit data and the supervised-area lists, so the next time the screen opens
     * it starts in create mode with no leftover areas.
     */
    @Override
    public void onBackPressed(){
        userData = null;
        listAreas.clear();
        AddWorkAreaSeniorActivity.listIdsWA.clear();
        AddWorkAreaSeniorActivity.addWorksAreaArrayList.clear();
        super.onBackPressed();
    }

    /**
     * Switches between plain text and the masked password transformation, with check recording the
     * current state.
     */
    public void onClickViewPassword(View view) {
        if(!check){
            check = true;
            password.setTransformationMethod(null);
        }else{
            check = false;
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Runs face detection on the static image through the TAFace instance set up in onCreate. A
     * detected face carries on to the upload together with its cropped bitmap. If no face is
     * found, the loader is dismissed and the save chain stops, but the account data has already
     * been stored.
     */
    private void methodImageCrop(){
        TAFace.get().detectFace(image, new TAFace.FaceDetect() {
            @Override
            public void onFace(Bitmap bitmap, Boolean status, Face face) {
                if(status){

                    imageCrop = bitmap;
                    queryUploadImage(face);
                    
                }else {
                    loader.dismiss();
                    Methods.SnackB.message(coordinatorLayout, "No se detecto rostro en la fotografía tomada", Color.BLACK, Color.WHITE, Snackbar.LENGTH_SHORT);
                }
            }
        });
    }

    public void onClickAddWorkAreaSenior(View view) {

        // Set to true just before AddWorkAreaSeniorActivity opens.
        listAreasSenior = true;
        startActivity(new Intent(this, AddWorkAreaSeniorActivity.class));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the static viewUsr flag of ListViewUsers every time this screen comes to the
        // front.
        ListViewUsers.viewUsr = false;
        // The areas are fetched only when the id list is empty. This is the case when the
        // principal activity had none, or when a previous fetch failed, since the error callback
        // leaves the lists empty.
        if (listAreasId.size() == 0) {
            Request.executeTimeout("work-area", "getAll=", new CallbackRequest() {
                @Override
                public void onResult(JSONObject response) throws Exception {

                    // Clears any entries that arrived between the check and the response, so the
                    // placeholder is not added twice.
                    if (listAreasId.size() > 0) {
                        listAreasId.clear();
                        listAreasName.clear();
                        listAreasIdSup.clear();
                        listAreasNameSup.clear();
                        Methods.Attendance.Log("################logsup2");
                    }

                    // Puts the placeholder at index 0 of the main lists only. That is why the Sup
                    // lists are one shorter, and why spinner positions line up with listAreasId.
                    listAreasId.add(0, "0");
                    listAreasName.add(0, "Elige el área de trabajo");

                    JSONArray array = response.optJSONArray("workArea");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);

                        listAreasId.add(object.optString("id"));
                        listAreasName.add(object.optString("name"));

                        listAreasIdSup.add(object.optString("id"));
                        listAreasNameSup.add(object.optString("name"));
                        Methods.Attendance.Log("################logsup3");
                    }

                    // Rebinds both spinners to the refreshed lists, because the adapters built in
                    // request may have been bound to empty lists.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(RegisterUsrActivity.this, android.R.layout.simple_spinner_item,listAreasName);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    workArea.setAdapter(adapter);

                    selectionSpinner.setItems(listAreasNameSup, 0);
                }

                @Override
                public void onError() {

                }
            });
        }
        // Picks up a photo left in the static image by the camera screen. Rotation and the
        // save-time upload then apply to it.
        if (initCamera && image != null) {
            initCamera = false;
            img.setImageBitmap(image);
            updateImage = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static edit data and area ids even when the activity is destroyed without
        // going back. listAreas is not cleared here.
        userData = null;
        AddWorkAreaSeniorActivity.listIdsWA.clear();
        AddWorkAreaSeniorActivity.addWorksAreaArrayList.clear();
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * MultipleSpinner
     */
    public void multipleSpinnerOk() {
        // Rebuilds the group ids from the indices selected in the multiple-selection spinner.
        // Those indices point into listAreasIdSup, which has no placeholder. Example: selected [1]
        // with Sup ids ["5","7"] gives ["7"].
        listAreasAsingSup.clear();
        for (int i = 0; i < selectionSpinner.getSelectedIndicies().size(); i++) {
            listAreasAsingSup.add(String.valueOf(listAreasIdSup.get(selectionSpinner.getSelectedIndicies().get(i))));
        }
    }

    public void onClickRotate(View view) {
        // Rotation only applies once a picture is loaded. Each tap turns the static image 90
        // degrees clockwise and advances count, so four taps bring it back to the start with count
        // at 0.
        if (updateImage){
            if (count == 0) {
                count = 1;
                image = RotateBitmap(image, 90);
                img.setImageBitmap(image);
            }else if (count == 1){
                count = 2;
                image = RotateBitmap(image, 90);
                img.setImageBitmap(image);
            }else if (count == 2){
                count = 3;
                image = RotateBitmap(image, 90);
                img.setImageBitmap(image);
            }else if (count == 3){
                count = 0;
                image = RotateBitmap(image, 90);
                img.setImageBitmap(image);
            }
        }


    }

    /**
     * Returns a new bitmap rotated by the given angle in degrees, with filtering on. At 90 degrees
     * a 300 by 400 source becomes 400 by 300.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private void viewImgUrl(String url) {

        RequestQueue rq;
        // A new request queue is created for each call and stopped in both callbacks, so it lives
        // only as long as this one download.
        rq = Volley.newRequestQueue(App.getContext());
        // A maxWidth and maxHeight of 0 make Volley decode the image without scaling it down.
        // RGB_565 uses two bytes per pixel.
        ImageRequest imageRequest = new ImageRequest("" + url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                rq.stop();
                image = response;
                img.setImageBitmap(image);
                // A downloaded picture counts as a new image, so the next save runs the image
                // upload steps for it.
                updateImage = true;
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rq.stop();
                Toast.makeText(RegisterUsrActivity.this, "Error de red, al tratar de guardar la fotografía", Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        });

        // Each attempt waits up to 20000 ms and is retried once, with a backoff multiplier of 1,
        // so the timeout does not grow between attempts.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        rq.add(imageRequest);

    }

}
