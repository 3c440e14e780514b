/*
 * Shows the user's account balance, its transaction history and a list of services to buy, and
 * lets the user top up or withdraw. Every server call runs in an AsyncTask through AccountService
 * and shows a spinner held in the shared progressDialog field, which the task dismisses when it
 * finishes. loadData fetches the balance, and render fills the text views, the service adapter and
 * the history table. Top-ups and service purchases both go through appPay, which requests order
 * info and hands it to pay; the payment result comes back through mHandler. A successful payment
 * or withdrawal calls loadData again to refresh the screen.
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garvirel.core.PayResult;
import com.garvirel.core.model.Balance;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.GetBalanceResponse;
import com.garvirel.core.model.Service;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.DateUtil;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MoneyActivity extends AppCompatActivity  {
    /**
     * Set as the what field of each payment result message; handleMessage reads only the message's
     * obj.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Container for the history table; render rebuilds all of its rows on every successful load.
     */
    private LinearLayout alllist = null;
    private TextView balanceAmountTxt = null;
    private TextView discountTxt = null;

    private TextView payAmountTxt = null;
    private Button payButton =null;
    private Button claimBtn = null;

    private RecyclerView serviceList = null;
    LinearLayoutManager serviceLayoutManager = null;
    /**
     * Last successful balance response, assigned only in render; the pay button reads its basic
     * minimum from here.
     */
    private GetBalanceResponse balance;
    private ServiceMgmtAdapter serviceAdapter;

    /**
     * Shared by withdraw, appPay and loadData; each call replaces it with a new dialog, and each
     * task dismisses whatever dialog the field holds when that task finishes.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true);

        serviceList = (RecyclerView)findViewById(R.id.id_service_items);
        serviceLayoutManager = new LinearLayoutManager(this);
        serviceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        serviceList.setLayoutManager(serviceLayoutManager);
        serviceList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        alllist = (LinearLayout) findViewById(R.id.balance_list);

        balanceAmountTxt = (TextView)findViewById(R.id.balance_amount);
        discountTxt = (TextView)findViewById(R.id.balance_condition);
        // The pay amount view is cast to EditText here but held through a TextView field.
        payAmountTxt = (EditText)findViewById(R.id.pay_amount);
        payButton = (Button)findViewById(R.id.alipay);

        (((TextView)findViewById(R.id.id_member_protocol))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(MoneyActivity.this, WebviewActivity.class);
                i.putExtra("title", "会员服务协议");
                i.putExtra("link", "https://www.app.example/member.html");
                startActivity(i);
            }
        });
        // The withdraw dialog asks for an account; on confirm, the typed text is passed to
        // withdraw and sent as the account, while the amount sent comes from payAmountTxt.
        claimBtn = (Button)findViewById(R.id.withdraw);
        claimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText accountInput = new EditText(MoneyActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(MoneyActivity.this);
                builder.setTitle("提现").setMessage("平台须收取1/3的服务费，请输入支付宝账户").setIcon(R.drawable.ic_launcher).setView(accountInput)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                withdraw(accountInput.getText().toString());
                            }
                        });
                builder.create().show();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the typed amount with the server's minimum top-up truncated to an int.
                // With basic 50 and "30" typed, 30 < 50 shows the minimum dialog, refocuses the
                // field on OK and returns without paying; "50" passes. An empty or unreadable
                // amount counts as 0; without a loaded balance there is no minimum to pay against.
                if (balance == null) return;
                float typed = 0;
                try {
                    typed = Float.parseFloat(payAmountTxt.getText().toString());
                } catch (NumberFormatException e) { }
                if(typed < balance.getBasic().intValue()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MoneyActivity.this);
                    builder.setTitle("提示").setMessage("最低起充量是" +balance.getBasic() + "元").setIcon(R.drawable.ic_launcher)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    payAmountTxt.requestFocus();
                                }
                            });
                    builder.create().show();
                    return;
                }

                // Plain top-ups use service id "1" with the typed amount; purchases from the
                // service list pass their own id and price instead.
                appPay("1",payAmountTxt.getText().toString());

            }
        });
        // Callers may prefill the amount through the "money" extra. A missing extra reads as 0 and
        // leaves the field empty, while 100 becomes "100.0" because the Double is concatenated
        // into text.
        Double amount = getIntent().getDoubleExtra("money", 0);
        if(amount>0){
            payAmountTxt.setText(""+amount);
        }else{
            payAmountTxt.setText("");
        }
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any action bar item, including Home/Up, closes the screen.
        finish();
        return true;
    }

    /**
     * Posts a withdrawal request for the amount in payAmountTxt to the typed Alipay account on a
     * background thread, with the fixed channel "alipay" and client "android". The server's message
     * (or an error when no reply came) is shown in a dialog, and only a successful response reloads
     * the balance once OK is pressed.
     */
    private void withdraw(final String alipayAccount){
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在启动支付······");
        progressDialog.show();
        final String payamount = payAmountTxt.getText().toString();
        AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                AccountService service= ServiceFactory.get(AccountService.class);
                String channel= "alipay";
                String client="android";

                // Retrofit's execute blocks, so it runs in doInBackground; an IOException is
                // logged and null is returned.
                Call<BaseResponse> call = service.withdraw(WoyaoooApplication.userId,payamount,channel,client,alipayAccount);
                try {
                    Response<BaseResponse> response = call.execute();
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final BaseResponse response) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(MoneyActivity.this);
                builder.setTitle("信息").setMessage(response == null ? "系统发生错误" : response.getMessage()).setIcon(R.drawable.ic_launcher)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(response != null && response.isSuccess())
                                    loadData();
                            }
                        });
                builder.create().show();
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute((Void) null);
    }
    /**
     * Asks the server for an order on a background thread for the given service id and amount. A
     * successful response's message is used as the order string and passed to pay; an unsuccessful
     * one, or none, only closes the spinner and shows nothing.
     */
    private void appPay(final String service_id, final  String pay_amount){
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在启动支付······");
        progressDialog.show();
        AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                AccountService service= ServiceFactory.get(AccountService.class);
                Call<BaseResponse> call = service.getOrder(WoyaoooApplication.userId,pay_amount,service_id);
                try {
                    Response<BaseResponse> response = call.execute();
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final BaseResponse response) {
                progressDialog.dismiss();
                if(response != null && response.isSuccess())
                    pay(response.getMessage());
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute((Void) null);
    }
    /**
     * Created along with the activity on the main thread, so handleMessage runs there and may
     * touch views; it wraps the result map from PayTask in a PayResult.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(MoneyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                // Clearing the amount and reloading shows the new balance and history after a
                // successful payment.
                payAmountTxt.setText("");
                loadData();
            } else {
                Toast.makeText(MoneyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        };
    };

    /**
     * Runs PayTask.payV2 on a new thread because it blocks until the payment flow ends. The result
     * map is then sent to mHandler so that the UI is updated on the main thread.
     */
    private void pay(final String orderInfo){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MoneyActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Non-null while a balance load is running, so any loadData call made in that time returns at
     * once; onPostExecute clears it after render.
     */
    private AsyncTask<Void, Void, GetBalanceResponse> task = null;
    /**
     * Update values.
     */
    private void loadData() {
        if (task != null) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();
        task = new AsyncTask<Void, Void, GetBalanceResponse>() {
            @Override
            protected GetBalanceResponse doInBackground(Void... params) {
                AccountService service= ServiceFactory.get(AccountService.class);
                Call<GetBalanceResponse> call = service.getBalance(WoyaoooApplication.userId);
                try {
                    Response<GetBalanceResponse> response = call.execute();
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final GetBalanceResponse response) {
                progressDialog.dismiss();
                render(response);
                // Cleared only after render, so a later loadData, such as the one after a payment,
                // can start a new fetch.
                task = null;
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute((Void) null);
    }

    private void render(final GetBalanceResponse response) {
        // An unsuccessful response, or none, leaves the previous balance, services and history on
        // screen unchanged.
        if(response == null || !response.isSuccess()) return;
        balance = response;
        // The response message holds the balance text shown at the top, and condition fills the
        // discount line.
        balanceAmountTxt.setText(response.getMessage());
        discountTxt.setText(response.getCondition());

        // Each render replaces the adapter. Its handler opens a service's link in WebviewActivity
        // only when the link is non-empty, and on buy it starts appPay with the service's id and
        // amount.
        serviceAdapter = new ServiceMgmtAdapter(this, balance.getServices());
        serviceAdapter.setChangedHandler(new ServiceMgmtAdapter.Changed() {
            @Override
            public void view(Service service) {
                if(!service.getLink().equals("")) {
                    Intent i = new Intent();
                    i.setClass(MoneyActivity.this, WebviewActivity.class);
                    i.putExtra("title", "服务详情");
                    i.putExtra("link", service.getLink());
                    startActivity(i);
                }
            }

            @Override
            public void buy(Service service) {

               appPay(service.getService_id(), ""+service.getAmount());
            }
        });
        serviceList.setAdapter(serviceAdapter);



        // Removing every row first means a reload replaces the table rather than appending to it.
        alllist.removeAllViews();

        // Header row
        LayoutInflater inflater2 = LayoutInflater.from(this);
        // The header reuses the balance_item layout of the data rows but sets no text, only
        // recolouring each cell to white on the secondary text colour.
        LinearLayout itemView2 = (LinearLayout) inflater2.inflate(R.layout.balance_item, null);

        TextView idTxt2 = (TextView) itemView2.findViewById(R.id.balance_id);

        TextView typeTxt2 = (TextView) itemView2.findViewById(R.id.balance_type);

        TextView amountTxt2 = (TextView) itemView2.findViewById(R.id.balance_amount);

        TextView statusTxt2 = (TextView) itemView2.findViewById(R.id.balance_status);

        TextView memoTxt2 = (TextView) itemView2.findViewById(R.id.balance_memo);

        TextView createdTxt2 = (TextView) itemView2.findViewById(R.id.balance_created);


        idTxt2.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        idTxt2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTextSecondary));

        typeTxt2.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        typeTxt2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTextSecondary));

        amountTxt2.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        amountTxt2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTextSecondary));

        statusTxt2.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        statusTxt2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTextSecondary));

        memoTxt2.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        memoTxt2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTextSecondary));

        createdTxt2.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        createdTxt2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTextSecondary));


        alllist.addView(itemView2);




        // Adds one row per Balance entry, in the order the server sent them. Id and amount become
        // text by string concatenation, and created is formatted with DateUtil.
        for (Balance obj : response.getContent()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.balance_item, null);

            TextView idTxt = (TextView) itemView.findViewById(R.id.balance_id);
            idTxt.setText(obj.getId() + "");

            TextView typeTxt = (TextView) itemView.findViewById(R.id.balance_type);
            typeTxt.setText(obj.getType());

            TextView amountTxt = (TextView) itemView.findViewById(R.id.balance_amount);
            amountTxt.setText(obj.getAmount() + "");

            TextView statusTxt = (TextView) itemView.findViewById(R.id.balance_status);
            statusTxt.setText(obj.getStatus());

            TextView memoTxt = (TextView) itemView.findViewById(R.id.balance_memo);
            memoTxt.setText(obj.getMemo());

            TextView createdTxt = (TextView) itemView.findViewById(R.id.balance_created);
            createdTxt.setText(DateUtil.format(obj.getCreated()));

            alllist.addView(itemView);
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_CANCELED with an empty intent and finishes, returning false; any other
        // key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
