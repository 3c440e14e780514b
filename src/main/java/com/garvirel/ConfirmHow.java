/*
 * Walks a tree of How entries one level at a time and, once one is picked, opens DemandNewActivity
 * with it, closing itself when that screen reports a saved demand. loadAllData fetches the
 * children of curhow on an AsyncTask, and renderAll hands them straight to a new HowListAdapter.
 * That adapter's callbacks either drill down, recording the parent in parents, or start the demand
 * screen for a result. The launching intent's is_new, member_id and member_title are read in
 * onCreate and forwarded unchanged to the demand screen.
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvirel.core.model.GetChildHowResponse;
import com.garvirel.core.model.How;
import com.garvirel.core.service.HowService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ConfirmHow extends AppCompatActivity {
	ProgressDialog  progressDialog;
	TextView howtitle=null;
	/**
	 * Maps a child How number to the number that was current when it was opened; the empty
	 * top-level number has no entry.
	 */
	HashMap<String,String> parents =new HashMap<String,String>();

	private String curhow="";            //显示当前显示的How
	LinearLayoutManager allLayoutManager=null;
	private RecyclerView alllist=null;

	private HowListAdapter allAdapter;
	Boolean changed=false;
	String from="";
	private boolean is_new=true;
	private String member_title="";
	private Integer member_id=0;

	/**
	 * Request code for the demand screen; onActivityResult acts only on results that carry it.
	 */
	private Integer COMPLETE_DEMAND_CODE=100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_how);

		//设置toolbar OK
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		//获取ActionBar
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);


		//定义列表视图
		alllist = (RecyclerView)findViewById(R.id.id_how_list);
		allLayoutManager =new LinearLayoutManager(this);
		allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		alllist.setLayoutManager(allLayoutManager);
		alllist.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));//添加分割线


		Button tv = null;
		//主页按钮
		tv = (Button) findViewById(R.id.how_roottitle);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curhow = "";
				howtitle.setText(curhow);
				loadAllData();
			}
		});
		howtitle = (TextView) findViewById(R.id.alltitle);

		//返回按钮
		tv = (Button) findViewById(R.id.goback);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no recorded parent, as at the top level, the press does nothing; otherwise
				// the title is cleared, not set to the parent's name.
				if(null!=parents.get(curhow)){
					curhow =parents.get(curhow);
					howtitle.setText("");
					loadAllData();
				}
			}
		});

		Intent intent =getIntent();
		from=intent.getStringExtra("from");
		if(from==null){
			from="";
		}

		// Defaults apply when the caller omits an extra: is_new is true, member_id is 0, and null
		// strings are replaced by empty ones.
		is_new=intent.getBooleanExtra("is_new",true);
		member_id=intent.getIntExtra("member_id",0);

		member_title=intent.getStringExtra("member_title");
		if(member_title==null){
			member_title="";
		}

		//设置标题
		setTitle("请说明合作需求");
		//加载数据
		loadAllData();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		intent.putExtra("changed",changed);
		setResult(RESULT_CANCELED, intent);
		finish();
		return true;
	}


	/**
	 * 加载当前节点下的How信息
	 */
	private void loadAllData(){
		progressDialog =new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 提示信息
		progressDialog.setMessage("拼命加载中······");
		progressDialog.show();
		new AsyncTask<Void,Void,GetChildHowResponse>(){
			@Override
			protected GetChildHowResponse doInBackground(Void... params) {
				// curhow is read when the background task runs, so the drill-down and back
				// handlers set it before calling loadAllData.
				Call<GetChildHowResponse> call= ServiceFactory.get(HowService.class)
						.getChildHow(curhow, WoyaoooApplication.userId, "");
				try {
					Response<GetChildHowResponse> response = call.execute();
					return response.body();
				} catch (IOException e) {
					e.printStackTrace();
					return  null;
				}
			}

			@Override
			protected void onPostExecute(GetChildHowResponse mRs) {
				progressDialog.dismiss();
				// A failed request or a non-success status leaves the previous list on screen.
				if (mRs == null) {
					return;
				}
				renderAll(mRs.getHowList());
			}

			@Override
			protected void onCancelled() {
				progressDialog.dismiss();
			}
		}.execute();



	}



	//展示所有的How
	private void renderAll(ArrayList<How> dataList){
		 allAdapter =new HowListAdapter(this,dataList);
		allAdapter.setChangedHandler(new HowListAdapter.Changed() {
			@Override
			public void itemSelected(How how) {
				Intent intent = new Intent();
				// Passes on the is_new read from the launching intent.
				intent.putExtra("is_new",is_new);
				intent.putExtra("result",how);
				intent.putExtra("member_id",member_id);
				intent.putExtra("member_title",member_title);
				intent.setClass(ConfirmHow.this, DemandNewActivity.class);
				// This activity stays open under the demand screen, so any result other than 666
				// returns the user to the same level of the list.
				startActivityForResult(intent, COMPLETE_DEMAND_CODE);
			}

			@Override
			public void itemGetChildren(How how) {
				// The parent is stored before curhow moves down, keyed by the child's number.
				parents.put(how.getNo(),curhow);
				curhow=how.getNo();
				howtitle.setText(how.getName());
				loadAllData();
			}
		});
		alllist.setAdapter(allAdapter);
	}

	@Override
	protected void onDestroy() {
		// A load still running would otherwise leave its dialog on a window that is gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// A demand_id of 0, also the default when the extra is absent, ends with RESULT_CANCELED
		// and changed false; any other id goes up with 666 and changed true, so the caller
		// receives the id.
		if(resultCode==666 && requestCode==COMPLETE_DEMAND_CODE) {
			Intent aintent = new Intent();
			Integer demand_id = 0;
			demand_id = data.getIntExtra("demand_id", 0);
			if (demand_id == 0) {
				aintent.putExtra("demand_id", demand_id);
				aintent.putExtra("changed", false);
				setResult(RESULT_CANCELED, aintent);
				finish();
			} else {
				aintent.putExtra("demand_id", demand_id);
				aintent.putExtra("changed", true);
				setResult(666, aintent);
				finish();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {  //捕获后退事件
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Only a two-character node number goes back to the top level instead of closing, e.g.
			// "ab" becomes "" and reloads; the top level (length 0) and longer numbers finish the
			// activity with RESULT_CANCELED.
			if(curhow.length()==2){
				curhow="";
				howtitle.setText(curhow);
				loadAllData();
				return true;
			}

			Intent intent = new Intent();
			intent.putExtra("changed",changed);
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
