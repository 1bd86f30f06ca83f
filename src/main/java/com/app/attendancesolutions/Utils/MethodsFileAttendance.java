/*
 * Static helpers that filter the shared worker list from AttendanceFile by its status flags
 * (attendance, meal, breaking, incidence, lack, their temp variants, turn and rol) and by today's
 * date string. They decide who appears in each attendance, meal or break list and whether a phase
 * still has workers left. Every method walks getImageList() by index and builds a fresh result, so
 * answers reflect the singleton's state at call time. showDialog is the entry point that opens
 * AttendanceActivity, either directly or through a work-area dialog that may first load another
 * worker list. Its callbacks and its own recursive call share selectOtherArea and
 * dialogAttendanceWorkArea as static state.
 */
package com.app.attendancesolutions.Utils;

import android.content.Intent;
import android.widget.Toast;

import com.app.attendancesolutions.Activitys.AttendanceActivity;
import com.app.attendancesolutions.Dialogs.DialogAttendanceRHView;
import com.app.attendancesolutions.Dialogs.DialogAttendanceWorkArea;
import com.app.attendancesolutions.Interfaces.Callback;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.CloseData;
import com.app.attendancesolutions.Model.Workers;
import com.app.attendancesolutions.Model.WorkersGurpa;
import com.app.attendancesolutions.PrincipalActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONObject;

public class MethodsFileAttendance {

   /**
    * When true, showDialog shows the area picker even if a worker list is already loaded; it is
    * set only when the user asks to switch area while connected, and reset after loadWorkers
    * succeeds or fails.
    */
   public static boolean selectOtherArea= false;
   public static Loader loader;
    /**
     * Written by the confirm-area callback in showDialog just before the activity starts.
     */
    public static Intent intent;
    /**
     * Kept static so the loadWorkers callbacks, which run after showDialog returns, can still
     * dismiss the picker.
     */
    public static DialogAttendanceWorkArea dialogAttendanceWorkArea;

    /**
     * Fisher-Yates shuffle done in place, walking from the last index down; lists of size 0 or 1
     * are left untouched. For size 3, i=2 swaps slot 2 with a random slot in 0..2, then i=1 swaps
     * slot 1 with slot 0 or 1.
     */
    public static void shuffleArray(List<Workers> array)
    {
        Random rnd = ThreadLocalRandom.current();
        for (int i = array.size() - 1; i > 0; i--)
        {
            // The bound i+1 includes i itself, so an element may stay where it is; this keeps
            // every permutation equally likely.
            int index = rnd.nextInt(i + 1);
            // Simple swap
            Workers a = array.get(index);
            array.set(index, array.get(i));
            array.set(i, a);
        }
    }

    //Get user information to show modal user
   public static List<WorkersGurpa.List> workersListAttendanceGurpa(int idData){
        // Appends the employees of every group whose id equals idData; if several groups match,
        // their employees are concatenated, and no match gives an empty list.
        List<WorkersGurpa.List> workersList = new ArrayList<>();
        for (int c=0;c< AttendanceFileGurpa.Instance().getImageList().size();c++){
            if (AttendanceFileGurpa.Instance().getImageList().get(c).getId()==idData){
                for (int i=0;i<AttendanceFileGurpa.Instance().getImageList().get(c).getListEmployes().size();i++){
                    workersList.add(AttendanceFileGurpa.Instance().getImageList().get(c).getListEmployes().get(i));
                }
            }
        }

        //Aqui agregaremos que si ya se encuentra en la cola de peticiones sacaremos toda la informacion del trabajador pervido de que sea la misma posicion y no sea eliminado el correcto ya que la infomracion se guarda en un array
        for (int i=0;i<RondinFile.Instance().getRequest().size();i++){
        for (int c=0;c<workersList.size();c++){
            // Drops a worker whose login id matches a queued request, so someone already waiting
            // to be sent is not offered again; idLogin must be a numeric string or Integer.valueOf
            // throws NumberFormatException.
            if (Integer.valueOf(RondinFile.Instance().getRequest().get(i).idLogin).intValue()==workersList.get(c).getIdLogin()){
                workersList.remove(c);
            }
        }
        }
        return workersList;
    }


    //Get user information to show modal user
    public static List<Workers> workersListIncidences(){
        // Workers offered for an incidence must have no incidence, no attendance and no lack flag,
        // and must not already have a lack recorded for today.
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            // Today is formatted as "yyyy-MM-dd" on every pass and compared by string equality, so
            // stored dates must use exactly that format to match.
            if (AttendanceFile.Instance().getImageList().get(i).getIncidence()==0 && AttendanceFile.Instance().getImageList().get(i).getAttendance()==0 && !AttendanceFile.Instance().getImageList().get(i).getDateLack().equals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()))) {
                if (AttendanceFile.Instance().getImageList().get(i).getIncidence() == 0 && AttendanceFile.Instance().getImageList().get(i).getLack() == 0)
                    workersList.add(AttendanceFile.Instance().getImageList().get(i));
            }
        }
        return workersList;
    }


    //Get user information to show modal user
    public static List<Workers> workersListAttendanceView(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            // Lists workers with attendance 0 whose last attendance date is not today, regardless
            // of incidence or lack flags.
            if (AttendanceFile.Instance().getImageList().get(i).getAttendance()==0){
                if (!AttendanceFile.Instance().getImageList().get(i).getDateAttendance().equals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())))workersList.add(AttendanceFile.Instance().getImageList().get(i));
            }
        }
        return workersList;
    }


    //Get user information to show information attendance init or exit
    public static List<Workers> workersListAttendance(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            // Stricter than workersListAttendanceView: besides not having checked in today, a
            // worker needs incidence and lack at 0 here and incidenceTemp and lackTemp at 0 on the
            // next line.
            if (AttendanceFile.Instance().getImageList().get(i).getAttendance()==0 && !AttendanceFile.Instance().getImageList().get(i).getDateAttendance().equals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())) && AttendanceFile.Instance().getImageList().get(i).getIncidence()==0 && AttendanceFile.Instance().getImageList().get(i).getLack()==0) {
                if (AttendanceFile.Instance().getImageList().get(i).getIncidenceTemp() == 0 && AttendanceFile.Instance().getImageList().get(i).getLackTemp() == 0)
                    workersList.add(AttendanceFile.Instance().getImageList().get(i));
            }
        }
        return workersList;
    }

    //Get user information to show information attendance init or exit
    public static List<Workers> workersListAttendanceExit(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
                // Exit candidates are workers currently marked in (attendance 1) with no incidence
                // or lack, neither saved nor temporary; no date is compared here.
                if (AttendanceFile.Instance().getImageList().get(i).getAttendance()==1 && AttendanceFile.Instance().getImageList().get(i).getIncidence()==0 && AttendanceFile.Instance().getImageList().get(i).getLack()==0) {
                    if (AttendanceFile.Instance().getImageList().get(i).getIncidenceTemp() == 0 && AttendanceFile.Instance().getImageList().get(i).getLackTemp() == 0)
                        workersList.add(AttendanceFile.Instance().getImageList().get(i));
                }
        }
        return workersList;
    }

    //Get user information to show information meal of type init
    public static List<Workers> workersListMeal(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            // Meal start is offered only to workers marked in (attendance 1) who have not started
            // a meal (meal 0) and whose meal date is not today.
            if (AttendanceFile.Instance().getImageList().get(i).getMeal()==0 && AttendanceFile.Instance().getImageList().get(i).getAttendance()==1){
                if (!AttendanceFile.Instance().getImageList().get(i).getDateMeal().equals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())))workersList.add(AttendanceFile.Instance().getImageList().get(i));
            }
        }
        return workersList;
    }


    //Get user information to show information meal
    public static List<Workers> workersListMealExit(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            // Every worker with meal 1 is listed, without checking attendance or date.
            if (AttendanceFile.Instance().getImageList().get(i).getMeal()==1){
                workersList.add(AttendanceFile.Instance().getImageList().get(i));
            }
        }
        return workersList;
    }

    //Get user information to show information break init
    public static List<Workers> workersListBreak(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            // Same rule as workersListMeal, using breaking and dateBreak in place of meal and
            // dateMeal.
            if (AttendanceFile.Instance().getImageList().get(i).getBreaking()==0 && AttendanceFile.Instance().getImageList().get(i).getAttendance()==1){
                if (!AttendanceFile.Instance().getImageList().get(i).getDateBreak().equals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())))workersList.add(AttendanceFile.Instance().getImageList().get(i));
            }
        }
        return workersList;
    }

    //Get user information to show information break exit
    public static List<Workers> workersListBreakExit(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            // Every worker with breaking 1 is listed, without checking attendance or date.
            if (AttendanceFile.Instance().getImageList().get(i).getBreaking()==1){
                workersList.add(AttendanceFile.Instance().getImageList().get(i));
            }
        }
        return workersList;
    }

    //Validate attendance init to close attendance
    public static boolean attendanceInitList(){
        // True when at least one worker has attendance 0 and neither an attendance nor a lack
        // recorded for today.
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            if (AttendanceFile.Instance().getImageList().get(i).getAttendance()==0){
                if (!AttendanceFile.Instance().getImageList().get(i).getDateAttendance().equals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()))){
                    if (!AttendanceFile.Instance().getImageList().get(i).getDateLack().equals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())))workersList.add(AttendanceFile.Instance().getImageList().get(i));
                }
            }
        }
        return workersList.size()>0;
    }

    //Validate attendance exit to close attendance
    public static boolean attendanceExitList(){
        // True when at least one worker still has attendance 1.
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            if (AttendanceFile.Instance().getImageList().get(i).getAttendance()==1){
                workersList.add(AttendanceFile.Instance().getImageList().get(i));
            }
        }
        return workersList.size()>0;
    }


    //Validate whether any worker is inside a turn
   public static boolean attendanceUserInside(){
        // True when at least one worker has turn 1.
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            if (AttendanceFile.Instance().getImageList().get(i).getTurn()==1) {
                workersList.add(AttendanceFile.Instance().getImageList().get(i));
            }
        }
        return workersList.size()>0;
    }

    //Validate attendance incidence
   public static boolean validateIncidence(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            // The size test applies to the whole list, so a single-worker list always yields
            // false; with two or more workers, any worker with attendance 1 gives true.
            if (AttendanceFile.Instance().getImageList().get(i).getAttendance()==1 && AttendanceFile.Instance().getImageList().size()>1){
                workersList.add(AttendanceFile.Instance().getImageList().get(i));
            }
        }
        return workersList.size()>0;
    }

    //Validate attendance init to confirm attendance window
public static boolean attendanceToday(String dateCurrent){
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            // Returns at the first entry for the logged-in id that has attendance 0, and only when
            // the login has rol 3 and handbook 0; because the login checks do not depend on i, any
            // other rol or handbook gives false.
            if (AttendanceFile.Instance().getImageList().get(i).getId()==Login.Instance().getId() && AttendanceFile.Instance().getImageList().get(i).getAttendance()==0 && Login.Instance().getRol()==3 && Login.Instance().getHandbook()==0){
                    // True when that worker's stored attendance date differs from dateCurrent,
                    // meaning they have not checked in on that date.
                    return !AttendanceFile.Instance().getImageList().get(i).getDateAttendance().equals(dateCurrent);
            }
        }
        return false;
}

    //Validate attendance close
    public static boolean attsCloseInit(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            // This and the five close checks below each return true as soon as the built list
            // holds one worker with the given flag value: attendance 0 or 1, meal 0 or 1, breaking
            // 0 or 1.
            if (AttendanceFile.Instance().getImageList().get(i).getAttendance()==0)workersList.add(AttendanceFile.Instance().getImageList().get(i));
        }
        return workersList.size()>0;
    }

    //Validate attendance close
    public static boolean attsCloseExit(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            if (AttendanceFile.Instance().getImageList().get(i).getAttendance()==1)workersList.add(AttendanceFile.Instance().getImageList().get(i));
        }
        return workersList.size()>0;
    }

    //Validate meal close
    public static boolean mealCloseInit(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            if (AttendanceFile.Instance().getImageList().get(i).getMeal()==0)workersList.add(AttendanceFile.Instance().getImageList().get(i));
        }
        return workersList.size()>0;
    }



    //Validate meal close
    public static boolean mealCloseExit(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            if (AttendanceFile.Instance().getImageList().get(i).getMeal()==1)workersList.add(AttendanceFile.Instance().getImageList().get(i));
        }
        return workersList.size()>0;
    }

    //Validate breaking close
    public static boolean breakCloseInit(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            if (AttendanceFile.Instance().getImageList().get(i).getBreaking()==0)workersList.add(AttendanceFile.Instance().getImageList().get(i));
        }
        return workersList.size()>0;
    }

    //Validate breaking close
    public static boolean breakCloseExit(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            if (AttendanceFile.Instance().getImageList().get(i).getBreaking()==1)workersList.add(AttendanceFile.Instance().getImageList().get(i));
        }
        return workersList.size()>0;
    }

    //Name of the assigned work area
    public static String worAreaAsign(){
        // Reads element 0, so the list must not be empty or get throws IndexOutOfBoundsException;
        // showDialog calls this only in the branch where the list is non-empty.
        return AttendanceFile.Instance().getImageList().get(0).getNameArea();
    }

    //Id of the assigned work area
    public static int worAreaAsignId(){
        // Same element-0 precondition as worAreaAsign.
        return AttendanceFile.Instance().getImageList().get(0).getIdWorkArea();
    }

    //Methods for statics size
   public static boolean attsSize(){
       List<Workers> workersList = new ArrayList<>();
       for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
           if (AttendanceFile.Instance().getImageList().get(i).getAttendance()==1)workersList.add(AttendanceFile.Instance().getImageList().get(i));
       }

       // True only when exactly one worker has attendance 1; zero or two give false.
       return workersList.size()==1;
    }


    //Methods for statics the size employed of list
    public static boolean attsSizeEmployed(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            // This and the two checks below count only workers with rol 4, and return true when at
            // least one matches the flag.
            if (AttendanceFile.Instance().getImageList().get(i).getAttendance()==1 && AttendanceFile.Instance().getImageList().get(i).getRol()== 4)workersList.add(AttendanceFile.Instance().getImageList().get(i));
        }
        return workersList.size()>0;
    }

    //Methods for statics the size employed of list
    public static boolean mealSizeEmployed(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            if (AttendanceFile.Instance().getImageList().get(i).getMeal()==0 && AttendanceFile.Instance().getImageList().get(i).getRol()== 4)workersList.add(AttendanceFile.Instance().getImageList().get(i));
        }
        return workersList.size()>0;
    }

    //Methods for statics the size employed of list
    public static boolean breakSizeEmployed(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            if (AttendanceFile.Instance().getImageList().get(i).getBreaking()==0 && AttendanceFile.Instance().getImageList().get(i).getRol()== 4)workersList.add(AttendanceFile.Instance().getImageList().get(i));
        }
        return workersList.size()>0;
    }

    //Methods for statics the size user only for user supervisor
    public static boolean sizeSupervisor(){
        List<Workers> workersList = new ArrayList<>();
        for (int i = 0; i< AttendanceFile.Instance().getImageList().size(); i++){
            if (AttendanceFile.Instance().getImageList().get(i).getRol()== 3 && AttendanceFile.Instance().getImageList().get(i).getAttendance()==1)workersList.add(AttendanceFile.Instance().getImageList().get(i));
        }
        // Needs more than one: two rol-3 workers with attendance 1 give true, one gives false.
        return workersList.size()>1;
    }

    //Open the attendance screen, asking for the work area when needed
    public static void showDialog(final int type){
        // A rol-3 login goes straight to AttendanceActivity with its own work area, and without
        // the "rh" extra the other branches may add.
        if (Login.Instance().getRol()==3) {
            Intent intent=new Intent(PrincipalActivity.principalActivity, AttendanceActivity.class);
            intent.putExtra("type",type);
            intent.putExtra("idWorkArea", Login.Instance().getWorkArea());
            PrincipalActivity.principalActivity.startActivity(intent);
        }
        else{
            Methods.Attendance.Log("size: "+ AttendanceFile.Instance().getImageList().size());
            // The area picker opens when a switch was requested or no list is loaded; otherwise
            // the loaded area is shown for confirmation.
            if (selectOtherArea || AttendanceFile.Instance().getImageList().size()==0){
                dialogAttendanceWorkArea=new DialogAttendanceWorkArea(PrincipalActivity.principalActivity);
                dialogAttendanceWorkArea.setTittle("Elige una area de trabajo para tomar asistencia",true);
                dialogAttendanceWorkArea.show();
                dialogAttendanceWorkArea.setListener(new CloseData() { @Override
                public void onClose(int data) {
                    try {
                        Toast.makeText(PrincipalActivity.principalActivity, "Estamos cargando tu lista de empleados",Toast.LENGTH_LONG).show();
                        Loader loader = new Loader(PrincipalActivity.principalActivity);
                        loader.show();
                                //REQUEST THRESHOLD
                        Request.executeTimeout("config", "getFR", new CallbackRequest() {
                            @Override
                            public void onResult(JSONObject result) throws Exception {

                                Reconigtion.Instance().setThreshold(Float.parseFloat(result.optString("threshold")));
                                Reconigtion.Instance().save();
                            }

                            @Override
                            public void onError() {

                            }
                        });
                        //REQUEST LIST
                        AttendanceFile.loadWorkers(data, new Callback<List<Workers>>() {
                            @Override
                            public void onResult(List<Workers> arg) {
                                dialogAttendanceWorkArea.dismiss();
                                selectOtherArea = false;
                                loader.dismiss();
                                Intent intent=new Intent(PrincipalActivity.principalActivity, AttendanceActivity.class);
                                intent.putExtra("type",type);
                                intent.putExtra("rh",true);
                                intent.putExtra("idWorkArea", data);
                                PrincipalActivity.principalActivity.startActivity(intent);
                            }

                            @Override
                            public void onFail() {
                                dialogAttendanceWorkArea.dismiss();
                                selectOtherArea =false;
                                loader.dismiss();
                                Toast.makeText(PrincipalActivity.principalActivity,"Tu conexión no es muy estable para continuar con este proceso",Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e){
                        e.printStackTrace();
                    }}});
            }
            else{
                final DialogAttendanceRHView dialogAttendanceRHView=new DialogAttendanceRHView(PrincipalActivity.principalActivity);
                // Shows the area taken from element 0 of the loaded list, which is non-empty in
                // this branch.
                dialogAttendanceRHView.setNameArea(worAreaAsignId(),worAreaAsign());
                dialogAttendanceRHView.show();
                dialogAttendanceRHView.setListener(new CloseData() { @Override
                public void onClose(int data) {
                    try {
                        // A nonzero data confirms that area id and opens the activity; zero means
                        // the user wants another area.
                        if (data!=0){
                            dialogAttendanceRHView.dismiss();
                            intent=new Intent(PrincipalActivity.principalActivity, AttendanceActivity.class);
                            intent.putExtra("type",type);
                            intent.putExtra("idWorkArea", data);
                            PrincipalActivity.principalActivity.startActivity(intent);
                        }
                        else{
                                // Switching needs a connection because the picker reloads workers
                                // from the network. The flag is set before calling showDialog
                                // again so that the recursive call takes the picker branch even
                                // though a list is loaded.
                                if (Login.Instance().getConnection() ){
                                    selectOtherArea =true;
                                    dialogAttendanceRHView.dismiss();
                                    showDialog(type);
                                }
                            else{
                                Toast.makeText(App.getContext(),"No puedes cambiar de lista de empleados si no cuentas con red de datos o conexión wifi",Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }}});

            }
        }
    }

    /**
     * Draws one index per position in the same order as a descending Fisher-Yates loop
     * (nextInt(n), nextInt(n-1), ..., nextInt(1)), then applies the swaps in ascending order. Fed
     * the same random sequence, it undoes such a shuffle. For size 3, draws for slots 2, 1, 0 are
     * stored first; then slots 0, 1, 2 are swapped back in turn.
     */
    private static <T> void  unshuffle(List<Workers> arr, Random rnd) {
        int[] ind = new int[arr.size()];
        for (int i = ind.length; i >= 1; i--) {
            ind[i-1] = rnd.nextInt(i);
        }
        for (int i = 0; i < ind.length; i++) {
            Collections.swap(arr, i, ind[i]);
        }
    }

}
