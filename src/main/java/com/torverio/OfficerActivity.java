/*
 * Shows live readings from a Modbus TCP device and lets the user ask it to reboot. onCreate binds
 * the views, creates a TCPMasterConnection to the host and port stored in mSettings, starts a
 * timer and shows a Wi-Fi prompt. Every 15 seconds the timer connects and, when connected,
 * launches a Task. The Task reads a fixed series of registers on a background thread into the
 * shared res list, then onPostExecute turns the responses into a firmware version, two percentage
 * bars and the G1–G16, F1 and F2 indicators. The reboot menu item runs TaskWrite, which writes one
 * register over the same connection.
 */
package com.torverio;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.torverio.itm.State;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.wimpi.modbus.ModbusException;
import net.wimpi.modbus.io.ModbusTCPTransaction;
import net.wimpi.modbus.msg.ReadMultipleRegistersRequest;
import net.wimpi.modbus.msg.ReadMultipleRegistersResponse;
import net.wimpi.modbus.msg.WriteMultipleRegistersRequest;
import net.wimpi.modbus.msg.WriteMultipleRegistersResponse;
import net.wimpi.modbus.net.TCPMasterConnection;
import net.wimpi.modbus.procimg.SimpleRegister;

/**
 * mSettings, read in onCreate, comes from the rcActivity hierarchy. The connection, the
 * transaction and the latest responses are fields shared by the UI thread, the Timer thread and
 * the AsyncTask worker threads.
 */
public class OfficerActivity extends rcActivity
{
    //Переборка всех полей с надписями
    TextView tvpb1, tvpb2, tvlvlbat, tvVersion;
    /**
     * Task.onPostExecute pairs these labels: input n of G1–G8 feeds both tvGn and tvG(n+8),
     * together with the matching pbG indicators.
     */
    TextView tvG1, tvG2, tvG3, tvG4;
    TextView tvG5, tvG6, tvG7, tvG8;
    TextView tvG9, tvG10, tvG11, tvG12;
    TextView tvG13, tvG14, tvG15, tvG16;
    TextView tvF1, tvF2;


    //Переборка всех полей с индикаторами
    ProgressBar pb1, pb2, pblvlbat;
    ImageView pbG1, pbG2, pbG3, pbG4;
    ImageView pbG5, pbG6, pbG7, pbG8;
    ImageView pbG9, pbG10, pbG11, pbG12;
    ImageView pbG13, pbG14, pbG15, pbG16;
    ImageView pbF1, pbF2;

    EditText et;
    Button btnReboot;

    private InetAddress addr;
    private Menu menu;
    /**
     * Holds the latest poll result. Task.doInBackground replaces it on a worker thread, and
     * onPrepareOptionsMenu reads it. It is either empty or holds 14 entries in a fixed order, any
     * of which may be null.
     */
    ArrayList<ReadMultipleRegistersResponse> res;
    /**
     * Set by the timer each time a poll starts, and cleared at the end of Task.onPostExecute.
     */
    Task task;
    private Toolbar toolbar;


    /**
     * Register addresses of the F1, F2 and G1–G8 state inputs.
     */
    final int  AIN_F1_STATE_INDEX = 2070,  AIN_F2_STATE_INDEX = 2071,
               AIN_G1_STATE_INDEX = 2072,  AIN_G2_STATE_INDEX = 2073,
               AIN_G3_STATE_INDEX = 2074,  AIN_G4_STATE_INDEX = 2075,
               AIN_G5_STATE_INDEX = 2076,  AIN_G6_STATE_INDEX = 2077,
               AIN_G7_STATE_INDEX = 2078,  AIN_G8_STATE_INDEX = 2079;

    /**
     * First register written by TaskWrite; it is set to 2111 just before each write.
     */
    int startReg;

    TCPMasterConnection con = null;
    /** Polls the device until the screen is destroyed. */
    private Timer timer;
    /**
     * Shared by Task and TaskWrite. Each of them replaces it with a new transaction on con before
     * sending.
     */
    ModbusTCPTransaction trans = null;



    /**
     * Default Modbus TCP port. onCreate overwrites it from settings, and the reconnect path in
     * Task reuses the stored value.
     */
    int port = 502;

    /**
     * Number of registers each single-value read in Task asks for; the block read at 2112 uses its
     * own count of 50.
     */
    private int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_officer);

        toolbar = findViewById(R.id.toolbar);

        pb1 = findViewById(R.id.pb1);
        pb2 = findViewById(R.id.pb2);
        pblvlbat = findViewById(R.id.pblvlbat);

        tvlvlbat = findViewById(R.id.tvlvlbat);
        tvVersion = findViewById(R.id.tvVersion);

        tvpb1 = findViewById(R.id.tvpb1);
        tvpb2 = findViewById(R.id.tvpb2);

        tvG1 = findViewById(R.id.tvG1);
        tvG2 = findViewById(R.id.tvG2);
        tvG3 = findViewById(R.id.tvG3);
        tvG4 = findViewById(R.id.tvG4);
        tvG5 = findViewById(R.id.tvG5);
        tvG6 = findViewById(R.id.tvG6);
        tvG7 = findViewById(R.id.tvG7);
        tvG8 = findViewById(R.id.tvG8);
        tvG9 = findViewById(R.id.tvG9);
        tvG10 = findViewById(R.id.tvG10);
        tvG11 = findViewById(R.id.tvG11);
        tvG12 = findViewById(R.id.tvG12);
        tvG13 = findViewById(R.id.tvG13);
        tvG14 = findViewById(R.id.tvG14);
        tvG15 = findViewById(R.id.tvG15);
        tvG16 = findViewById(R.id.tvG16);

        pbG1 = findViewById(R.id.pbG1);
        pbG2 = findViewById(R.id.pbG2);
        pbG3 = findViewById(R.id.pbG3);
        pbG4 = findViewById(R.id.pbG4);
        pbG5 = findViewById(R.id.pbG5);
        pbG6 = findViewById(R.id.pbG6);
        pbG7 = findViewById(R.id.pbG7);
        pbG8 = findViewById(R.id.pbG8);
        pbG9 = findViewById(R.id.pbG9);
        pbG10 = findViewById(R.id.pbG10);
        pbG11 = findViewById(R.id.pbG11);
        pbG12 = findViewById(R.id.pbG12);
        pbG13 = findViewById(R.id.pbG13);
        pbG14 = findViewById(R.id.pbG14);
        pbG15 = findViewById(R.id.pbG15);
        pbG16 = findViewById(R.id.pbG16);

        pbF1 = findViewById(R.id.pbF1);
        pbF2 = findViewById(R.id.pbF2);

        tvF1 = findViewById(R.id.tvF1);
        tvF2 = findViewById(R.id.tvF2);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        try {
            // A numeric address needs no DNS lookup, so the catch is only there for the checked
            // exception.
            addr = InetAddress.getByName(mSettings.getString(Constants.MODBUS_HOST, "192.168.88.9"));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // Only the connection object is created here. The first connect happens on the first timer
        // tick, which runs at once because its delay is 0.
        con = new TCPMasterConnection(addr);
        port = mSettings.getInt(Constants.MODBUS_PORT, 502);
        con.setPort(port);



        // Starts empty, so onPrepareOptionsMenu shows the disconnected icon until a poll returns
        // data.
        res = new ArrayList<>();
        doSomethingRepeatedly();
        // The Wi-Fi prompt appears on every creation, while the first poll is already running in
        // the background.
        addMessage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the connection is closed. The timer keeps running until onDestroy, so the next tick
        // calls con.connect() again.
        con.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further ticks. A Task that has already started still runs to
        // its end.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Routes the up button through the exit dialog instead of finishing directly.
                onBackPressed();
                return true;

            case R.id.reboot:
                // Each tap starts a new TaskWrite, so repeated taps send repeated writes.
                TaskWrite taskWrite = new TaskWrite();
                taskWrite.execute();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_officer, menu);
        this.menu = menu;
        return true;
    }


    private void doSomethingRepeatedly() {
        timer = new Timer();
        // The delay is 0 and the period is 15000 ms, so the first poll starts as soon as the
        // activity is created. Ticks run on the Timer's own thread, not the UI thread.
        timer.scheduleAtFixedRate(
                new TimerTask() {
                    public void run() {

                        try {
                            // connect is called on every tick whatever the current state; a
                            // failure is only printed and the tick goes on.
                            con.connect();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Makes the framework call onPrepareOptionsMenu again. The res it sees
                        // there may still come from an earlier poll, because this tick's Task has
                        // not yet run.
                        invalidateOptionsMenu();
                        try{
                            if(con.isConnected() && con!=null){
                                // A new Task is started on every connected tick, whether or not an
                                // earlier Task has finished.
                                task = new Task();
                                task.execute();
                            }
                        }
                        catch (Exception e){}
                    }
                }, 0, 15000);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.con);
        if(con!=null){
            // The icon shows connected only when the socket is connected and the last poll
            // produced data. An empty res counts as disconnected even over a live socket.
            if(con.isConnected() && res.size()!=0){
                item.setIcon(getResources().getDrawable(R.drawable.con1, null));
            }else{
                item.setIcon(getResources().getDrawable(R.drawable.discon, null));
                // With no data, the bars and their labels are reset to 0, so readings from an
                // earlier poll are not left on screen.
                pb1.setProgress(0);
                pb2.setProgress(0);
                pblvlbat.setProgress(0);

                tvlvlbat.setText(0 + "%");

                tvpb1.setText(0 + "%");
                tvpb2.setText(0 + "%");
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    void addMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage("Для просмотра данных c объектового устройства необходимо включить Wi-Fi и настроить соединение с прибором");
        builder.setTitle("Внимание");
        // Opens the system Wi-Fi settings screen; polling continues in the meantime.
        builder.setPositiveButton("Установить соединение", (d, v) -> {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }).setNegativeButton("Выйти", (d, v) ->{
            // onBackPressed shows the exit dialog, and finish() is called right after it.
            onBackPressed();
            finish();
        });
        builder.show();
    }

    void addMessageOfExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage("Перед выходом удостоверьтесь, что установлено соединение с интернетом");
        builder.setTitle("Внимание");
        // Of the two buttons, only this one ends the activity; the other keeps the activity open
        // and opens the Wi-Fi settings.
        builder.setPositiveButton("Выйти", (d, v) -> {
            finish();
        }).setNegativeButton("Настройки Wi-Fi", (d, v) ->{
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        });
        builder.show();
    }

    /**
     * Never calls super, so both the back key and the up button go through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        addMessageOfExit();
    }

    /**
     * Sends one reboot write on a background thread and reports the outcome with a toast.
     */
    class TaskWrite extends AsyncTask<Void, Void, WriteMultipleRegistersResponse>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected WriteMultipleRegistersResponse doInBackground(Void... v){
            startReg = 2111;
            // A single register holding the value 65, written at address 2111.
            SimpleRegister[] registersSend = new SimpleRegister[]{new SimpleRegister(65)};
            WriteMultipleRegistersRequest reqRegister = new WriteMultipleRegistersRequest(startReg, registersSend);
            trans = new ModbusTCPTransaction(con);
            trans.setRequest(reqRegister);
            // Allows up to 100 retries for this write, against 5 for the polling reads.
            trans.setRetries(100);
            try {
                // A ModbusException is only printed; getResponse is read anyway, and a null
                // response leads to the failure toast.
                trans.execute();
            } catch (ModbusException e) {
                e.printStackTrace();
            }
            return (WriteMultipleRegistersResponse) trans.getResponse();
        }

        @Override
        protected void onPostExecute(WriteMultipleRegistersResponse res_modbus) {
            super.onPostExecute(res_modbus);
            // Any non-null response counts as success; its contents are not checked.
            if(res_modbus!=null ){
                Toast.makeText(getApplicationContext(), "Перезагрузка панели...",  Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "Перезагрузка панели невозможна",  Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads every displayed value in one pass on a worker thread, and draws the results on the UI
     * thread in onPostExecute.
     */
    class Task extends AsyncTask<Void, Void, ArrayList<ReadMultipleRegistersResponse>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected ArrayList<ReadMultipleRegistersResponse> doInBackground(Void... v) {

            ReadMultipleRegistersRequest[]  reqRegs = new ReadMultipleRegistersRequest[16];
            ReadMultipleRegistersRequest bitRegReq = null;

            ReadMultipleRegistersResponse[] resBitReg = new ReadMultipleRegistersResponse[16];

            ReadMultipleRegistersResponse res_mb2112 = null, res_vers = null,  res_mbf1 = null, res_mbf2 = null;
            ReadMultipleRegistersResponse res_mbpb1 = null, res_mbpb2 = null;





            // All reads share one try block, so the first exception skips every later read.
            // Responses already stored are kept, and the rest stay null.
            try {


                // 2191 and 2192 feed the two percentage bars and 2108 the firmware version. G1–G8,
                // F1 and F2 come from the AIN constants, and 2112 is read as one block of 50
                // registers.
                reqRegs[0] = new ReadMultipleRegistersRequest(2191, count);
                reqRegs[1] = new ReadMultipleRegistersRequest(2192, count);
                bitRegReq = new ReadMultipleRegistersRequest(2112, 50);
                reqRegs[2] = new ReadMultipleRegistersRequest(2108, count);
                reqRegs[3] = new ReadMultipleRegistersRequest(AIN_G1_STATE_INDEX, count);
                reqRegs[4] = new ReadMultipleRegistersRequest(AIN_G2_STATE_INDEX, count);
                reqRegs[5] = new ReadMultipleRegistersRequest(AIN_G3_STATE_INDEX, count);
                reqRegs[6] = new ReadMultipleRegistersRequest(AIN_G4_STATE_INDEX, count);
                reqRegs[7] = new ReadMultipleRegistersRequest(AIN_G5_STATE_INDEX, count);
                reqRegs[8] = new ReadMultipleRegistersRequest(AIN_G6_STATE_INDEX, count);
                reqRegs[9] = new ReadMultipleRegistersRequest(AIN_G7_STATE_INDEX, count);
                reqRegs[10] = new ReadMultipleRegistersRequest(AIN_G8_STATE_INDEX, count);
                reqRegs[11] = new ReadMultipleRegistersRequest(AIN_F1_STATE_INDEX, count);
                reqRegs[12] = new ReadMultipleRegistersRequest(AIN_F2_STATE_INDEX, count);



                System.out.println("Digital Inputs Status=" + reqRegs[0].getHexMessage() );

                // One transaction object is reused for all fourteen reads, so they go out strictly
                // one after another with the same 5-retry setting.
                trans = new ModbusTCPTransaction(con);
                trans.setRequest(reqRegs[0]);
                trans.setRetries(5);
                trans.execute();
                res_mbpb1 = (ReadMultipleRegistersResponse) trans.getResponse();

                trans.setRequest(reqRegs[1]);
                trans.execute();
                res_mbpb2 = (ReadMultipleRegistersResponse) trans.getResponse();

                trans.setRequest(bitRegReq);
                trans.execute();
                res_mb2112 = (ReadMultipleRegistersResponse) trans.getResponse();

                System.out.println("Digital Inputs Status=" + bitRegReq.getHexMessage() );

                trans.setRequest(reqRegs[2]);
                trans.execute();
                res_vers = (ReadMultipleRegistersResponse) trans.getResponse();

                trans.setRequest(reqRegs[3]);
                trans.execute();
                resBitReg[0] = (ReadMultipleRegistersResponse) trans.getResponse();

                trans.setRequest(reqRegs[4]);
                trans.execute();
                resBitReg[1] = (ReadMultipleRegistersResponse) trans.getResponse();

                trans.setRequest(reqRegs[5]);
                trans.execute();
                resBitReg[2] = (ReadMultipleRegistersResponse) trans.getResponse();

                trans.setRequest(reqRegs[6]);
                trans.execute();
                resBitReg[3] = (ReadMultipleRegistersResponse) trans.getResponse();

                trans.setRequest(reqRegs[7]);
                trans.execute();
                resBitReg[4] = (ReadMultipleRegistersResponse) trans.getResponse();

                trans.setRequest(reqRegs[8]);
                trans.execute();
                resBitReg[5] = (ReadMultipleRegistersResponse) trans.getResponse();

                trans.setRequest(reqRegs[9]);
                trans.execute();
                resBitReg[6] = (ReadMultipleRegistersResponse) trans.getResponse();

                trans.setRequest(reqRegs[10]);
                trans.execute();
                resBitReg[7] = (ReadMultipleRegistersResponse) trans.getResponse();

                trans.setRequest(reqRegs[11]);
                trans.execute();
                res_mbf1 = (ReadMultipleRegistersResponse) trans.getResponse();

                trans.setRequest(reqRegs[12]);
                trans.execute();
                res_mbf2 = (ReadMultipleRegistersResponse) trans.getResponse();



            } catch (Exception e) {
                // After any failure, con is closed and replaced with a new connection to the same
                // address and port, and later ticks use that object.
                Log.d("MODBUS","connection error");
                try {
                    con.close();
                    con = new TCPMasterConnection(addr);
                    con.setPort(port);
                    con.connect();
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            // A fresh list is assigned on every poll, replacing the one that onPrepareOptionsMenu
            // reads.
            res = new ArrayList<>();

            // Data counts as present if any of the first three reads returned. The list then has
            // 14 entries in read order, nulls included: the bars at 0–1, the 2112 block at 2, the
            // version at 3, G1–G8 at 4–11, F1 at 12 and F2 at 13. Otherwise the list stays empty.
            if (res_mbpb1 != null || res_mbpb2 != null || res_mb2112 != null) {
                res.add(res_mbpb1);
                res.add(res_mbpb2);
                res.add(res_mb2112);
                res.add(res_vers);
                res.add(resBitReg[0]);
                res.add(resBitReg[1]);
                res.add(resBitReg[2]);
                res.add(resBitReg[3]);
                res.add(resBitReg[4]);
                res.add(resBitReg[5]);
                res.add(resBitReg[6]);
                res.add(resBitReg[7]);
                res.add(res_mbf1);
                res.add(res_mbf2);

            }
            return res;
        }

        @Override
        protected void onPostExecute(ArrayList<ReadMultipleRegistersResponse> res_modbus) {
            super.onPostExecute(res_modbus);
            String data_res = null;
            // Nothing is drawn unless both bar responses are present. The version and the inputs
            // are then drawn one by one, and each is skipped if its entry is null.
            if( res_modbus.size() != 0 && res_modbus.get(0)!=null && res_modbus.get(1)!=null ){

                String hex2 = null;
                // Cuts the five characters before the last one of the version hex text, bounded by
                // the length of response 0's hex text, and removes the spaces. The last two hex
                // pairs are parsed as major and minor. Example: if the cut is "01 0A", hex2
                // becomes "010A" and the label reads 1.10.
                if (res_modbus.size() >= 4 && res_modbus.get(3) != null) {
                    //Версия прошивки
                    hex2 = res_modbus.get(3).getHexMessage().substring(res_modbus.get(0).getHexMessage().length()-6, res_modbus.get(0).getHexMessage().length()-1);
                    hex2 = hex2.replace(" ","");
                    tvVersion.setText("Версия прошивки " + String.valueOf(Integer.parseInt(hex2.substring(hex2.length()-4, hex2.length()-2), 16)) + "." +
                            String.valueOf(Integer.parseInt(hex2.substring(hex2.length()-2, hex2.length()), 16)));
                }

                // One State object handles every group below. Each G call passes input n's two
                // labels and two indicators along with that register's hex text. F1 and F2 use the
                // three-argument form, with one label and one indicator.
                State deviceState = new State();
                if (res_modbus.size() >= 5 && res_modbus.get(4) != null) {
                    //Получим ответ на бит реги 1 группы
                    data_res = res_modbus.get(4).getHexMessage();
                    deviceState.setValue(tvG1, tvG9, pbG1, pbG9, data_res);
                }
                if (res_modbus.size() >= 6 && res_modbus.get(5) != null) {
                    //Получим ответ на бит реги 2 группы
                    data_res = res_modbus.get(5).getHexMessage();
                    deviceState.setValue(tvG2, tvG10, pbG2, pbG10, data_res);
                }
                if (res_modbus.size() >= 7 && res_modbus.get(6) != null) {
                    //Получим ответ на бит реги 3 группы
                    data_res = res_modbus.get(6).getHexMessage();
                    deviceState.setValue(tvG3, tvG11, pbG3, pbG11, data_res);
                }
                if (res_modbus.size() >= 8 && res_modbus.get(7) != null) {
                    //Получим ответ на бит реги 4 группы
                    data_res = res_modbus.get(7).getHexMessage();
                    deviceState.setValue(tvG4, tvG12, pbG4, pbG12, data_res);
                }
                if (res_modbus.size() >= 9 && res_modbus.get(8) != null) {
                    //Получим ответ на бит реги 5 группы
                    data_res = res_modbus.get(8).getHexMessage();
                    deviceState.setValue(tvG5, tvG13, pbG5, pbG13, data_res);
                }
                if (res_modbus.size() >= 10 && res_modbus.get(9) != null) {
                    //Получим ответ на бит реги 6 группы
                    data_res = res_modbus.get(9).getHexMessage();
                    deviceState.setValue(tvG6, tvG14, pbG6, pbG14, data_res);
                }
                if (res_modbus.size() >= 11 && res_modbus.get(10) != null) {
                    //Получим ответ на бит реги 7 группы
                    data_res = res_modbus.get(10).getHexMessage();
                    deviceState.setValue(tvG7, tvG15, pbG7, pbG15, data_res);
                }
                if (res_modbus.size() >= 12 && res_modbus.get(11) != null) {
                    //Получим ответ на бит реги 8 группы
                    data_res = res_modbus.get(11).getHexMessage();
                    deviceState.setValue(tvG8, tvG16, pbG8, pbG16, data_res);
                }
                if (res_modbus.size() >= 13 && res_modbus.get(12) != null) {
                    //Получим ответ на бит реги F1
                    data_res = res_modbus.get(12).getHexMessage();
                    deviceState.setValue(tvF1, pbF1, data_res);
                }
                if (res_modbus.size() >= 14 && res_modbus.get(13) != null) {
                    //Получим ответ на бит реги F2
                    data_res = res_modbus.get(13).getHexMessage();
                    deviceState.setValue(tvF2, pbF2, data_res);
                }



                String hex_val = res_modbus.get(0).getHexMessage();

                // Keeps the two characters just before the final one, which form the last byte in
                // hex; the same cut is made on the second response below.
                hex_val = hex_val.substring(hex_val.length()-3, hex_val.length()-1);

                String hex_lvl = res_modbus.get(1).getHexMessage();

                String hex_val2 = hex_lvl.substring(hex_lvl.length()-3, hex_lvl.length()-1);


                // With a maximum of 100, each bar's progress reads directly as the percentage
                // shown in its label.
                pb1.setMax(100);
                pb2.setMax(100);




                // Scales the byte by 3.226 and rounds. For example, 0x1F is 31, and 31 × 3.226 =
                // 100.006, shown as 100%. 0x10 is 16, giving 51.616 and 52%. Bytes above 0x1F give
                // more than 100: the bar stays full, while the label shows the larger number.
                double lvlBat1 = (Integer.parseInt(hex_val, 16)) * 3.226;
                double lvlBat2 = (Integer.parseInt(hex_val2, 16)) * 3.226;
                pb1.setProgress((int) Math.round(lvlBat1));
                pb2.setProgress((int) Math.round(lvlBat2));
                tvpb1.setText(Math.round(lvlBat1) + "%");
                tvpb2.setText(Math.round(lvlBat2) + "%");


            }
            // Clearing task marks the poll as finished; the next tick assigns a new Task either
            // way.
            task = null;
        }
    }
}
