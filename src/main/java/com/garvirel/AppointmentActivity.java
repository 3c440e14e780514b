/*
 * Edits and submits an appointment request tied to the value passed as the "mid" extra. onCreate
 * fills one Appointment from the "login" preferences and the launching intent, puts its stored
 * values into the form, and wires listeners that write each pick straight back into that object.
 * Confirm copies the typed fields into it, saves them to the same preferences so the form reopens
 * with them, and calls addAppoint, which posts it on a background thread. On success the activity
 * finishes with result code 666 and the appointment as the "appoint" extra; Cancel finishes with
 * RESULT_CANCELED.
 */
package com.garvirel;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvirel.core.model.Appointment;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;

public class AppointmentActivity extends AppCompatActivity {
    /**
     * Read from the "mid" extra at the end of onCreate, 0 when absent, and sent with the request
     * in addAppoint.
     */
    int mid;
    ProgressDialog progressDialog;
    EditText messageTxt;
    TextView appoint_dateTxt;
    TextView appoint_timeTxt;
    TextView appoint_hourminTxt;
    EditText appoint_addressTxt;
    EditText appoint_contactTxt;
    RadioGroup modeRadio;
    /**
     * The one appointment shared by onCreate, every listener and the background request; listeners
     * change it in place.
     */
    private Appointment appoint=new Appointment();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        messageTxt = (EditText) findViewById(R.id.id_message);
        appoint_dateTxt = (TextView) findViewById(R.id.id_appoint_date);
        appoint_hourminTxt = (TextView) findViewById(R.id.id_appoint_hourmin);
        appoint_timeTxt = (TextView) findViewById(R.id.id_appoint_time);
        appoint_addressTxt = (EditText) findViewById(R.id.id_appoint_address);
        appoint_contactTxt = (EditText) findViewById(R.id.id_appoint_contact);
        modeRadio = (RadioGroup) findViewById(R.id.id_mode);
        // The Confirm handler writes back to this same "login" file, so each key read here must
        // match a key written there.
        final SharedPreferences shared = this.getSharedPreferences("login",
                MODE_PRIVATE);
        appoint.setMode(shared.getString("mode", "phone"));
        appoint.setTime(shared.getString("appoint_time", ""));
        appoint.setDate(shared.getString("appoint_date", ""));
        appoint.setAddress(shared.getString("appoint_address", ""));
        appoint.setContact(shared.getString("appoint_contact", ""));
        // A saved message wins over the fallback; either way the cursor is placed after its last
        // character.
        String message=shared.getString("message", "请留言");
        messageTxt.setText(message);
        messageTxt.setSelection(message.length());
        // An empty string means nothing was saved, so those views keep the text they had.
        if (!appoint.getDate().equals(""))
        {
            appoint_dateTxt.setText(appoint.getDate_day());
            appoint_hourminTxt.setText(appoint.getDate_min());
        }
        if (!appoint.getTime().equals(""))
            appoint_timeTxt.setText(appoint.getTime());
        if (!appoint.getAddress().equals(""))
            appoint_addressTxt.setText(appoint.getAddress());
        if (!appoint.getContact().equals(""))
            appoint_contactTxt.setText(appoint.getContact());
        // The radio checks are made before the listener below is attached, so restoring the saved
        // mode does not pass through it; a stored mode other than these three names changes
        // nothing.
        if (appoint.getMode().equals("meet"))
        {
            modeRadio.check(R.id.id_mode_meet);
        }
        if (appoint.getMode().equals("video"))
        {
            modeRadio.check(R.id.id_mode_video);
        }
        if (appoint.getMode().equals("phone"))
        {
            modeRadio.check(R.id.id_mode_phone);
        }
        // Each checked id maps to one of the three mode strings saved under "mode" on Confirm; an
        // id outside them leaves the mode as it was.
        modeRadio
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.id_mode_meet) {
                            appoint.setMode("meet");
                        }
                        if (checkedId == R.id.id_mode_video) {
                            appoint.setMode("video");
                        }
                        if (checkedId == R.id.id_mode_phone) {
                            appoint.setMode("phone");
                        }
                    }
                });
        appoint_hourminTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at 9:00 unless the stored hour-minute text holds a colon, in
                // which case its two parts become the start hour and minute.
                String[] a = new String[]{"9", "00"};
                if (appoint.getDate_min().indexOf(":") >= 0) {
                    a = appoint.getDate_min().split(":");
                }
                // The last argument true opens a 24-hour picker, so the hour arrives as 0 to 23.
                TimePickerDialog m = new TimePickerDialog(AppointmentActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {
                        // Hour and minute are zero-padded to two digits, so picking hour 9 and
                        // minute 5 stores "09:05".
                        String h = i + "";
                        if (h.length() == 1)
                            h = "0" + h;
                        String mi = i1 + "";
                        if (mi.length() == 1)
                            mi = "0" + mi;
                        appoint.setDate_min(h + ":" + mi);
                        appoint_hourminTxt.setText(appoint.getDate_min());
                    }
                }, Integer.parseInt(a[0]), Integer.parseInt(a[1]), true);
                m.show();
            }
        });
        appoint_dateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at the day in the first ten characters of the stored date; if
                // that text is shorter or does not parse as yyyy-MM-dd, the exception is caught
                // and today is used.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                java.util.Date extractDate = new java.util.Date();
                try {
                    extractDate = dayFormat.parse(appoint.getDate().substring(0,10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                c.setTime(extractDate);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog m = new DatePickerDialog(AppointmentActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The values are read from the picker view rather than the callback
                        // arguments; the month is zero-based for both the picker and Calendar, so
                        // it is passed on unchanged.
                        int day = view.getDayOfMonth();
                        int month = view.getMonth();
                        int year1 = view.getYear();
                        Calendar calendar = Calendar.getInstance();
                        // The day is built and printed in the Asia/Shanghai zone, so the printed
                        // day is the picked one whatever the device zone.
                        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                        // Only year, month and day are set, so the instance keeps the current time
                        // of day, which the yyyy-MM-dd formatter drops.
                        calendar.set(year1, month, day);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        formatter.setTimeZone(calendar.getTimeZone());
                        appoint.setDate_day(formatter.format(calendar.getTime()));
                        appoint_dateTxt.setText(appoint.getDate_day());
                    }
                }, year, month, day);
                m.show();
            }
        });

        Button ConfirmBtn = (Button) findViewById(R.id.id_confirm_appoint);
        ConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The fields are copied into the appointment before any preference is written, so the
            // saved values and the request carry the same text.
            SharedPreferences.Editor ed = shared.edit();
            appoint.setContact(appoint_contactTxt.getText().toString());
            appoint.setAddress(appoint_addressTxt.getText().toString());
            appoint.setTime(appoint_timeTxt.getText().toString());
            appoint.setMessage(messageTxt.getText().toString());
            ed.putString("message", messageTxt.getText().toString());
            ed.putString("appoint_date", appoint.getDate());
            ed.putString("mode", appoint.getMode());
            ed.putString("appoint_time", appoint.getTime());
            ed.putString("appoint_address", appoint.getAddress());
            ed.putString("appoint_contact", appoint.getContact());
            // commit writes synchronously, so the values are stored before the request starts and
            // are still there if the send fails.
            ed.commit();
            addAppoint();
            }
        });

        Button CancelBtn = (Button) findViewById(R.id.id_cancel_appoint);
        CancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent carries no extras; the caller only sees the cancelled code.
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                AppointmentActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        // 0 when the launcher passed no "mid".
        mid = intent.getIntExtra("mid", 0);
        appoint.setTitle(intent.getStringExtra("title"));
        setTitle("预约沟通 " + appoint.getTitle());
    }

    private void addAppoint() {
        // A new dialog is made for each send; onPostExecute dismisses it whether the send worked
        // or not.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("发送消息······");
        progressDialog.show();
        String messge=messageTxt.getText().toString();
        new AsyncTask<Void, Void, BaseResponse>() {

            @Override
            protected BaseResponse doInBackground(Void... voids) {
                // Runs on the worker thread; Retrofit's execute blocks until the reply, and an
                // IOException turns into a null result.
                Call<BaseResponse> call = ServiceFactory.get(AccountService.class).addAppoint(WoyaoooApplication.userId, mid, appoint.getMessage(),
                        appoint.getMode(), appoint.getContact(),appoint.getAddress(),
                        appoint.getDate(), appoint.getTime());
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(BaseResponse baseResponse) {
                progressDialog.dismiss();
                // Null means the request threw an IOException or the reply had no body, so the
                // user is asked to retry and the form stays open.
                if (baseResponse==null){
                    Common.showSnack(AppointmentActivity.this,messageTxt,"网络错误，请重试");
                    return;
                }
                if (baseResponse.isSuccess()) {
                    Intent intent=new Intent();
                    // The reply's message field is taken as the new appointment's id before the
                    // object is handed back to the caller.
                    appoint.setId(baseResponse.getMessage());
                    intent.putExtra("appoint", appoint);
                    // 666 is the success code the caller looks for; ConfirmType uses the same
                    // value for success.
                    AppointmentActivity.this.setResult(666, intent);
                    finish();
                }
                else
                {
                    // A reply that is not a success shows its message in an alert and keeps the
                    // form for another try.
                    Common.alert(AppointmentActivity.this,baseResponse.getMessage());
                }
            }

            @Override
            protected void onCancelled() {
            }

        }.execute();
    }

}
